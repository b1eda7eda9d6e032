/*
 * Removes call log entries for numbers on the stored auto-removal list, handling one started
 * intent at a time. onHandleIntent reads the "phoneNumber" extra. removeAutoCallLog checks that
 * number against MyDataBaseContact, records a timestamped deletion entry and then calls
 * deleteCallLogByNumber, which scans the call log and deletes the matching row. These steps share
 * the database helper field, which is built in the constructor and rebuilt from the passed context
 * if it is null.
 */
package com.q4u.autodelete.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.CallLog;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.q4u.autodelete.database.MyDataBaseContact;
import com.q4u.autodelete.models.UserDetails;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AutoCallDeleteTask extends IntentService {

    private final String logTag = "AutoCallDeleteTask";

    private MyDataBaseContact contactDatabase;


    public AutoCallDeleteTask() {
        super("AutoCallDeleteTask");
        contactDatabase =new MyDataBaseContact(this);
    }


    @SuppressLint("MissingPermission")
    private void deleteCallLogByNumber(Context context, String number) {
        // Without the call log permissions granted, no call log query or deletion happens.
        if (checkCallPermission(context)) {

        // A null projection returns every column, and the default sort order puts the newest call
        // first, which is what makes cursor position 0 the latest entry.
        Cursor cursor = context.getContentResolver().query(
                CallLog.Calls.CONTENT_URI,
                null, null, null,
                CallLog.Calls.DEFAULT_SORT_ORDER);

        // Only a row at this position can be deleted, so at most one entry is removed per call
        // even when the number appears many times.
        int startPosition = 0;
        int date = cursor.getColumnIndex(CallLog.Calls.DATE);
        int phone = cursor.getColumnIndex(CallLog.Calls.NUMBER);
        int id = cursor.getColumnIndex(CallLog.Calls._ID);

        while (cursor.moveToNext()) {
            String contactNumber = cursor.getString(phone);
            String callID = cursor.getString(id);

            // Only the newest call log entry is removed
            if (contactNumber.equals(number) && cursor.getPosition() == startPosition) {
                Log.d(logTag, "DeleteCallLogByNumber: delete..."+cursor.getPosition()+" "+number+" "+contactNumber);

                    // The row is matched by its own _id, bound as the argument, so only that
                    // single entry is targeted.
                    String selection = "_id LIKE ?";

                int result = context.getContentResolver().delete(
                            CallLog.Calls.CONTENT_URI,
                            selection, new String[]{callID});


            }
        }
        }


    }

    /**
     * True only when the lookup returns a row and the incoming number contains the stored number
     * as a substring, so stored 5550100 matches incoming +15550100.
     */
    private boolean isNumberBlocked(String number) {

        UserDetails sharedPhoneListResponseModel = contactDatabase.getContactByNumber(number);
        if (sharedPhoneListResponseModel != null && number.contains(sharedPhoneListResponseModel.getNumber())) {
            Log.d(logTag, "isNumberBlocked: "+sharedPhoneListResponseModel+" "+sharedPhoneListResponseModel.getNumber()+" "+number+" "+number.contains(sharedPhoneListResponseModel.getNumber()));
            return true;

        } else {
            return false;
        }
    }

    /**
     * Returns false whenever READ_CALL_LOG or WRITE_CALL_LOG is missing. From this service the
     * context is not an Activity, so no prompt is shown and nothing is deleted.
     */
    private boolean checkCallPermission(Context context) {
        if (context.checkSelfPermission(Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.WRITE_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {

            // Only an activity can ask for the permission
            if (context instanceof Activity) {
                // Request code 1 comes back to that activity's permission result callback, and
                // this call still returns false.
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG}, 1);
            }
            return false;

        }
        return true;
    }

    private void removeAutoCallLog(Context context, String phoneNumber) {
        if (contactDatabase == null) {
            contactDatabase = new MyDataBaseContact(context);
        }
        if (phoneNumber != null) {

            if (isNumberBlocked(phoneNumber)) {
                Log.d(logTag, "removeAutoCallLog: isNumberBlocked "+phoneNumber+" "+isNumberBlocked(phoneNumber));


                Calendar calendar = Calendar.getInstance();
                String dayTime;
                // Calendar.AM is 0, so any other value means the afternoon.
                if (calendar.get(Calendar.AM_PM) == 0) {
                    dayTime = "AM";
                } else {
                    dayTime = "PM";
                }
                @SuppressLint("SimpleDateFormat") String dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(calendar.getTime()) + " " + dayTime;
                UserDetails shaerdPhone = new UserDetails(phoneNumber, phoneNumber, dateFormat+""+" "+dayTime);
                // The deletion record is stored before the log is touched, so it is written even
                // when permissions are missing and nothing is deleted.
                contactDatabase.addDeletedCallRecord(shaerdPhone);

                deleteCallLogByNumber(context, phoneNumber);
            }
        }
    }

    /**
     * IntentService runs this on its worker thread, and null intents or intents without the extra
     * are ignored.
     */
    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        if (intent != null) {
            String phoneNumber = intent.getStringExtra("phoneNumber");

            if (phoneNumber!=null){
                removeAutoCallLog(this, phoneNumber);
            }
        }

    }
}
