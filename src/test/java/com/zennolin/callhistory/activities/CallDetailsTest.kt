/*
 * Checks the per-number call details screen against a test call log provider. setUp seeds it with
 * two calls from one number at times 1000 and 3000 and one missed call from another number at
 * 2000. Each test opens the screen as the app does: AppUtils.openCallDetails starts an intent, and
 * the activity is built from it. The tests then check deleting a call, sharing one, the block
 * label for a call with no number, and deleting all of one number's calls by number. waitFor idles
 * the main looper between short sleeps until the screen's background work has reported back.
 */
package com.zennolin.callhistory.activities

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.provider.CallLog
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zennolin.callhistory.R
import com.zennolin.callhistory.helpers.TestCallLogProvider
import com.zennolin.callhistory.models.BlockContact
import com.zennolin.callhistory.repository.BlockRepository
import com.zennolin.callhistory.utils.AppUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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
        // The screen and AppUtils read and delete call-log rows, so both call-log permissions are
        // granted before any call is added.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG)
        TestCallLogProvider.addCall(app, "5550001", CallLog.Calls.INCOMING_TYPE, 1_000)
        TestCallLogProvider.addCall(app, "5550001", CallLog.Calls.OUTGOING_TYPE, 3_000)
        TestCallLogProvider.addCall(app, "5550002", CallLog.Calls.MISSED_TYPE, 2_000)
    }

    @Test
    fun listsOneNumbersCallsAndDeletesOne() {
        AppUtils.openCallDetails(app, "5550001")
        val intent = shadowOf(app).nextStartedActivity
        val activity = Robolectric.buildActivity(CallDetailsActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerview14)
        // Only the two calls from 5550001 are listed; the missed call from the other number is
        // left out.
        assertEquals(2, list.adapter!!.itemCount)

        // newest first: the outgoing call at 3000 is row 0
        list.findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        // After the long click selects row 0, the delete view and then the dialog's delete button
        // are used.
        activity.findViewById<View>(R.id.delete_img_view).performClick()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btn_dialog_delete).performClick()
        waitFor { activity.isFinishing }

        // Of the three calls only the outgoing one at 3000 is gone. Sorting makes the check
        // independent of the provider's row order.
        assertEquals(listOf("5550001", "5550002"), TestCallLogProvider.numbers(app).sorted())
        // A finished delete leads to the success screen.
        assertEquals(SuccessfullyDeletedCall::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun sharingSelectedCallsSendsThem() {
        AppUtils.openCallDetails(app, "5550001")
        val activity = Robolectric.buildActivity(CallDetailsActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerview14)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        activity.findViewById<View>(R.id.share_img_view).performClick()
        // the text chooser, before the audio one
        val shared = generateSequence { shadowOf(app).nextStartedActivity }
            .mapNotNull { it.getParcelableExtra<Intent>(Intent.EXTRA_INTENT) }.first { it.type == "text/plain" }
        // Only the one selected call is in the text extras, and its text ends with its number.
        val texts = shared.getCharSequenceArrayListExtra(Intent.EXTRA_TEXT)!!
        assertEquals(1, texts.size)
        assertTrue(texts[0].endsWith("5550001"))
    }

    @Test
    fun aCallWithoutANumberIsNotShownBlocked() {
        // A blocked entry exists, so the call with an empty number has to be compared against a
        // real entry and fail to match it.
        BlockRepository(app).insertContact(BlockContact("Bob", "", "5550200"))
        TestCallLogProvider.addCall(app, "", CallLog.Calls.MISSED_TYPE, 5_000)
        AppUtils.openCallDetails(app, "")
        val activity = Robolectric.buildActivity(CallDetailsActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // the field is true once the block list has come in and matched nothing
        val notBlocked = CallDetailsActivity::class.java.getDeclaredField("isBlocked").apply { isAccessible = true }
        // The private field is read by reflection on every poll. If it never turns true, waitFor
        // fails with its timeout.
        waitFor { notBlocked.getBoolean(activity) }
        // The label offers blocking, so the call is not shown as already blocked.
        assertEquals(activity.getString(R.string.block), activity.findViewById<TextView>(R.id.tvBlock).text.toString())
    }

    @Test
    fun deletingANumbersCallsKeepsOtherNumbers() {
        // 15550001 ends with 5550001. The expected list keeps it, so deleting by number must match
        // whole numbers, not suffixes: only the two 5550001 calls go.
        TestCallLogProvider.addCall(app, "15550001", CallLog.Calls.INCOMING_TYPE, 4_000)
        AppUtils.deleteCallLogsByNumber(app, "5550001")
        assertEquals(listOf("15550001", "5550002"), TestCallLogProvider.numbers(app).sorted())
    }

    companion object {
        /** Runs the main looper until the background work has reported back. */
        fun waitFor(done: () -> Boolean) {
            // Gives up after 1000 rounds of 10 ms sleep, about 10 s plus idling time, by throwing
            // AssertionError.
            repeat(1000) {
                shadowOf(Looper.getMainLooper()).idle()
                if (done()) return
                Thread.sleep(10)
            }
            throw AssertionError("timed out")
        }
    }
}
