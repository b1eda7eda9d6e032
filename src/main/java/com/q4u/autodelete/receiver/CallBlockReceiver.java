/*
 * Blocks calls from numbers on a stored block list after the call ends, and removes the matching
 * entry from the device call log. onReceive saves the context, creates a Preference and registers
 * MyPhoneStateListener for call-state changes. The listener copies the call's number into the
 * Preference slot when that slot holds "NA". When the call goes idle, it stops listening and, 6
 * seconds later, runs blockNumber on the saved number. blockNumber checks the database, writes a
 * history row and deletes the newest log entry, and every path ends by resetting the slot to "NA"
 * for the next call.
 */
package com.q4u.autodelete.receiver;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Handler;
import android.provider.CallLog;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.q4u.autodelete.database.MyDataBaseContact;
import com.q4u.autodelete.models.UserDetails;
import com.q4u.autodelete.utils.Preference;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class CallBlockReceiver extends BroadcastReceiver {

    Context context = null;
    MyDataBaseContact contactDatabase = null;
    boolean callInProgress = false;
    private ArrayList<String> pendingNumbers;
    private String outgoingNumber = null;
    private String incomingNumber = null;


    TelephonyManager telephonyManager;
    MyPhoneStateListener phoneStateListener;
    private Preference preference;



    /**
     * Finds the stored contact for the number, then treats the number as blocked when it contains
     * that contact's digit string. For example, an incoming "+15550100" holding a stored "5550100"
     * returns true, while any other result falls through to false.
     */
    public static boolean isNumberBlocked(String incomingNumber, MyDataBaseContact database) {

        boolean isBlocked = false;

        UserDetails user = database.findContact(incomingNumber);

        System.out.println("CallBlockReceiver.onReceive   " + user + "  " + user.getPhoneDigits() + "  " + incomingNumber + "  " + incomingNumber.contains(user.getPhoneDigits()));

        if (incomingNumber.contains(user.getPhoneDigits())) {
            return true;
        }

        return isBlocked;

    }

    @SuppressLint("MissingPermission")
    public void deleteFromCallLog(final String number, String mCallTime) {
        if (hasCallPermission()) {
            // The "date DESC" sort puts the newest call first, so cursor position 0 is always the
            // latest log entry.
            Cursor mCallCursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, "date DESC");
            int date = mCallCursor.getColumnIndex(CallLog.Calls.DATE);
            int number1 = mCallCursor.getColumnIndex(CallLog.Calls.NUMBER);
            int id = mCallCursor.getColumnIndex(CallLog.Calls._ID);
            while (mCallCursor.moveToNext()) {

                String callDate = mCallCursor.getString(date);
                String phoneNumber = mCallCursor.getString(number1);
                String _Id = mCallCursor.getString(id);

                Calendar c = Calendar.getInstance();
                // Every row is read, but only row 0 can match the delete condition. For example,
                // if the newest row's number equals the saved number, that row's _ID is deleted,
                // and older calls from the same number stay in the log.
                System.out.println("AlllCalllFragggg.remove_Items..delete..." + mCallCursor.getPosition() + "  " + c.getTimeInMillis() + "  " + number + "  " + callDate + "  " + phoneNumber);
                // only the most recent log entry is removed
                if (phoneNumber.equals(number) && mCallCursor.getPosition()==0) {
                    System.out.println("AlllCalllFragggg1212121" + mCallCursor.getPosition());
                    String where = CallLog.Calls._ID + " LIKE '" + _Id + "'";
                    context.getContentResolver().delete(android.provider.CallLog.Calls.CONTENT_URI, where, null);

                }
            }
            // Resetting to "NA", matched or not, lets the next call's listener store its own
            // number, since the listener only writes when the value is "NA".
            preference.setCallPhoneNumber("NA");
        }
    }


    /**
     * Records a blocked call and clears it from the log. The outer catch resets the saved number
     * to "NA" so that a failure here does not leave a stale value for the next call.
     */
    public void blockNumber(String incomingNumber1) {
        try {
            //to get access to database to look for contact
            if (contactDatabase == null) {
                contactDatabase = new MyDataBaseContact(context);
            }
            System.out.println("CallBlockReceiver.onReceive isNumberBlocked " + incomingNumber1 + "  " + isNumberBlocked(incomingNumber1, contactDatabase));

            // The null check comes first, so isNumberBlocked here only receives a non-null number.
            if (incomingNumber1 != null && isNumberBlocked(incomingNumber1, contactDatabase)) {
                Calendar cal = Calendar.getInstance();
                String amPmIndicator;
                // Calendar.AM_PM is 0 before noon and 1 after it. The indicator is appended to a
                // 24-hour "HH" time. For example, 14:05:09 becomes "14:05:09 PM".
                int amPmValue = cal.get(Calendar.AM_PM);
                if (amPmValue == 0) {
                    amPmIndicator = "AM";
                } else {
                    amPmIndicator = "PM";
                }
                SimpleDateFormat curFormater = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

                String dateObj = curFormater.format(cal.getTime()) + " " + amPmIndicator;
                // Stored in a field so that deleteRecentCall, which takes no arguments, can read
                // the time of this block.
                blockTime = cal.getTimeInMillis();
                System.out.println("formate issue..." + cal.getTime().getTime());


                // The indicator is added to dateObj a second time, so the stored time string ends
                // in, for example, "14:05:09 PM PM".
                UserDetails registrationModel = new UserDetails(incomingNumber1, incomingNumber1, dateObj + " " + amPmIndicator);

                contactDatabase.insertHistory(registrationModel);
                // A failed log deletion is caught here, so the history row written just above is
                // still kept.
                try {
                    deleteRecentCall();
                } catch (Exception e) {
                    preference.setCallPhoneNumber("NA");
                    System.out.println("print exeception reciver delete number " + e);
                }

            }

        } catch (Exception e) {
            preference.setCallPhoneNumber("NA");
            System.out.println("my exception on oreo 3 " + e);
        }
    }

    /**
     * Returns true only when WRITE_CALL_LOG is granted. Otherwise it asks for the permission and
     * returns false, so the current deletion is skipped, not retried. The cast throws when the
     * context is not an Activity.
     */
    public boolean hasCallPermission() {
        if (context.checkSelfPermission(android.Manifest.permission.WRITE_CALL_LOG) ==
                PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            ActivityCompat.requestPermissions((Activity) context, new String[]{
                    Manifest.permission.WRITE_CALL_LOG
            }, 1);
            return false;
        }

    }

    /**
     * Written by blockNumber just before it calls deleteRecentCall, so its value is the time of
     * the most recent block.
     */
    private long blockTime;

    /**
     * Passes the number saved in Preference, not the incomingNumber field, so the entry it removes
     * is the one captured by the listener.
     */
    public void deleteRecentCall() {
        System.out.println("my time countis here " + String.valueOf(blockTime) + "," + incomingNumber);

        deleteFromCallLog(preference.getCallPhoneNumber(), String.valueOf(blockTime));


    }


    @Override
    //Called when there is a change in call state
    public void onReceive(Context context, Intent intent) {
        System.out.println("CallBlockReceiver.onReceive oreo");

        // Context and Preference are replaced on every broadcast. Later listener callbacks and the
        // delayed task use whatever values these fields hold at that time.
        this.context = context;
        pendingNumbers = new ArrayList<String>();
        preference = new Preference(this.context);
        String action = intent.getAction();
        Log.d("PhoneCallReceiver", "Hello onReceive action = " + action);

        Log.d("PhonecallReceiver", "Hello PhonecallReceiver.onReceive" + intent.getStringExtra(TelephonyManager.EXTRA_STATE) + " " + intent.getExtras().toString());
        //If there is no action ====> No state changes, No number, so return
        System.out.println("my outgoing number1 " + action);
        // When there is no action, the method returns before any listener is registered.
        if (action == null) {
            return;
        }
        //If outgoing call action, extract the number and log it
        else if (action.equals("android.intent.action.NEW_OUTGOING_CALL")) {
            // This outgoingNumber is a local variable that is only logged, so the field of the
            // same name is not set here.
            String outgoingNumber = intent.getExtras().getString("android.intent.extra.PHONE_NUMBER");
            Log.d("PhonecallReceiver ", "Hello PhonecallReceiver.onReceive call delete" + outgoingNumber);
            System.out.println("my outgoing number " + outgoingNumber);
        }
        try {
            //Incoming call is handled by the PhoneStateListener
            telephonyManager = (TelephonyManager)
                    this.context.getSystemService(Context.TELEPHONY_SERVICE);
            // A new listener is created on each broadcast, and the field keeps only the latest
            // one. That latest one is what the idle branch unregisters.
            phoneStateListener = new MyPhoneStateListener();
            System.out.println("CallBlockReceiver.onReceive");
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

            System.out.println("AlllCalllFragggg1212121 my exec in onrecive  " + incomingNumber + " outgoing " + outgoingNumber);

        }catch(Exception e){
            // Any failure while registering resets the saved number, so the next call can store
            // its own number.
            preference.setCallPhoneNumber("NA");
            Log.e("Phone Receive Error", " " + e);
        }
    }


    /**
     * Translates call-state changes into this receiver's fields and, once the call goes idle,
     * starts the delayed block-and-delete step.
     */
    private class MyPhoneStateListener extends PhoneStateListener {
        //Called when state of the telephone changes

        public void onCallStateChanged(int state, String incomingNumber) {
            System.out.println("CallBlockReceiver_telephone manager" + incomingNumber + "  " + state + "  ");

            // The first callback after a reset stores its number. Later callbacks leave it alone
            // until something sets the value back to "NA".
            if (preference != null) {
                if (preference.getCallPhoneNumber().equals("NA")) {
                    preference.setCallPhoneNumber(incomingNumber);
                }
            }

            // Only OFFHOOK writes the incomingNumber field here. The RINGING and IDLE cases only
            // log.
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    System.out.println("CallBlockReceiver_Ringing");
                    break;

                case TelephonyManager.CALL_STATE_OFFHOOK:
                    System.out.println("CallBlockReceiver_Offhook");
                    CallBlockReceiver.this.incomingNumber = incomingNumber;
                    break;

                case TelephonyManager.CALL_STATE_IDLE:
                    System.out.println("CallBlockReceiver_Idle");
                    break;
                default:
                    break;
            }

            Log.d("TAG", "onCallStateChanged: " + state);

            //if ringing or offhook state
            if (state == 1 || state == 2) {

                if (state == 1) {
                    if (callInProgress == false) {
                        callInProgress = true;
                        String message = "Current contact got inside " + incomingNumber;
                        System.out.println("CallBlockReceiver" + message);
                        CallBlockReceiver.this.incomingNumber = incomingNumber;

                    }
                }
                if (state == 2) {
                    if (callInProgress == false) {
                        callInProgress = true;
                        String message = "Current contact got inside outgoing" + incomingNumber;
                        System.out.println("CallBlockReceiver" + message);
                        CallBlockReceiver.this.incomingNumber = incomingNumber;

                    }
                }
            }

            // IDLE ends the call, so the flag is cleared for the next call and the listener is
            // removed before the delayed work is scheduled.
            if (state == 0) {
                CallBlockReceiver.this.incomingNumber = incomingNumber;
                try {
                    callInProgress = false;
                    //Stop listening to telephonymanager callback
                    telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

                    // Handler() binds to the looper of the thread running this callback, and the
                    // Runnable runs on that same thread.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        // The number is read from Preference when the task runs, not taken from
                        // this callback's argument.
                        public void run() {
                            //Runs 6 seconds after the call went idle
                            blockNumber(preference.getCallPhoneNumber());
                        }
                    }, 6000);
                }catch (Exception e){
                    // On failure the saved number is reset and the delayed block is never
                    // scheduled.
                    preference.setCallPhoneNumber("NA");
                    System.out.println("my exec in brodcast " + e);
                    e.printStackTrace();
                }
            }
        }
    }
}
