/*
 * Stores numbers to act on and a separate history of records in one SQLite database, with a
 * contacts table that carries a name and a contactshistory table that does not. Insert, delete and
 * lookup methods first normalize the number by removing spaces and keeping only its last 10
 * characters, so stored and queried values compare in the same form. findContact falls back to
 * ever shorter leading parts of the number when no exact row exists. The read methods all clear
 * and refill one shared list and return it, and a static flag records whether contacts were
 * written since the last full read.
 */
package com.q4u.autodelete.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.q4u.autodelete.models.UserDetails;

import java.util.ArrayList;
import java.util.List;

public class MyDataBaseContact extends SQLiteOpenHelper {
    /**
     * id is an INTEGER PRIMARY KEY and no insert supplies it, so SQLite assigns it; phone_number
     * holds the normalized form and phone_number_original the value as given.
     */
    String createContactsTable = "CREATE TABLE contacts" +
            "(id INTEGER PRIMARY KEY," +
            "name TEXT," +
            "phone_number TEXT," +
            "phone_number_original TEXT," +
            "blocked_timestamp TEXT, TEXT)";


    // DataBase History table
    String createHistoryTable = "CREATE TABLE contactshistory" +
            "(id INTEGER PRIMARY KEY," +
            "phone_number TEXT," +
            "phone_number_original TEXT," +
            "blocked_timestamp TEXT, TEXT)";


    /**
     * Shared by getAllContacts, getHistoryByNumber and searchHistoryByPrefix: each clears it and
     * returns this same object, so a list a caller holds from one call changes when any of them
     * runs again.
     */
    private final ArrayList<UserDetails> contactList = new ArrayList<>();

    /**
     * Static, so one value spans every instance; insertContact and deleteContact set it and
     * getAllContacts clears it, letting other code tell whether a fresh read is due.
     */
    public static boolean contactsChanged = false;

    private Context context;
    public MyDataBaseContact(Context context) {
        // Version 1 of the database file; a higher version passed here makes onUpgrade drop both
        // tables and every row in them.
        super(context, "ContactCache.db", null, 1);
        this.context = context;
    }
    // Looks up contacts whose stored number equals the given digits exactly.
    private Cursor queryContactByPhone(SQLiteDatabase db, String phone){
        // The column order here fixes the indexes 0 to 4 that findContact reads when it builds a
        // UserDetails.
        Cursor cursor = db.query("contacts",
                new String[]{"id", "name", "phone_number", "phone_number_original", "blocked_timestamp"},
                "phone_number=?",
                new String[]{String.valueOf(phone)}, null, null, null, null);
        return cursor;
    }


    public void insertContact(UserDetails contact) {
        // Mutates the passed object: only spaces are removed, so a plus sign or dash stays, and a
        // number longer than 10 characters keeps its last 10; for example "+91 98765 43210"
        // becomes "+919876543210", 13 characters, and substring(3) leaves "9876543210".
        // getPhoneDigits must not return null, or replace throws.
        contact.setPhoneDigits(contact.getPhoneDigits().replace(" ", ""));
        int digitCount = contact.getPhoneDigits().length();
        if (digitCount > 10) {
            contact.setPhoneDigits(contact.getPhoneDigits().substring(digitCount - 10));
        }
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", contact.getName());
        values.put("phone_number", contact.getPhoneDigits());
        values.put("phone_number_original", contact.getPhone());
        values.put("blocked_timestamp", contact.getEmail().toString());
        db.insert("contacts", null, values);
        // The database is opened and closed on each call, so every insert pays for a fresh open
        // through getWritableDatabase.
        db.close();
        // Marks the contacts table as changed until the next getAllContacts.
        contactsChanged = true;
    }

    /**
     * Same normalization as insertContact, but there is no name column here and contactsChanged is
     * left as is, since only the contacts table drives that flag.
     */
    public void insertHistory(UserDetails contact) {
        contact.setPhoneDigits(contact.getPhoneDigits().replace(" ", ""));
        int digitCount = contact.getPhoneDigits().length();
        if (digitCount > 10) {
            contact.setPhoneDigits(contact.getPhoneDigits().substring(digitCount - 10));
        }
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("phone_number", contact.getPhoneDigits());
        values.put("phone_number_original", contact.getPhone());
        values.put("blocked_timestamp", contact.getEmail().toString());
        db.insert("contactshistory", null, values);
        db.close();
    }

