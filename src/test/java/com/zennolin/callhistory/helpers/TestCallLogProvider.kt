/*
 * Serves the device's call log for tests as a content provider over an in-memory SQLite table,
 * registered under CallLog's authority so the app's reads and writes of CallLog.Calls reach it.
 * install registers it. installForMainScreen also grants the permissions the main screen asks for
 * and allows overlays. addCall inserts through the ContentResolver, and numbers reads every stored
 * number back.
 */
package com.zennolin.callhistory.helpers

import android.Manifest
import android.app.Application
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri
import android.provider.CallLog
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

/** The device's call log for tests: CallLog.Calls columns in an in-memory SQLite table. */
class TestCallLogProvider : ContentProvider() {
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        // A null name gives an in-memory database, so nothing persists past this provider
        // instance.
        db = object : SQLiteOpenHelper(context, null, null, 1) {
            // Only these columns exist. A projection, selection or sort that names any other
            // CallLog.Calls column makes SQLite fail.
            override fun onCreate(db: SQLiteDatabase) = db.execSQL(
                "CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, name TEXT," +
                    " photo_uri TEXT, date INTEGER, duration INTEGER, type INTEGER, subscription_id TEXT)"
            )
            // The version stays at 1, so this is never called.
            override fun onUpgrade(db: SQLiteDatabase, o: Int, n: Int) {}
        }.writableDatabase
        return true
    }

    /**
     * The URI is not consulted. Every URI, even one with an id appended, reaches the whole table,
     * narrowed only by the selection.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
        db.query("calls", projection, selection, args, null, null, sort)

    /**
     * The new row id is appended to the given URI. SQLite's -1 for a failed insert would be
     * appended the same way.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri =
        ContentUris.withAppendedId(uri, db.insert("calls", null, values))

    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = db.delete("calls", selection, args)
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) =
        db.update("calls", values, selection, args)
    override fun getType(uri: Uri): String? = null

    companion object {
        fun install() = Robolectric.setupContentProvider(TestCallLogProvider::class.java, CallLog.AUTHORITY)

        /** The call log, with what the main screen asks for granted, as after the permission page. */
        fun installForMainScreen(app: Application) {
            install()
            shadowOf(app).grantPermissions(
                Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.ANSWER_PHONE_CALLS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE, Manifest.permission.POST_NOTIFICATIONS
            )
            // The stubbed Calldorado checks Settings.canDrawOverlays before showing the after-call
            // screen and when asked for the overlay permission, so both proceed at once.
            ShadowSettings.setCanDrawOverlays(true)
        }

        /** Puts a call into the call log through the ContentResolver, as the phone app would. */
        @JvmOverloads
        fun addCall(context: Context, number: String, type: Int, date: Long, duration: Int = 30, name: String? = null) {
            context.contentResolver.insert(CallLog.Calls.CONTENT_URI, ContentValues().apply {
                put(CallLog.Calls.NUMBER, number)
                put(CallLog.Calls.CACHED_NAME, name)
                put(CallLog.Calls.TYPE, type)
                put(CallLog.Calls.DATE, date)
                put(CallLog.Calls.DURATION, duration)
            })
        }

        fun numbers(context: Context): List<String> {
            val numbers = ArrayList<String>()
            // No sort is given, so the order is whatever SQLite returns. A null cursor gives an
            // empty list.
            context.contentResolver.query(CallLog.Calls.CONTENT_URI, arrayOf(CallLog.Calls.NUMBER), null, null, null)
                ?.use { while (it.moveToNext()) numbers.add(it.getString(0)) }
            return numbers
        }
    }
}
