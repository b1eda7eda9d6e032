/*
 * Wraps the app's default SharedPreferences with one editor reused by every setter. Each write is
 * committed synchronously, and the stored call number reads back as "NA" until one is set.
 */
package com.q4u.autodelete.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Preference {
    Context context;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
  

    public Preference(Context c) {
        context=c;
        sharedPreferences= PreferenceManager.getDefaultSharedPreferences(c);
        editor=sharedPreferences.edit();
    }
    
    public void setFirstTime(boolean firstTime) {
        editor.putBoolean("key_first_time",firstTime);
        // commit blocks until the value is written, unlike apply.
        editor.commit();
    }


    public void setCallPhoneNumber(String number) {
        editor.putString("getCallPhoneNumber",number);
        editor.commit();
    }

    public String getCallPhoneNumber() {
        return sharedPreferences.getString("getCallPhoneNumber","NA");
    }
}
