/*
 * Wraps the app's default SharedPreferences to hold a single "delete" boolean, which is false when
 * unset. ListRecent reads it to decide whether a tap opens the block dialog, then writes it back
 * to false.
 */
package com.app.autocallrecorder.callblocker.callblocking;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class MediaPreferences {
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private Context context;

    public MediaPreferences(Context ctx) {
        setPrefs(PreferenceManager.getDefaultSharedPreferences(ctx));
        editor = getPrefs().edit();
        this.context = ctx;
    }

    public void setDeleteEnabled(boolean allowDelete) {
        editor.putBoolean("delete", allowDelete);
        // commit writes synchronously, so a read right after sees the new value.
        editor.commit();
    }

    private SharedPreferences getPrefs() {
        return prefs;
    }

    public boolean isDeleteEnabled() {
        return getPrefs().getBoolean("delete", false);
    }

    private void setPrefs(SharedPreferences prefs) {
        this.prefs = prefs;
    }

}
