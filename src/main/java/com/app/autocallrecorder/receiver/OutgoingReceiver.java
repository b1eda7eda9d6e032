/*
 * Follows a call through its broadcasts and drives the recording service. An outgoing-call
 * broadcast or a phone-state extra supplies the number, RINGING marks the call incoming, OFFHOOK
 * starts the service when shouldRecord allows it, and IDLE stops the service and resets. The three
 * state fields are static because each broadcast reaches a new receiver object, so the call's
 * progress must outlive the instance. shouldRecord reads the record switch and the contact mode,
 * and inList matches the number against a stored contact list.
 */
package com.app.autocallrecorder.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.app.autocallrecorder.models.ContactsInfo;
import com.app.autocallrecorder.utils.Prefs;
import com.app.dashboardnew.service.RecordingService;

import java.util.ArrayList;

/**
 * The phone-state receiver that receivers/PhoneCallReceiver extends. When call recording is on
 * and the contact mode allows the number, it starts RecordingService when a call is picked up and
 * stops it when the call ends. A call that rang first is incoming. The call's number is kept under
 * "CALLER_NUMBER" for the after-call view.
 */
public class OutgoingReceiver extends BroadcastReceiver {
    /**
     * Set on RINGING. An outgoing call reaches OFFHOOK without it, so this flag tells incoming
     * calls from outgoing ones.
     */
    private static boolean ringing;
    /**
     * Stops a second recording from starting when OFFHOOK arrives again during the same call.
     */
    private static boolean recording;
    private static String number;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        // The outgoing broadcast carries only the dialled number; the state changes follow as
        // separate phone-state broadcasts.
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            Prefs.putString(context, "CALLER_NUMBER", number);
            return;
        }
        if (!TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
            return;
        }
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        String extraNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        // A state broadcast without a number keeps the one already known, so an empty extra on
        // OFFHOOK does not erase it.
        if (!TextUtils.isEmpty(extraNumber)) {
            number = extraNumber;
            Prefs.putString(context, "CALLER_NUMBER", number);
        }
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            ringing = true;
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            // For example, an incoming call gives RINGING then OFFHOOK, so EXTRA_INCOMING is true;
            // a dialled call reaches OFFHOOK with ringing still false.
            if (!recording && shouldRecord(context, number)) {
                recording = true;
                Intent start = new Intent(context, RecordingService.class);
                start.putExtra(RecordingService.EXTRA_NUMBER, number);
                start.putExtra(RecordingService.EXTRA_INCOMING, ringing);
                context.startService(start);
            }
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            // A missed call goes from RINGING to IDLE with recording still false, so no stop is
            // sent.
            if (recording) {
                context.startService(new Intent(context, RecordingService.class).setAction(RecordingService.ACTION_STOP));
            }
            // Cleared on every IDLE so the next call starts with no number and no incoming mark.
            recording = false;
            ringing = false;
            number = null;
        }
    }

    /**
     * PREF_CONTACT_RECORD_ID: 0 records all calls, 1 only the selected contacts, 2 all but the
     * ignored ones.
     */
    static boolean shouldRecord(Context context, String number) {
        // The switch defaults to on, so a fresh install records calls.
        if (!Prefs.getBoolean(context, "PREF_RECORD_CALLS", true)) {
            return false;
        }
        int mode = Prefs.getInt(context, "PREF_CONTACT_RECORD_ID", 0);
        if (mode == 1) {
            return inList(context, "PREF_LIST_SELECTED", number);
        }
        if (mode == 2) {
            return !inList(context, "PREF_LIST_IGNORED", number);
        }
        // Mode 0, and any value other than 1 or 2, records every call.
        return true;
    }

    private static boolean inList(Context context, String key, String number) {
        ArrayList<ContactsInfo> contacts = Prefs.getContactList(context, key);
        // With no number, mode 1 records nothing and mode 2 records the call, since the number
        // cannot be in the ignored list.
        if (contacts == null || TextUtils.isEmpty(number)) {
            return false;
        }
        for (ContactsInfo contact : contacts) {
            // PhoneNumberUtils.compare matches numbers as phone numbers rather than as plain
            // strings, so differences in formatting need not stop a match.
            if (contact.number != null && PhoneNumberUtils.compare(contact.number, number)) {
                return true;
            }
        }
        return false;
    }
}
