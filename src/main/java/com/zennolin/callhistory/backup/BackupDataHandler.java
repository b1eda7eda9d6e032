/*
 * Reads the device call log through the ContentResolver, newest first. getCallLogs turns each row
 * into a CallLog object for the backup list. getExistingDates returns only the raw date strings,
 * which restoreSelected in the adapter uses to skip calls that are already present. Both methods
 * open a cursor, walk it to the end and close it before returning.
 */
package com.zennolin.callhistory.backup;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class BackupDataHandler {

    public static ArrayList<CallLog> getCallLogs(Context context) {
        ArrayList<CallLog> callLogs = new ArrayList<>();
        // A null projection returns every column, and sorting by DATE descending puts the most
        // recent call first in the returned list.
        Cursor allCallsCursor = context.getContentResolver().query(android.provider.CallLog.Calls.CONTENT_URI, null, null, null, android.provider.CallLog.Calls.DATE + " DESC ");
        // Column indices are resolved once, before the loop, rather than per row.
        int nameIndex = allCallsCursor.getColumnIndex(android.provider.CallLog.Calls.CACHED_NAME);
        int idIndex = allCallsCursor.getColumnIndex(android.provider.CallLog.Calls._ID);
        int callNoIndex = allCallsCursor.getColumnIndex(android.provider.CallLog.Calls.NUMBER);
        int callTypeIndex = allCallsCursor.getColumnIndex(android.provider.CallLog.Calls.TYPE);
        int callDateIndex = allCallsCursor.getColumnIndex(android.provider.CallLog.Calls.DATE);
        int callDurationIndex = allCallsCursor.getColumnIndex(android.provider.CallLog.Calls.DURATION);
        int photoThumbnail = allCallsCursor.getColumnIndex(android.provider.CallLog.Calls.CACHED_PHOTO_URI);

        while (allCallsCursor.moveToNext()) {
            String id = allCallsCursor.getString(idIndex);
            // emptyIfNull turns missing cached names and other text columns into "", so the
            // adapter can test for an empty name and fall back to the number.
            String title = Utilities.emptyIfNull(allCallsCursor.getString(nameIndex));
            String number = Utilities.emptyIfNull(allCallsCursor.getString(callNoIndex));
            String callType = Utilities.emptyIfNull(allCallsCursor.getString(callTypeIndex));
            // The date stays as the provider's millisecond string; the adapter later parses it
            // with Long.parseLong, and restore compares it as text.
            String date = Utilities.emptyIfNull(allCallsCursor.getString(callDateIndex));
            Log.d("TAG", "getCallDetails67: " + callType);
            // Unlike the other columns, duration is passed on exactly as the cursor returns it.
            String duration = allCallsCursor.getString(callDurationIndex);
            String thumbnail = Utilities.emptyIfNull(allCallsCursor.getString(photoThumbnail));
            // TYPE holds the provider's numeric call type codes, so parsing yields the int that
            // the adapter compares against INCOMING_TYPE, OUTGOING_TYPE and MISSED_TYPE.
            int dircode = Integer.parseInt(callType);
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

            callLogs.add(new CallLog(id, title, number, dircode, duration, date, thumbnail));
        }
        allCallsCursor.close();

        return callLogs;

    }


    /**
     * Collects only the DATE column of every current call-log row, as strings in the same
     * millisecond form that getCallLogs stores.
     */
    public static ArrayList<String> getExistingDates(Context context) {

        ArrayList<String> callLogDates = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();
        Cursor allCallsCursor = resolver.query(android.provider.CallLog.Calls.CONTENT_URI, null, null, null, android.provider.CallLog.Calls.DATE + " DESC");
        int callLogDateIndex = allCallsCursor.getColumnIndex(android.provider.CallLog.Calls.DATE);

        while (allCallsCursor.moveToNext()) {
            String date = Utilities.emptyIfNull(allCallsCursor.getString(callLogDateIndex));
            callLogDates.add(date);
        }
        allCallsCursor.close();

        return callLogDates;
    }
}
