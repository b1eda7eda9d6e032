/*
 * Every getter and setter resolves the context's default SharedPreferences afresh and reads or
 * writes one key; the caller's default comes back for an unset key. Writes go through apply, so a
 * later read in the same process sees the new value at once while the disk write finishes
 * afterwards. Contact lists are stored as one JSON text per key through Gson.
 */
package com.app.autocallrecorder.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The recorder's settings, kept in the app's default SharedPreferences under the PREF_ keys that
 * the callers spell out. put and set (and saveString) are one job under two names.
 */
public class Prefs {

  private static SharedPreferences prefs(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context);
  }

  public static boolean getBoolean(Context context, String key, boolean def) {
    return prefs(context).getBoolean(key, def);
  }

  public static int getInt(Context context, String key, int def) {
    return prefs(context).getInt(key, def);
  }

  public static String getString(Context context, String key, String def) {
    return prefs(context).getString(key, def);
  }

  /**
   * Passes null as the default, so an unset key yields null.
   */
  public static String getString(Context context, String key) {
    return getString(context, key, null);
  }

  /** The stored text, or def when the key is unset or holds an empty text. */
  public static String getStringOrDefault(Context context, String key, String def) {
    String value = getString(context, key, def);
    // For example, a stored empty text with def "none" returns "none", and a stored "a" returns
    // "a".
    return value == null || value.length() == 0 ? def : value;
  }

  public static void putBoolean(Context context, String key, boolean value) {
    prefs(context).edit().putBoolean(key, value).apply();
  }

  public static void setBoolean(Context context, String key, boolean value) {
    putBoolean(context, key, value);
  }

  public static void putInt(Context context, String key, int value) {
    prefs(context).edit().putInt(key, value).apply();
  }

  public static void setInt(Context context, String key, int value) {
    putInt(context, key, value);
  }

  public static void putString(Context context, String key, String value) {
    prefs(context).edit().putString(key, value).apply();
  }

  public static void setString(Context context, String key, String value) {
    putString(context, key, value);
  }

  public static void saveString(Context context, String key, String value) {
    putString(context, key, value);
  }

  /** A contact list (PREF_LIST_SELECTED, PREF_LIST_IGNORED) kept as JSON; null when none is saved. */
  public static java.util.ArrayList<com.app.autocallrecorder.models.ContactsInfo> getContactList(Context context, String key) {
    // The null default lets a caller tell an unset key apart from a saved list.
    String json = prefs(context).getString(key, null);
    return json == null ? null : new com.google.gson.Gson().fromJson(json,
        new com.google.gson.reflect.TypeToken<java.util.ArrayList<com.app.autocallrecorder.models.ContactsInfo>>() { }.getType());
  }

  public static void putContactList(Context context, String key, java.util.ArrayList<com.app.autocallrecorder.models.ContactsInfo> list) {
    // Gson writes an empty list as [], which reads back as an empty list rather than null.
    prefs(context).edit().putString(key, new com.google.gson.Gson().toJson(list)).apply();
  }
}
