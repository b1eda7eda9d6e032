/*
 * Base receiver that follows each call from start to end and ends incoming calls from numbers on a
 * stored block list. One static PhonecallStartEndDetector is shared by all instances, so its
 * lastState and phoneNumber carry over between broadcasts. onReceive hands it the number from an
 * outgoing-call broadcast, or registers it for call-state changes. On each state change it ends
 * the call when the number is blocked, then maps the transition to one of the abstract hooks that
 * subclasses implement.
 */
package com.q4u.autodelete.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.q4u.autodelete.database.MyDataBaseContact;
import com.q4u.autodelete.models.UserDetails;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public abstract class PhoneCallReceiver extends BroadcastReceiver {
    /**
     * Static so that one detector, with its remembered last state, serves every broadcast. It is
     * created on the first onReceive.
     */
    static PhonecallStartEndDetector callDetector;
    private ITelephony telephony;
    private TelephonyManager telephonyManager;
    protected Context context;
    boolean callInProgress = false;
    MyDataBaseContact contactDatabase = null;

    /**
     * A missing contact counts as not blocked. Otherwise the number is blocked when it contains
     * the contact's stored digits.
     */
    public static boolean isNumberBlocked(String incomingNumber, MyDataBaseContact database) {

        boolean isBlocked = false;
        UserDetails user = database.findContact(incomingNumber);
        if (user != null) {
            if (incomingNumber.contains(user.getPhoneDigits())) {
                return true;
            }
        }
        return isBlocked;

    }

    /**
     * Writes a history row first and then tries to end the call. Failures in ending the call are
     * printed, and failures anywhere else are ignored silently.
     */
    public void rejectCall(String incomingNumber) {
        try {
            //to get access to database to look for contact
            if (contactDatabase == null) {
                contactDatabase = new MyDataBaseContact(context);
            }

            if (incomingNumber != null && isNumberBlocked(incomingNumber, contactDatabase)) {
                Calendar cal = Calendar.getInstance();
                String amPmIndicator;
                int amPmValue = cal.get(Calendar.AM_PM);
                if (amPmValue == 0) {
                    amPmIndicator = "AM";
                } else {
                    amPmIndicator = "PM";
                }
                SimpleDateFormat curFormater = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

                String dateObj = curFormater.format(cal.getTime()) + " " + amPmIndicator;
                UserDetails registrationModel = new UserDetails(incomingNumber, incomingNumber, dateObj + " " + amPmIndicator);

                contactDatabase.insertHistory(registrationModel);
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

                try {
                    // getITelephony is looked up by reflection on the runtime TelephonyManager
                    // class and made accessible, and the ITelephony it returns is used to call
                    // endCall.
                    @SuppressLint("SoonBlockedPrivateApi") Method m = Class.forName(tm.getClass().getName()).getDeclaredMethod("getITelephony");
                    m.setAccessible(true);
                    telephony = (ITelephony) m.invoke(tm);
                    telephony.endCall();
                } catch (Exception e) {
                    e.printStackTrace();

                }

            }

        } catch (Exception e) {
        }
    }

    public class PhonecallStartEndDetector extends PhoneStateListener {
        /**
         * Starts at IDLE, so an initial IDLE callback is ignored by the check for an unchanged
         * state.
         */
        int lastState = TelephonyManager.CALL_STATE_IDLE;
        Date callStartTime;
        /**
         * Set to true on RINGING and false on an OFFHOOK that did not follow RINGING. At IDLE this
         * decides between onCallEnded and onUnansweredCallEnded.
         */
        boolean answered;
        String phoneNumber;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);

            if (lastState == state) {
                //No change, debounce extras
                return;
            }
            // Rejection runs before the hooks, and callInProgress keeps it to one attempt per call
            // until IDLE clears the flag.
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                if (callInProgress == false) {
                    callInProgress = true;
                    System.out.println("test receiver 3");

                    rejectCall(incomingNumber);
                }
            }

            // At IDLE the detector unregisters itself, so it hears no more changes until a later
            // broadcast registers it again.
            if (state == 0) {
                try {
                    System.out.println("test receiver 4");
                    callInProgress = false;
                    //Stop listening to telephonymanager callback
                    telephonyManager.listen(callDetector, PhoneStateListener.LISTEN_NONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Example traces: RINGING → OFFHOOK → IDLE reaches IDLE with lastState OFFHOOK and
            // answered true, so onCallEnded fires. IDLE → OFFHOOK → IDLE leaves answered false, so
            // onUnansweredCallEnded fires. RINGING → IDLE gives onMissedCall.
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    //Incoming call
                    System.out.println("test receiver 5 ringing");
                    answered = true;
                    callStartTime = new Date();
                    phoneNumber = incomingNumber;
                    onIncomingCallStarted(context, incomingNumber, callStartTime);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    System.out.println("test receiver 6 ringing");
                    //Transition of ringing to offhook are pick ups of incoming calls.
                    //Nothing done on them
                    if (lastState != TelephonyManager.CALL_STATE_RINGING) {
                        answered = false;
                        callStartTime = new Date();
                        onOutgoingCallStarted(context, phoneNumber, callStartTime);
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    // Went to idle
                    System.out.println("test receiver 7 ringing");
                    if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                        //Ring but no pickup, a miss
                        onMissedCall(context, phoneNumber, callStartTime);
                    } else if (answered) {
                        //End from a live call
                        onCallEnded(context, phoneNumber, callStartTime, new Date());
                    } else {
                        onUnansweredCallEnded(context, phoneNumber, callStartTime, new Date());
                    }
                    break;
            }
            // Updated after the switch, so each case above compares against the state before this
            // change.
            lastState = state;
        }

        /**
         * Filled from the outgoing-call broadcast, and passed to onOutgoingCallStarted when
         * OFFHOOK follows a state other than RINGING.
         */
        public void setPhoneNumber(String phoneNo) {
            phoneNumber = phoneNo;
        }


    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every broadcast replaces the context that the shared detector passes to the hooks and
        // that rejectCall uses.
        this.context = context;
        if (callDetector == null) {
            callDetector = new PhonecallStartEndDetector();
            System.out.println("test receiver 1");

        }

        // An outgoing-call broadcast only stores the number and returns. Any other action
        // registers the shared detector for call-state changes.
        String action = intent.getAction();
        if (action == null) {
            return;
        } else if (action.equals("android.intent.action.NEW_OUTGOING_CALL")) {
            System.out.println("test receiver 2");
            //Outgoing call
            String outgoingNumber = intent.getExtras().getString("android.intent.extra.PHONE_NUMBER");
            callDetector.setPhoneNumber(outgoingNumber);
            return; //We just know it is an outgoing call, no more info available
        }

        //Get the telephony Manager
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        //Call detector
        this.telephonyManager.listen(callDetector, PhoneStateListener.LISTEN_CALL_STATE);

    }

    //Derived classes should override these to respond to specific events of interest


    protected abstract void onIncomingCallStarted(Context ctx, String phoneNumber, Date start);

    /**
     * Each hook is called from the shared detector's callback with the context of the latest
     * broadcast. The number given is the last one the detector recorded.
     */
    protected abstract void onOutgoingCallStarted(Context ctx, String number, Date start);

    protected abstract void onCallEnded(Context ctx, String number, Date start, Date end);

    protected abstract void onMissedCall(Context ctx, String number, Date start);

    protected abstract void onUnansweredCallEnded(Context ctx, String number, Date start, Date end);

}
