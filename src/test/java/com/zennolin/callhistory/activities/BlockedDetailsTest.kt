/*
 * Checks that the blocked-call details screen lists the stored block times for one number and
 * deletes them one at a time through its confirm dialog. Times are inserted through the
 * repository. Each check then waits with waitUntil, because both the stored rows and the list are
 * expected to catch up only after the call that changes them.
 */
package com.zennolin.callhistory.activities

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zennolin.callhistory.R
import com.zennolin.callhistory.models.BlockContactTime
import com.zennolin.callhistory.repository.Background.times
import com.zennolin.callhistory.repository.Background.waitUntil
import com.zennolin.callhistory.repository.BlockTimeRepository
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat

@RunWith(RobolectricTestRunner::class)
class BlockedDetailsTest {

    @Test
    fun listsTheRecordedTimesAndDeletesOne() {
        val app = RuntimeEnvironment.getApplication()
        // These are epoch milliseconds, and the second time is one hour later (3,600,000 ms).
        val first = 1_700_000_000_000L
        val second = first + 3_600_000L
        // one call at a time, as the services record them
        BlockTimeRepository(app).insertTime(BlockContactTime("+15550100", first))
        waitUntil { times("+15550100").size == 1 }
        BlockTimeRepository(app).insertTime(BlockContactTime("+15550100", second))
        waitUntil { times("+15550100").size == 2 }

        val intent = Intent(app, BlockedDetailsActivity::class.java).putExtra("number", "+15550100")
        val details = Robolectric.buildActivity(BlockedDetailsActivity::class.java, intent).setup().get()
        val list = details.findViewById<RecyclerView>(R.id.recyclerView)!!
        // Reads only the rows attached to the RecyclerView, which is why the waits count
        // childCount rather than adapter items.
        fun shown() = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.contactTime)!!.text.toString() }
        waitUntil { list.childCount == 2 }
        // The pattern must match the screen's own, in the default locale and time zone. The first
        // check compares sets because the row order is not asserted.
        val format = SimpleDateFormat("dd MMM yyyy, HH:mm aa")
        assertEquals(setOf(format.format(first), format.format(second)), shown().toSet())

        // a long press selects the row; delete asks first, and the dialog's "Yes" deletes
        list.getChildAt(0).findViewById<android.view.View>(R.id.rl)!!.performLongClick()
        details.confirmDelete(details)
        // Deleting row 0 leaves only second, which shows that row 0 displayed first.
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.btn_close)!!.performClick()

        waitUntil { times("+15550100").size == 1 }
        waitUntil { list.childCount == 1 }
        assertEquals(listOf(format.format(second)), shown())

        // the last one goes from the screen too
        list.getChildAt(0).findViewById<android.view.View>(R.id.rl)!!.performLongClick()
        details.confirmDelete(details)
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.btn_close)!!.performClick()
        waitUntil { times("+15550100").isEmpty() }
        waitUntil { list.childCount == 0 }
    }
}
