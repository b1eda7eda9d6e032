/*
 * Checks the per-number call details screen and the delete-by-number helper against a test
 * call-log provider. setUp grants the call-log permissions and seeds two calls for 5550001, at
 * 1000 and 3000, plus one missed call for 5550002 at 2000. waitFor lets the main looper deliver
 * work finished elsewhere.
 */
package com.zennolin.callhistory.activities

import android.Manifest
import android.os.Looper
import android.provider.CallLog
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.zennolin.callhistory.R
import com.zennolin.callhistory.helpers.TestCallLogProvider
import com.zennolin.callhistory.utils.AppUtils
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CallDetailsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestCallLogProvider.install()
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG)
        TestCallLogProvider.addCall(app, "5550001", CallLog.Calls.INCOMING_TYPE, 1_000)
        TestCallLogProvider.addCall(app, "5550001", CallLog.Calls.OUTGOING_TYPE, 3_000)
        TestCallLogProvider.addCall(app, "5550002", CallLog.Calls.MISSED_TYPE, 2_000)
    }

    @Test
    fun listsOneNumbersCallsAndDeletesOne() {
        AppUtils.openCallDetails(app, "5550001")
        // openCallDetails starts the screen from the application context, so the intent is taken
        // from the application's shadow.
        val intent = shadowOf(app).nextStartedActivity
        val activity = Robolectric.buildActivity(CallDetailsActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerview14)
        // Only the two calls of 5550001 are listed, and the 5550002 call is left out.
        assertEquals(2, list.adapter!!.itemCount)

        // newest first: the outgoing call at 3000 is row 0
        list.findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        activity.findViewById<View>(R.id.delete_img_view).performClick()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btn_dialog_delete).performClick()
        waitFor { activity.isFinishing }

        // With one 5550001 row still next to 5550002, exactly one call was removed. The success
        // screen is also started through the application.
        assertEquals(listOf("5550001", "5550002"), TestCallLogProvider.numbers(app).sorted())
        assertEquals(SuccessfullyDeletedCall::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun deletingANumbersCallsKeepsOtherNumbers() {
        // 15550001 ends in 5550001, so it survives only if the helper matches the whole number,
        // while both 5550001 calls are removed.
        TestCallLogProvider.addCall(app, "15550001", CallLog.Calls.INCOMING_TYPE, 4_000)
        AppUtils.deleteCallLogsByNumber(app, "5550001")
        assertEquals(listOf("15550001", "5550002"), TestCallLogProvider.numbers(app).sorted())
    }

    companion object {
        /** Runs the main looper until the background work has reported back. */
        fun waitFor(done: () -> Boolean) {
            // Runs up to 1000 rounds of idle plus a 10 ms sleep, so the timeout comes after at
            // least about ten seconds. done is checked after each idle, so results posted to the
            // looper are seen.
            repeat(1000) {
                shadowOf(Looper.getMainLooper()).idle()
                if (done()) return
                Thread.sleep(10)
            }
            throw AssertionError("timed out")
        }
    }
}
