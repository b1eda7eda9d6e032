/*
 * Wraps the default shared preferences for a context, keeping the context, the preferences and an
 * editor opened once at construction.
 */
package com.zennolin.callhistory.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Prefrences {
    private Context context;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public Prefrences(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
    }
}
