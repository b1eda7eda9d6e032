/*
 * Application subclass that stores itself in a static field during onCreate, so helpers such as
 * Utilities can reach the application context without being handed one.
 */
package com.zennolin.callhistory.backup;

import android.content.Context;

import com.calldorado.Calldorado;

import engine.app.EngineAppApplication;

public class BackupApplication extends EngineAppApplication {
    public static BackupApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Calldorado.o(this);

    }

    /**
     * Depends on onCreate having run; before that, instance is null.
     */
    public static Context getContext() {
        return getInstance().getApplicationContext();
    }

    public static synchronized BackupApplication getInstance() {
        return instance;
    }
}
