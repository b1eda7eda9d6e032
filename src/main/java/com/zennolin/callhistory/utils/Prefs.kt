/*
 * Persists app settings and saved call lists in the default SharedPreferences. The constructor
 * opens the preferences once and keeps one shared editor; every setter writes through it and calls
 * commit, so the value is saved synchronously before the call returns. Lists of RecentCall are
 * stored as Gson JSON strings and parsed back with a TypeToken. Several properties and functions
 * are aliases over the same key, so any of them reads or writes the same stored value.
 */
package com.zennolin.callhistory.utils

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.zennolin.callhistory.models.RecentCall
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class Prefs(con: Context) {
    private var context: Context? = null
    private lateinit var preferences: SharedPreferences
    private lateinit var editor: SharedPreferences.Editor
    init {
        context = con
        preferences = PreferenceManager.getDefaultSharedPreferences(con)
        // One editor is reused by every setter, so any edit still pending on it is saved by the
        // next commit.
        editor = preferences.edit()
    }
    fun setTutorialComplete(value: Boolean) {
        editor.putBoolean("TUTORIAL_COMPLETE", value)
        editor.commit()
    }
    fun setState(state: Int) {
        editor.putInt("STATE", state)
        editor.commit()
    }
    val state: Int?
        get() = preferences.getInt("STATE", 0)

    var callSingle: Boolean?
        get() = preferences.getBoolean("call_single", false)
        set(value) {
            // A null value is stored as false.
            editor.putBoolean("call_single", value == true)
            editor.commit()
        }
    fun isFirstTime(): Boolean {
        return preferences.getBoolean("FIRST_TIME_", false)
    }
    fun setFirstTime(value: Boolean) {
        editor.putBoolean("FIRST_TIME_", value)
        editor.commit()
    }
    fun setList(callList: ArrayList<RecentCall>?) {
        val gson = Gson()
        // A null list is serialized as the JSON text null, which reads back as null.
        val json = gson.toJson(callList)
        editor.putString("LIST", json)
        editor.commit()
    }
    val list: ArrayList<RecentCall>?
        get() {
            val gson = Gson()
            // With nothing stored, jsonText is null and Gson's fromJson returns null, so callers
            // get null rather than an empty list.
            val jsonText = preferences.getString("LIST", null)
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // RecentCall objects instead of generic maps.
            val type: Type = object : TypeToken<ArrayList<RecentCall>?>() {}.getType()
            return gson.fromJson(jsonText, type)      }

    fun setBlockCallList(callList: ArrayList<RecentCall>?) {
        val gson = Gson()
        val json = gson.toJson(callList)
        editor.putString(blockItemKey, json)
        editor.commit()
    }
    val blockCallArraylist: ArrayList<RecentCall>?
        get() {
            val gson = Gson()
            val jsonText = preferences.getString(blockItemKey, null)
            val type: Type = object : TypeToken<ArrayList<RecentCall>?>() {}.getType()
            return gson.fromJson(jsonText, type)

        }

    fun setGrantPermission(isGrant: Boolean) {
        editor.putBoolean(grantPermissionKey, isGrant)
        editor.commit()
    }
    fun setPosition(position: Int) {
        editor.putInt(positionKey, position)
        editor.commit()
    }
    fun setAllRunningService(isAllRunningService: Boolean) {
        editor.putBoolean(allRunningServiceKey, isAllRunningService)
        editor.commit()
    }
    fun setFirstDashboardUser(value: Boolean) {
        editor.putBoolean(firstDashboardUserKey, value)
        editor.commit()
    }
    var isAllRunningService: Boolean
        /**
         * The JvmName annotations keep these accessors from clashing on the JVM with the
         * isAllRunningService() and getAllRunningService() functions below.
         */
        @JvmName("readAllRunningService") get() = preferences.getBoolean(allRunningServiceKey, false)
        @JvmName("writeAllRunningService") set(value) = setAllRunningService(value)
    fun isAllRunningService(): Boolean = isAllRunningService
    fun getAllRunningService(): Boolean = isAllRunningService
    /** The service flag under the name MainActivity reads it by. */
    fun isServiceEnabled(): Boolean = isAllRunningService
    val isFirstDashboardUser: Boolean
        /**
         * Defaults to true, so a user counts as new to the dashboard until false has been saved.
         */
        @JvmName("readFirstDashboardUser") get() = preferences.getBoolean(firstDashboardUserKey, true)
    fun isFirstDashboardUser(): Boolean = isFirstDashboardUser

    val isGrantPermission: Boolean
        get() = preferences.getBoolean(grantPermissionKey, false)
    var grantPermission: Boolean
        @JvmName("readGrantPermission") get() = isGrantPermission
        @JvmName("writeGrantPermission") set(value) = setGrantPermission(value)
    /**
     * Reads 0 when no position has been saved.
     */
    var position: Int
        get() = preferences.getInt(positionKey, 0)
        @JvmName("writePosition") set(value) = setPosition(value)
    /**
     * Reads and writes the same key as blockCallArraylist and setBlockCallList.
     */
    var blockCallList: ArrayList<RecentCall>?
        get() = blockCallArraylist
        @JvmName("writeBlockCallList") set(value) = setBlockCallList(value)

    companion object {
        // These strings are the stored key names; renaming one leaves values already saved under
        // the old name unread.
        private var positionKey = "KEY_POSITION"
        private var blockItemKey = "KEY_BLOCK_ITEM"
        private var grantDefaultKey = "PREF_GRANT_DEFAULT"
        private var grantPermissionKey = "PREF_GRANT_PERMISSION"
        private var allRunningServiceKey = "ALL_RUNNING_SERVICE"
        private var firstDashboardUserKey = "FIRST_DASHBOARD_USER"
    }


}
