/*
 * Checks that the auto-delete service removes a call from the log only when its number is saved in
 * the contact database, and that it records each removal. Two calls are seeded, one per number,
 * and the service handles one intent for each. Afterwards the log must hold only the unsaved
 * number, and the saved number must have one history row.
 */
package com.q4u.autodelete.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.provider.CallLog;

import com.q4u.autodelete.database.MyDataBaseContact;
import com.q4u.autodelete.models.UserDetails;
import com.zennolin.callhistory.helpers.TestCallLogProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AutoCallDeleteTaskTest {

    @Test
    public void theServiceRemovesTheNewestCallOfAListedNumberAndRecordsIt() {
        Application app = RuntimeEnvironment.getApplication();
        // Both call-log permissions are granted before anything runs, so the test follows the path
        // where reading and writing the log are permitted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG);
        TestCallLogProvider.Companion.install();
        new MyDataBaseContact(app).insertContact(new UserDetails("Ann", "5551234", "01/01/2024 10:00:00"));
        TestCallLogProvider.Companion.addCall(app, "5559876", CallLog.Calls.INCOMING_TYPE, 1000, 30);
        TestCallLogProvider.Companion.addCall(app, "5551234", CallLog.Calls.INCOMING_TYPE, 2000, 30);

        AutoCallDeleteTask task = Robolectric.buildService(AutoCallDeleteTask.class).create().get();
        // The intents are handled directly on the built service, one after the other, with no
        // looper or worker thread involved. The unsaved number goes first and must leave its call
        // in place.
        task.onHandleIntent(new Intent(app, AutoCallDeleteTask.class).putExtra("phoneNumber", "5559876"));
        task.onHandleIntent(new Intent(app, AutoCallDeleteTask.class).putExtra("phoneNumber", "5551234"));

        assertEquals(List.of("5559876"), TestCallLogProvider.Companion.numbers(app));
        assertEquals(1, new MyDataBaseContact(app).getHistoryByNumber("5551234").size());
    }
}