    public void deleteContact(String phoneNumber){
        // Normalized the same way as on insert so the argument matches the stored form;
        // phone_number is not unique, so every row with that value is removed.
        phoneNumber = phoneNumber.replace(" ", "");
        int digitCount = phoneNumber.length();
        if (digitCount > 10){
            phoneNumber = phoneNumber.substring(digitCount - 10);
        }
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("contacts", "phone_number = ?", new String[] {String.valueOf(phoneNumber)});
        db.close();
        contactsChanged = true;
    }

    /**
     * Returns the first contacts row whose normalized number equals the argument, or else the
     * first row for the longest leading part that matches, dropping one trailing character at a
     * time. For example, with "98765" stored and "98765 43210" given, the exact query for
     * "9876543210" finds nothing, then "987654321", "98765432" and so on are tried until "98765"
     * matches. Returns null once the string is used up without a match.
     */
    public UserDetails findContact(String phone) {
        phone = phone.replace(" ", "");
        int digitCount = phone.length();
        if (digitCount > 10){
            phone = phone.substring(digitCount - 10);
        }

        SQLiteDatabase db = this.getReadableDatabase();
        // 1. build the query, trying to find phone directly.
        Cursor cursor = queryContactByPhone(db, phone);

        // With several rows for one number, only the first one returned is used.
        if (cursor != null && cursor.getCount()>0) {
            // if there is a match
            cursor.moveToFirst();
            // id is read as text and parsed back to an int for the UserDetails constructor.
            UserDetails temp = new UserDetails(Integer.parseInt(cursor.getString(0)),
                    cursor.getString(1), cursor.getString(2), cursor.getString(3),
                    cursor.getString(4));
            cursor.close();
            db.close();
            return temp;
        } else {
            // 2. otherwise drop trailing digits one by one until an exact match is found.
            phone = phone.substring(0, Math.max(0, phone.length() - 1));
            cursor = queryContactByPhone(db, phone);
            // Ends on the first non-empty result or once every character has been dropped,
            // whichever comes first.
            while (phone.length() > 0 && (cursor == null || cursor.getCount() <= 0)) {
                // try a small one
                phone = phone.substring(0, phone.length() - 1);
                cursor = queryContactByPhone(db, phone);
            }
            if (cursor != null && cursor.getCount() > 0) {
                // if there is a match
                cursor.moveToFirst();
                UserDetails temp = new UserDetails(Integer.parseInt(cursor.getString(0)),
                        cursor.getString(1), cursor.getString(2), cursor.getString(3),
                        cursor.getString(4));
                cursor.close();
                db.close();
                return temp;
            }
            // No prefix matched; callers must handle null.
            return null;
        }
    }
    /**
     * Returns every contacts row as a UserDetails in the shared list. The flag is cleared before
     * the read, so it ends false even if the read fails; on any exception the error is logged and
     * the list is returned as far as it got, empty or partly filled.
     */
    public List<UserDetails> getAllContacts() {
        contactsChanged = false;
        try {
            // 1. clear list
            contactList.clear();

            // 2. get reference to writable DB
            SQLiteDatabase db = this.getWritableDatabase();

            // 3. go over each row, build contact and add it to list
            String query = "SELECT  * FROM contacts";

            Cursor cursor = db.rawQuery(query, null);

            int id;
            String name;
            String phoneNumber;
            String phoneNumberOriginal;
            String blockedTimestamp;
            if (cursor.moveToFirst()) {
                System.out.println("mydatabase problem occurs..." + cursor.moveToFirst());
                do {
                    System.out.println("mydatabase problem occurs do..." );
                    // Columns come from SELECT *, so indexes 0 to 4 follow the order in
                    // createContactsTable.
                    id = Integer.parseInt(cursor.getString(0));
                    name = cursor.getString(1);
                    phoneNumber = cursor.getString(2);
                    phoneNumberOriginal = cursor.getString(3);
                    blockedTimestamp = cursor.getString(4);
                    System.out.println("mydatabase problem occurs..." + name + "  " + phoneNumber + "  " + phoneNumberOriginal + "  ");
                    contactList.add(new UserDetails(id, name, phoneNumber,
                            phoneNumberOriginal, blockedTimestamp));
                } while (cursor.moveToNext());
            }

            cursor.close();
            db.close();
            return contactList;
        }catch (Exception e) {
            Log.e("all_contact", "" + e);
        }
        return contactList;
    }

