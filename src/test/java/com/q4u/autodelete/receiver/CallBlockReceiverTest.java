/*
 * Simulates an incoming call that ends, for a number stored in MyDataBaseContact, and checks the
 * work of the receiver the manifest names. One call-log entry for that number is removed, other
 * numbers' entries stay, and the removal appears as history in BlockListHistory. callEnds signals
 * ringing both through the TelephonyManager shadow and through a phone-state broadcast. It then
 * moves the state to off-hook and idle, and advances the main looper by seven seconds so delayed
 * work runs.
 */
package com.q4u.autodelete.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import com.q4u.autodelete.R;
import com.q4u.autodelete.activities.BlockListHistory;
import com.q4u.autodelete.database.MyDataBaseContact;
import com.zennolin.callhistory.helpers.TestCallLogProvider;
import com.q4u.autodelete.models.UserDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CallBlockReceiverTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Call-log read and write permissions are granted, so the receiver is allowed to query and
        // delete entries.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG);
        TestCallLogProvider.Companion.install();
        // The number is stored before any call, so the receiver treats it as listed.
        new MyDataBaseContact(app).insertContact(new UserDetails("Ann", "5551234", "01/01/2024 10:00:00"));
    }

    /** A call rings, is taken and ends; the broadcast reaches the receiver the manifest names. */
    private void callEnds(String number) {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The shadow's call state and the broadcast both report ringing with the same number, so
        // either source gives the receiver the incoming number.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        shadowOf(Looper.getMainLooper()).idle();
        // Moving to off-hook and then idle models a call that was answered and ended.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, null);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        // idleFor runs every main-looper task scheduled within the next seven seconds; work
        // delayed by more than that would not have run when the test asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
    }

    private int callsFrom(String number) {
        // The query matches the number column exactly, and try-with-resources closes the cursor.
        try (Cursor c = app.getContentResolver().query(CallLog.Calls.CONTENT_URI, null,
                CallLog.Calls.NUMBER + "=?", new String[]{number}, null)) {
            return c.getCount();
        }
    }

    @Test
    public void theEndedCallOfAListedNumberLeavesTheCallLogAndShowsInItsHistory() {
        TestCallLogProvider.Companion.addCall(app, "5551234", CallLog.Calls.INCOMING_TYPE, 1000, 30);
        TestCallLogProvider.Companion.addCall(app, "5559876", CallLog.Calls.INCOMING_TYPE, 2000, 30);
        // The listed number has two entries and another number has one, so removing a single entry
        // leaves exactly one of the listed number's calls.
        TestCallLogProvider.Companion.addCall(app, "5551234", CallLog.Calls.INCOMING_TYPE, 3000, 30);

        callEnds("5551234");

        // Only the count is asserted, so the test does not check which of the two entries was
        // removed.
        assertEquals("only the newest call of that number goes", 1, callsFrom("5551234"));
        assertEquals(1, callsFrom("5559876"));

        // BlockListHistory is opened with the listed name and number as extras and reads that
        // number's history.
        BlockListHistory history = Robolectric.buildActivity(BlockListHistory.class,
                new Intent(app, BlockListHistory.class).putExtra("name", "Ann").putExtra("number", "5551234"))
                .setup().get();
        ListView list = history.findViewById(R.id.list_view);
        assertEquals(1, list.getAdapter().getCount());
        // count_view shows the history count in parentheses.
        assertEquals("(1)", ((TextView) history.findViewById(R.id.count_view)).getText().toString());
    }

    @Test
    public void aCallFromAnotherNumberStays() {
        TestCallLogProvider.Companion.addCall(app, "5551234", CallLog.Calls.INCOMING_TYPE, 1000, 30);
        TestCallLogProvider.Companion.addCall(app, "5559876", CallLog.Calls.INCOMING_TYPE, 2000, 30);

        // The call that ends is from a number not stored in MyDataBaseContact, so nothing may be
        // removed.
        callEnds("5559876");

        assertEquals(1, callsFrom("5559876"));
        assertEquals(1, callsFrom("5551234"));
        // An unlisted number gets no history rows.
        assertEquals(0, new MyDataBaseContact(app).getHistoryByNumber("5559876").size());
    }
}
