/*
 * A lazily created singleton wraps a SQLiteOpenHelper for one table of number, date and time
 * texts. Inserting and clearing both finish by rereading every row, so the listener always gets
 * the full list, synchronously, on the calling thread.
 */
package com.app.dashboardnew.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.app.dashboardnew.interfaces.TrackNumberListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The locator's history of looked-up numbers, kept in a database on the device. Every call answers
 * with the whole history, newest first, through onTrackHistoryFiltersLoaded.
 */
public class TrackHelper {
    private static final String TABLE = "track_history";
    private static TrackHelper instance;
    private DbHelper dbHelper;
    private Context appContext;

    public static synchronized TrackHelper getInstance() {
        if (instance == null) {
            instance = new TrackHelper();
        }
        return instance;
    }

    /**
     * Builds the open helper on first use, and again whenever a context with a different
     * application context arrives; otherwise the same helper and database are reused.
     */
    private synchronized SQLiteDatabase db(Context context) {
        if (dbHelper == null || appContext != context.getApplicationContext()) {
            appContext = context.getApplicationContext();
            dbHelper = new DbHelper(appContext);
        }
        // The first call creates the database file, running onCreate to make the table.
        return dbHelper.getWritableDatabase();
    }

    public void getAll(Context context, TrackNumberListener listener) {
        List<TrackHistoryFilter> list = new ArrayList<>();
        // try-with-resources closes the cursor before the listener runs. Because _id is
        // AUTOINCREMENT, descending ids put later inserts first.
        try (Cursor cursor = db(context).query(TABLE, new String[]{"number", "date", "time"},
                null, null, null, null, "_id DESC")) {
            while (cursor.moveToNext()) {
                TrackHistoryFilter filter = new TrackHistoryFilter();
                // Column indexes follow the projection order: 0 is number, 1 is date, 2 is time.
                filter.setContactNumber(cursor.getString(0));
                filter.setCreatedDate(cursor.getString(1));
                filter.setCreatedTime(cursor.getString(2));
                list.add(filter);
            }
        }
        listener.onTrackHistoryFiltersLoaded(list);
    }

    public void insertTrackNumber(Context context, TrackHistoryFilter filter, TrackNumberListener listener) {
        ContentValues values = new ContentValues();
        values.put("number", filter.getContactNumber());
        values.put("date", filter.getCreatedDate());
        values.put("time", filter.getCreatedTime());
        db(context).insert(TABLE, null, values);
        getAll(context, listener);
    }

    public void clearAll(Context context, TrackNumberListener listener) {
        // Deletes every row; AUTOINCREMENT keeps counting, so later ids never reuse cleared ones.
        db(context).delete(TABLE, null, null);
        getAll(context, listener);
    }

    private static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            super(context, "track_history.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date TEXT, time TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