    /**
     * Returns history rows whose normalized number equals the argument exactly, with no prefix
     * fallback; the four-argument UserDetails constructor is used because history rows carry no
     * name. With no match the cleared shared list comes back empty.
     */
    public List<UserDetails> getHistoryByNumber(String phone) {
        contactList.clear();

        phone = phone.replace(" ", "");
        int digitCount = phone.length();
        if (digitCount > 10){
            phone = phone.substring(digitCount - 10);
        }

        SQLiteDatabase db = this.getReadableDatabase();
        // 1. build the query, trying to find phone directly.
        Cursor cursor = db.query("contactshistory",
                new String[]{"id", "phone_number", "phone_number_original", "blocked_timestamp"}, "phone_number=?",
                new String[]{String.valueOf(phone)}, null, null, null, null);

        String id, phoneNumber, phoneNumberOriginal, blockedTimestamp;

        if (cursor != null && cursor.getCount()>0) {
            // if there is a match
            if (cursor.moveToFirst()) {
                do {
                    id = cursor.getString(0);
                    phoneNumber = cursor.getString(1);
                    phoneNumberOriginal = cursor.getString(2);
                    blockedTimestamp = cursor.getString(3);

                    UserDetails temp = new UserDetails(Integer.parseInt(id), phoneNumber,
                            phoneNumberOriginal, blockedTimestamp);
                    contactList.add(temp);

                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
            return contactList;
        } else {
            return contactList;
        }
    }

    /**
     * Filters the whole history table in Java, keeping rows whose stored number starts with the
     * argument after its spaces are removed. The argument is not cut to 10 characters, so "98765"
     * matches a stored "9876543210" while a longer form with a country code matches nothing; an
     * empty argument matches every row, as startsWith("") is true.
     */
    public List<UserDetails> searchHistoryByPrefix(String phone) {
        // 1. clear list
        contactList.clear();

        phone = phone.replace(" ", "");
        System.out.println("DataBase Issue onupgrade..." + "contacts");

        // 2. get reference to readable DB
        SQLiteDatabase db = this.getReadableDatabase();

        String query = "SELECT  * FROM contactshistory";

        Cursor cursor = db.rawQuery(query, null);
        System.out.println("DataBasehistory Issue.Get_Contact....." + cursor.getCount());

        int id;
        String phoneNumber, phoneNumberOriginal, blockedTimestamp;

        if (cursor.getCount()>0) {
            // if there is a match
            if (cursor.moveToFirst()) {
                System.out.println("DataBasehistory problem occurs..." + cursor.moveToFirst());
                do {
                    id = Integer.parseInt(cursor.getString(0));
                    phoneNumber = cursor.getString(1);
                    phoneNumberOriginal = cursor.getString(2);
                    blockedTimestamp = cursor.getString(3);
                    System.out.println("DataBasehistory problem occurs...  " + phoneNumber + "  " + phoneNumberOriginal + "  " + phone);
                    if (phoneNumber.startsWith(phone)) {
                        UserDetails temp = new UserDetails(id, phoneNumber,
                                phoneNumberOriginal, blockedTimestamp);
                        contactList.add(temp);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
            return contactList;
        } else {
            return contactList;
        }
    }
    /**
     * Runs only when the database file is first created, making both tables.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(createContactsTable);
        sqLiteDatabase.execSQL(createHistoryTable);
    }

    /**
     * Drops both tables and recreates them whatever the old and new versions are, so upgrading
     * loses all stored contacts and history.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "contacts");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "contactshistory");
        onCreate(sqLiteDatabase);
    }

    /** The lookup the callers name: findContact. */
    public UserDetails getContactByNumber(String phone) {
        return findContact(phone);
    }

    /** Adds a number to the auto-delete list: insertContact. */
    public void addBlockedContact(UserDetails contact) {
        insertContact(contact);
    }

    /** Records a removed call in the history: insertHistory. */
    public void addDeletedCallRecord(UserDetails contact) {
        insertHistory(contact);
    }
}
