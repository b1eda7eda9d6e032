/*
 * Wraps the default SharedPreferences. String lists are stored as JSON text through Gson, and
 * single strings are stored under a key.
 */
package com.app.dashboardnew.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class Prefrences {
    private Context context;
    private SharedPreferences.Editor editor;
    private SharedPreferences preferences;

    public Prefrences(Context context) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.editor = this.preferences.edit();
    }

    /**
     * Returns null when nothing is stored under the key, because Gson turns a null string into
     * null.
     */
    public ArrayList<String> getStringList(String key) {

        String json = preferences.getString(key, null);
        Type type = new TypeToken<ArrayList<String>>() {
        }.getType();
        ArrayList<String> arrPackageData = new Gson().fromJson(json, type);
        return arrPackageData;
    }

    /**
     * Uses a fresh editor with apply(), so the write finishes in the background and this method
     * returns at once.
     */
    public void putStringList(ArrayList<String> arrPackageData, String key) {
        SharedPreferences preferences = this.preferences;
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        editor.putString(key, gson.toJson(arrPackageData));
        editor.apply();
    }

    /**
     * The shared editor's commit() writes synchronously on the calling thread.
     */
    public void putString(String key, String value) {
        this.editor.putString(key, value);
        this.editor.commit();
    }

    public String getFirstLaunch() {
        // Returns "first" until some other value is stored under the key "first".
        return this.preferences.getString("first", "first");
    }
}
