// Stand-in for an ad SDK (AppLovin): nothing is loaded or shown.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

/** Initialization completes at once with an empty configuration. */
public class AppLovinSdk {

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private static AppLovinSdk instance;

    public static AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public void initializeSdk() {
        Log.d("AppLovinSdk", "initialized");
    }

    public void setMediationProvider(String provider) {
        Log.d("AppLovinSdk", "mediation provider " + provider);
    }

    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        // Calls back at once here, whereas the AppLovin SDK calls back later, after asynchronous
        // initialization.
        listener.onSdkInitialized(new AppLovinSdkConfiguration());
    }
}
