/*
 * Stores blocked numbers in the contacts1 table and a per-number log in contactshistory1, both
 * created in onCreate. Each write and lookup first strips spaces and keeps only the last 10
 * characters, so +91 98765 43210 and 9876543210 land on the same phone_number key. getContact
 * looks up that key and, failing that, retries with ever shorter prefixes, and
 * containsBlockedNumber builds on it. addContact and deleteContact raise the static
 * contactsChanged flag and getAllContacts lowers it; getAllContacts and getContactHistory fill and
 * return the same cachedContacts list.
 */
package com.app.dashboardnew.callblocker.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.app.autocallrecorder.utils.DebugLogger;
import com.app.dashboardnew.callblocker.callblocking.UserDetails;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class AppSQLiteOpenHelper extends SQLiteOpenHelper {
    /**
     * Formats the background task's history timestamp as day/month/year, 24-hour time, then an
     * AM/PM marker.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy, HH:mm:ss a", Locale.US);
    /**
     * Raised by addContact and deleteContact, cleared at the start of getAllContacts.
     */
    public static boolean contactsChanged = false;
    /**
     * Each call to getAllContacts or getContactHistory clears and refills this list, so a list
     * returned earlier changes with the next call.
     */
    private final ArrayList<UserDetails> cachedContacts = new ArrayList<>();
    String contactsTableSql = "CREATE TABLE contacts1(id INTEGER PRIMARY KEY,name TEXT,phone_number TEXT,phone_number_original TEXT,blocked_timestamp TEXT, TEXT)";
    String historyTableSql = "CREATE TABLE contactshistory1(id INTEGER PRIMARY KEY,phone_number TEXT,phone_number_original TEXT,blocked_timestamp TEXT, TEXT)";

    /**
     * The database file lives in the app's private storage at version 1. Raising the version runs
     * onUpgrade, which drops all rows.
     */
    public AppSQLiteOpenHelper(Context context) {
        super(context, "ACR CallBlocker1", null, 1);
    }

    /**
     * Exact match on phone_number, used by the prefix fallback in getContact.
     */
    private Cursor queryContactByNumber(SQLiteDatabase db, String number) {
        return db.query("contacts1",
                new String[]{"id", "name", "phone_number", "phone_number_original",
                        "blocked_timestamp"}, "phone_number=?",
                new String[]{String.valueOf(number)}, null,
                null, null, null);
    }

    /**
     * True when getContact finds a row and the stored key appears inside the given number; key
     * 9876543210 is contained in +919876543210.
     */
    public static boolean containsBlockedNumber(String number, AppSQLiteOpenHelper db) {
        boolean contains = false;
        UserDetails contact = db.getContact(number);
        if (contact != null && number.contains(contact.getNormalizedNumber())) {
            contains = true;
        }
        return contains;
    }

    /**
     * A number longer than 10 characters is normalized on the passed contact itself, so the
     * caller's object holds the shortened key afterwards; the original number and the date string
     * go in their own columns.
     */
    public void addContact(UserDetails contact) {

        String number = contact.getNormalizedNumber();
        String temp = number.replace(" ", "");

        int no_of_digits = temp.length();
        // Example: 0 98765 43210 loses its spaces to 11 characters, and substring(1) leaves
        // 9876543210.
        if (no_of_digits > 10) {
            number = temp.substring(no_of_digits - 10);
            contact.setNormalizedNumber(number);
        }
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("name", contact.getName());
        values.put("phone_number", contact.getNormalizedNumber());
        values.put("phone_number_original", contact.getNumber());
        values.put("blocked_timestamp", contact.getDate().toString());

        db.insert("contacts1", null, values);
        db.close();
        contactsChanged = true;
    }

    /**
     * Same 10-character normalization as addContact, then appends a row to contactshistory1, which
     * has no name column.
     */
    public void addToHistory(UserDetails contact) {
        String number = contact.getNormalizedNumber();
        String temp = number.replace(" ", "");
        int no_of_digits = temp.length();
        if (no_of_digits > 10) {
            number = temp.substring(no_of_digits - 10);
            contact.setNormalizedNumber(number);
        }

        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("phone_number", contact.getNormalizedNumber());
        values.put("phone_number_original", contact.getNumber());
        values.put("blocked_timestamp", contact.getDate().toString());
        db.insert("contactshistory1", null, values);
        db.close();
    }

    /**
     * The argument is treated as a phone number and normalized the same way as in addContact
     * before it is matched against phone_number.
     */
    public void deleteContact(String name) {
        String temp = name.replace(" ", "");
        int no_of_digits = temp.length();
        if (no_of_digits > 10) {
            temp = temp.substring(no_of_digits - 10);
        }
        SQLiteDatabase db = getWritableDatabase();
        db.delete("contacts1", "phone_number" + " = ?", new String[]{String.valueOf(temp)});
        db.close();
        contactsChanged = true;
    }

    /**
     * Returns the row whose key equals the normalized number, or null. Any exception, including an
     * empty number making the prefix substring below fail, is logged and yields null.
     */
    public UserDetails getContact(String phone_number) {
        try {
            String temp = phone_number.replace(" ", "");
            int no_of_digits = temp.length();
            if (no_of_digits > 10) {
                temp = temp.substring(no_of_digits - 10);
            }

            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.query("contacts1", new String[]{"id", "name",
                            "phone_number", "phone_number_original", "blocked_timestamp"}, "phone_number=?",
                    new String[]{String.valueOf(temp)}, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                UserDetails contact = new UserDetails(Integer.parseInt(cursor.getString(0)),
                        cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4));
                cursor.close();
                db.close();
                return contact;
            }

            // fall back to ever shorter prefixes of the number
            String tmp = temp.substring(0, temp.length() - 1);
            cursor = queryContactByNumber(db, tmp);
            while (tmp.length() > 0) {
                if (cursor == null || cursor.getCount() <= 0) {
                    tmp = tmp.substring(0, tmp.length() - 1);
                    cursor = queryContactByNumber(db, tmp);
                } else {
                    cursor.moveToFirst();
                    UserDetails contact = new UserDetails(Integer.parseInt(cursor.getString(0)),
                            cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4));
                    cursor.close();
                    db.close();
                    return contact;
                }
            }
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                UserDetails contact = new UserDetails(Integer.parseInt(cursor.getString(0)),
                        cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4));
                cursor.close();
                db.close();
                return contact;
            }
        } catch (Exception e) {
            DebugLogger.logError("AppSQLiteOpenHelper", "Error in Get_Contact");
            return null;
        }
        return null;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(this.contactsTableSql);
        db.execSQL(this.historyTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS contacts1");
        db.execSQL("DROP TABLE IF EXISTS contactshistory1");
        onCreate(db);
    }

    /**
     * Rereads every row of contacts1 into cachedContacts; on an exception the list is returned
     * holding whatever rows were read so far.
     */
    public List<UserDetails> getAllContacts() {
        contactsChanged = false;
        try {
            cachedContacts.clear();
            SQLiteDatabase db = getWritableDatabase();

            Cursor cursor = db.rawQuery("SELECT  * FROM contacts1", null);
            if (cursor.moveToFirst()) {
                System.out.println("mydatabase problem occurs..." + cursor.moveToFirst());
                do {
                    System.out.println("mydatabase problem occurs do...");
                    int id = Integer.parseInt(cursor.getString(0));
                    String name = cursor.getString(1);
                    String phone_number = cursor.getString(2);
                    String phone_number_original = cursor.getString(3);
                    String blocked_timestamp = cursor.getString(4);

                    System.out.println("mydatabase problem occurs..." + name + "  " + phone_number + "  " + phone_number_original + "  ");
                    cachedContacts.add(new UserDetails(id, name, phone_number, phone_number_original, blocked_timestamp));

                } while (cursor.moveToNext());

            }
            cursor.close();
            db.close();
            return cachedContacts;
        } catch (Exception e) {
            Log.e("all_contact", "" + e);
            return cachedContacts;
        }
    }


    /**
     * Returns all history rows for the normalized number through the shared list, which is simply
     * left empty when there are none.
     */
    public List<UserDetails> getContactHistory(String phone_number) {
        cachedContacts.clear();
        String temp = phone_number.replace(" ", "");
        int no_of_digits = temp.length();
        if (no_of_digits > 10) {
            temp = temp.substring(no_of_digits - 10);
        }


        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("contactshistory1", new String[]{"id",
                        "phone_number", "phone_number_original", "blocked_timestamp"}, "phone_number=?",
                new String[]{String.valueOf(temp)}, null, null, null, null);
        System.out.println("mydatabase history insertion is done.Get_Contact....." + cursor.getCount());

        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    int id = Integer.parseInt(cursor.getString(0));
                    String phone_number1 = cursor.getString(1);
                    String phone_number_original = cursor.getString(2);
                    String blocked_timestamp = cursor.getString(3);
                    System.out.println("mydatabase history insertion is done.DataBasehistory...  " + phone_number1 + "  " + phone_number_original + "  " + blocked_timestamp);
                    // History rows use the four-argument UserDetails constructor because the table
                    // has no name column.
                    cachedContacts.add(new UserDetails(id, phone_number1, phone_number_original, blocked_timestamp));
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();

            return cachedContacts;
        } else {
            return cachedContacts;
        }
    }

    /**
     * Logs a number to contactshistory1 with the current time. params[0] is the number, and
     * nothing is written if it is empty or the weakly referenced helper is gone.
     */
    private static class VerifyNumberBlockingAsyncTask extends AsyncTask<String, Void, String> {
        private WeakReference<AppSQLiteOpenHelper> helperRef;

        @Override
        protected String doInBackground(String... params) {
            String mNumber = params[0];
            if (TextUtils.isEmpty(mNumber) || helperRef.get() == null) {
                return null;
            }
            AppSQLiteOpenHelper dbHelper = helperRef.get();
            Calendar instance = Calendar.getInstance();
            String timestamp = dateFormat.format(instance.getTime());
            // The number is passed as both the number and the normalized number, and addToHistory
            // then normalizes it.
            dbHelper.addToHistory(new UserDetails(mNumber, mNumber, timestamp));
            return null;
        }
    }
}
