package com.app.dashboardnew.callblocker.callblocking;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Wraps the default shared preferences that hold the "delete" flag.
 */
public class MediaPreferences {
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private Context context;

    public MediaPreferences(Context context) {
        setPreferences(PreferenceManager.getDefaultSharedPreferences(context));
        // One editor is created and reused for every write.
        editor = getPreferences().edit();
        this.context = context;
    }

    /**
     * Stores the "delete" flag.
     */
    public void setDeleteEnabled(boolean deleteEnabled) {
        editor.putBoolean("delete", deleteEnabled);
        // commit writes synchronously on the calling thread, so the next isDeleteEnabled call sees
        // the new value.
        editor.commit();
    }

    private SharedPreferences getPreferences() {
        return preferences;
    }

    private void setPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Reads the "delete" flag, false when it was never set.
     */
    public boolean isDeleteEnabled() {
        return getPreferences().getBoolean("delete", false);
    }

}
