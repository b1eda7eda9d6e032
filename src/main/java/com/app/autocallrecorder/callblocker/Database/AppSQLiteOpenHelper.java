/*
 * Keeps a list of blocked phone numbers and a log of blocked call attempts in SQLite, and ends
 * incoming calls from listed numbers. Before any insert, delete or lookup, a number has its spaces
 * removed and is cut to its last 10 characters, so "+91 98765 43210" and "9876543210" land on the
 * same row. blockIncomingCall checks the number through isNumberBlocked and getContact, ends the
 * call through a reflected ITelephony, then writes a history row on a background thread. The
 * static contactsChanged flag is set by inserts and deletes and cleared by getAllContacts. The
 * contacts field is the list returned by both getAllContacts and getContactHistory, so each call
 * clears a list an earlier caller still holds.
 */
package com.app.autocallrecorder.callblocker.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.internal.telephony.ITelephony;
import com.app.autocallrecorder.callblocker.callblocking.UserDetails;
import com.app.autocallrecorder.utils.DebugLogger;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class AppSQLiteOpenHelper extends SQLiteOpenHelper {

    /**
     * Formats the current time for history rows written by the background task; Locale.US keeps
     * the digits and the AM/PM marker the same on every device locale.
     */
    private final static DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy, HH:mm:ss a", Locale.US);

    /**
     * Set to true by insertContact and deleteContact and reset to false at the start of
     * getAllContacts, so a reader can tell whether the block list changed since the last full
     * read.
     */
    public static boolean contactsChanged = false;

    private final ArrayList<UserDetails> contacts = new ArrayList<>();

    /**
     * id is INTEGER PRIMARY KEY, so SQLite assigns it when an insert leaves it out; phone_number
     * holds the normalized form that every lookup matches against, while phone_number_original
     * keeps the number as given.
     */
    String createContactsTableSql = "CREATE TABLE contacts1(id INTEGER PRIMARY KEY,name TEXT,phone_number TEXT,"
            + "phone_number_original TEXT,blocked_timestamp TEXT, TEXT)";
    String CreateContactsHistoryTableSql = "CREATE TABLE contactshistory1(id INTEGER PRIMARY KEY,phone_number TEXT,"
            + "phone_number_original TEXT,blocked_timestamp TEXT, TEXT)";

    /**
     * Raising the version from 1 makes onUpgrade drop both tables and all their rows.
     */
    public AppSQLiteOpenHelper(Context context) {
        super(context, "ACR CallBlocker1", null, 1);
    }

    public void insertContact(UserDetails users) {
        // Example: "+91 98765 43210" becomes "+919876543210" (13 characters) and then
        // "9876543210"; the caller's UserDetails is changed only when trimming happens, and
        // shorter numbers are stored as they are.
        String s = users.getCleanNumber();
        s = s.replace(" ", "");
        if (s.length() > 10) {
            s = s.substring(s.length() - 10);
            users.setCleanNumber(s);
        }
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("name", users.getName());
        values.put("phone_number", users.getCleanNumber());
        values.put("phone_number_original", users.getNumber());
        // Throws a NullPointerException if getDetail() returns null.
        values.put("blocked_timestamp", users.getDetail().toString());

        // There is no duplicate check, so the same number can be stored twice; getContact then
        // returns the first row the query finds.
        db.insert("contacts1", null, values);
        db.close();

        contactsChanged = true;
    }

    public void insertContactHistory(UserDetails users) {
        String s = users.getCleanNumber();
        s = s.replace(" ", "");
        if (s.length() > 10) {
            s = s.substring(s.length() - 10);
            users.setCleanNumber(s);
        }
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("phone_number", users.getCleanNumber());
        values.put("phone_number_original", users.getNumber());
        values.put("blocked_timestamp", users.getDetail().toString());

        db.insert("contactshistory1", null, values);
        db.close();
    }

    // Deleting single contact
    public void deleteContact(String num) {
        String s = num;
        s = s.replace(" ", "");
        int len = s.length();
        if (len > 10) {
            s = s.substring(len - 10);
        }
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every row with this normalized number, duplicates included.
        db.delete("contacts1", "phone_number = ?",
                new String[]{String.valueOf(s)});
        db.close();
        contactsChanged = true;
    }

    public UserDetails getContact(String num) {
        try {
            String s = num;
            s = s.replace(" ", "");
            int len = s.length();
            if (len > 10) {
                s = s.substring(len - 10);
            }
            SQLiteDatabase db = this.getReadableDatabase();

            Cursor cursor = db.query("contacts1", new String[]
                            {
                                    "id", "name",
                                    "phone_number", "phone_number_original",
                                    "blocked_timestamp"
                            }, "phone_number=?",
                    new String[]{String.valueOf(s)}, null, null, null, null);

            // An empty num never reaches this point with a match, and in the fallback branch
            // substring(0, -1) throws; the catch below then returns null.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                UserDetails contacts = new UserDetails(Integer.parseInt(cursor.getString(0)),
                        cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4));

                cursor.close();
                db.close();
                return contacts;
            } else {
                // No exact match: retry with ever shorter prefixes of the number
                if (cursor != null) cursor.close();
                // Prefix fallback: with "9876543210" not stored but "98765" stored, the search
                // tries "987654321", "98765432" and so on, and matches after five cuts. The loop
                // stops at the first match or once the prefix is empty, so a short stored number
                // matches any number that begins with it.
                s = s.substring(0, s.length() - 1);
                cursor = queryContactByNumber(db, s);
                while (s.length() > 0 && (cursor == null || cursor.getCount() <= 0)) {
                    if (cursor != null) cursor.close();
                    s = s.substring(0, s.length() - 1);
                    cursor = queryContactByNumber(db, s);
                }
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    UserDetails contacts = new UserDetails(Integer.parseInt(cursor.getString(0)),
                            cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4));

                    cursor.close();
                    db.close();
                    return contacts;
                }
                if (cursor != null) cursor.close();
                db.close();
            }
        } catch (Exception e) {
            // Any failure yields null, which isNumberBlocked treats as not blocked.
            DebugLogger.info("AppSQLiteOpenHelper", "Error in Get_Contact");
        }
        return null;
    }

    // Getting All Contacts
    public List<UserDetails> getAllContacts() {
        // Cleared before the read, so the flag stays false even when the read below fails.
        contactsChanged = false;
        try {
            contacts.clear();
            SQLiteDatabase db = this.getWritableDatabase();
            // Select All Query
            String selectQuery = "SELECT  * FROM contacts1";
            Cursor cursor = db.rawQuery(selectQuery, null);
            // Looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                System.out.println("mydatabase problem occurs..." + cursor.moveToFirst());
                do {
                    System.out.println("mydatabase problem occurs do...");
                    UserDetails contact = new UserDetails(Integer.parseInt(cursor.getString(0)),
                            cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4));
                    System.out.println("mydatabase problem occurs..." + cursor.getString(1) + "  " + cursor.getString(2) + "  "
                            + cursor.getString(3) + "  ");
                    contacts.add(contact);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
            return contacts;
        } catch (Exception e) {
            // On failure the list holds whatever rows were added before the exception.
            Log.e("all_contact", "" + e);
        }
        return contacts;
    }

    public List<UserDetails> getContactHistory(String num) {
        // Exact match only, with no prefix fallback as in getContact; the four-column constructor
        // is used because history rows have no name.
        contacts.clear();
        String s = num;
        s = s.replace(" ", "");
        int len = s.length();
        if (len > 10) {
            s = s.substring(len - 10);
        }
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query("contactshistory1", new String[]
                        {
                                "id", "phone_number",
                                "phone_number_original", "blocked_timestamp",
                        }, "phone_number=?",
                new String[]{String.valueOf(s)}, null, null, null, null);
        System.out.println("mydatabase history insertion is done.Get_Contact....." + cursor.getCount());
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    UserDetails contact = new UserDetails(Integer.parseInt(cursor.getString(0)),
                            cursor.getString(1), cursor.getString(2), cursor.getString(3));
                    System.out.println("mydatabase history insertion is done.DataBasehistory...  " + cursor.getString(1) + "  " + cursor.getString(2) + "  "
                            + cursor.getString(3));
                    contacts.add(contact);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
            return contacts;
        } else {
            return contacts;
        }
    }

    private Cursor queryContactByNumber(SQLiteDatabase db, String num) {
        return db.query("contacts1", new String[]
                        {
                                "id", "name",
                                "phone_number", "phone_number_original",
                                "blocked_timestamp"
                        }, "phone_number=?",
                new String[]{String.valueOf(num)}, null, null, null, null);
    }

    /**
     * getContact may return a row found by prefix, so the stored clean number must also appear,
     * unbroken, in the raw mobNumber; spaces inside mobNumber can therefore make this return
     * false.
     */
    public static boolean isNumberBlocked(String mobNumber, AppSQLiteOpenHelper db) {
        UserDetails contact = db.getContact(mobNumber);
        if (contact == null) {
            return false;
        } else if (mobNumber.contains(contact.getCleanNumber())) {
            return true;
        }
        return false;
    }

    public static void blockIncomingCall(Context context, String number) {
        DebugLogger.debug("OutgoingReceiver", "Hello in incomingCallAlert " + number);
        if (context != null && number != null && !number.isEmpty()) {
            // A fresh helper is opened for each call; the background task below reaches it only
            // through a weak reference.
            AppSQLiteOpenHelper db = new AppSQLiteOpenHelper(context);
            boolean blocked = isNumberBlocked(number, db);
            if (blocked) {
                TelephonyManager telmag = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                try {
                    // getITelephony is not public API on TelephonyManager, so it is reached by
                    // reflection; any failure there or in endCall is caught and logged, the call
                    // stays up and no history row is written.
                    Class cImpl = Class.forName(telmag.getClass().getName());
                    Method mthd = cImpl.getDeclaredMethod("getITelephony");
                    mthd.setAccessible(true);
                    ITelephony iTelephony = (ITelephony) mthd.invoke(telmag);
                    iTelephony.endCall();
                    DebugLogger.info("AppSQLiteOpenHelper", "Hello in verifyNumberBlocking");
                    // The history row is written only after endCall returns without throwing, on
                    // the shared thread pool so the database write stays off the calling thread.
                    new VerifyNumberBlockingAsyncTask(new WeakReference<AppSQLiteOpenHelper>(db)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, number);
                } catch (Exception e) {
                    DebugLogger.info("AppSQLiteOpenHelper", "Error in verifyNumberBlocking");
                }
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet.
        db.execSQL(createContactsTableSql);
        db.execSQL(CreateContactsHistoryTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS contacts1");
        db.execSQL("DROP TABLE IF EXISTS contactshistory1");
        onCreate(db);
    }

    private static class VerifyNumberBlockingAsyncTask extends AsyncTask<String, Void, String> {

        private final WeakReference<AppSQLiteOpenHelper> helperRef;

        private VerifyNumberBlockingAsyncTask(WeakReference<AppSQLiteOpenHelper> helperRef) {
            this.helperRef = helperRef;
        }

        @Override
        protected String doInBackground(String... numbers) {
            String number = numbers[0];
            // Nothing is recorded if the number is empty or the helper has already been
            // garbage-collected.
            if (!TextUtils.isEmpty(number) && this.helperRef.get() != null) {
                AppSQLiteOpenHelper db = this.helperRef.get();
                Calendar calendar = Calendar.getInstance();
                String timestamp = AppSQLiteOpenHelper.dateFormat.format(calendar.getTime());
                // The row is built from the raw number and the formatted time;
                // insertContactHistory then normalizes it before storing.
                db.insertContactHistory(new UserDetails(number, number, timestamp));
            }
            return null;
        }
    }
}
