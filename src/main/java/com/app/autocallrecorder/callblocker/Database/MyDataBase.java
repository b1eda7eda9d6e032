/*
 * Looks up a stored image URI for a phone number in a contact_images1 table, returning null when
 * the table, the row or the read is missing.
 */
package com.app.autocallrecorder.callblocker.Database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;


public class MyDataBase extends SQLiteOpenHelper {

    /**
     * contact_number is the primary key, so each number has at most one URI.
     */
    String createContactImagesTableSql = "CREATE TABLE contact_images1(contact_number TEXT PRIMARY KEY,contact_uri TEXT)";
    private Context context;

    public MyDataBase(Context context) {
        // Uses the same file name and version as AppSQLiteOpenHelper; onCreate runs only for the
        // helper that first creates the file, so contact_images1 exists only if this class opens
        // the database first.
        super(context, "ACR CallBlocker1", null, 1);
        this.context = context;
    }

    public String getContactImageUri(String num) {
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            // Matches the number exactly, without the space removal and 10-character cut used for
            // the block list.
            Cursor cursor = db.query("contact_images1",
                    new String[]{"contact_uri"},
                    "contact_number=?",
                    new String[]{String.valueOf(num)}, null, null, null, null);
            if (cursor != null)
                cursor.moveToFirst();

            // With no matching row moveToFirst fails and getString throws, which the catch turns
            // into null.
            String image_uri = cursor.getString(0);
            return image_uri;
        } catch (Exception e) {
            return null;
        }

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createContactImagesTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Reruns the CREATE statement without dropping existing tables.
        onCreate(db);
    }
}
