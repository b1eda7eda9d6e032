/*
 * Drives the main screen's call log list under Robolectric against a seeded test call log,
 * checking grouping, ordering, search, type filtering, ad rows, block marks and deletion. Each
 * test starts from the four calls added in setUp, then opens MainActivity through openCallLog,
 * which waits for the CallerFragment's list to fill. Rows are read either from laid-out child
 * views through names or straight from CallerListAdapter. Private adapter and fragment fields are
 * read by reflection where the test needs them.
 */
package com.zennolin.callhistory.fragments

import android.provider.CallLog
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zennolin.callhistory.R
import com.zennolin.callhistory.activities.CallDetailsTest.Companion.waitFor
import com.zennolin.callhistory.activities.MainActivity
import com.zennolin.callhistory.activities.SuccessfullyDeletedCall
import com.zennolin.callhistory.adapter.CallerListAdapter
import com.zennolin.callhistory.helpers.TestCallLogProvider
import com.zennolin.callhistory.models.BlockContact
import com.zennolin.callhistory.repository.BlockRepository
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
class CallLogTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestCallLogProvider.installForMainScreen(app)
        // Seed: 5550001 twice (named at 4000, missed at 1000), 5550002 at 3000 and 5550003 at
        // 5000. Groups sort by their newest call, giving 5550003, then 5550001 at 4000, then
        // 5550002.
        TestCallLogProvider.addCall(app, "5550001", CallLog.Calls.INCOMING_TYPE, 4_000, name = "Alice Smith")
        TestCallLogProvider.addCall(app, "5550001", CallLog.Calls.MISSED_TYPE, 1_000)
        TestCallLogProvider.addCall(app, "5550002", CallLog.Calls.OUTGOING_TYPE, 3_000)
        TestCallLogProvider.addCall(app, "5550003", CallLog.Calls.MISSED_TYPE, 5_000)
    }

    private fun openCallLog(): Pair<CallerFragment, RecyclerView> {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<CallerFragment>().first()
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.rv_callog)
        // The list fills only after the activity is set up, so this waits until the adapter
        // reports at least one row. Later updates still need their own waitFor.
        waitFor { (list.adapter?.itemCount ?: 0) > 0 }
        return Pair(fragment, list)
    }

    /** The names of the call rows on screen, top to bottom (ad rows have no name). */
    private fun names(list: RecyclerView): List<String> {
        // Child views exist only after measure and layout; the 4000-pixel height lets every row of
        // these small logs be laid out.
        list.measure(0, 0); list.layout(0, 0, 1000, 4000)
        return (0 until list.childCount).mapNotNull {
            list.getChildAt(it).findViewById<TextView>(R.id.item_recents_name)?.text?.toString()
        }
    }

    @Test
    fun showsCallsGroupedByNumberNewestFirstAndFiltersByType() {
        val (fragment, list) = openCallLog()
        // The named group shows its name followed by its call count, 2.
        assertEquals(listOf("5550003", "Alice Smith (2)", "5550002"), names(list))
        // the search ignores case
        fragment.requireActivity().findViewById<View>(R.id.search_icon).performClick()
        fragment.requireActivity().findViewById<android.widget.EditText>(R.id.query).setText("ALICE")
        waitFor { names(list) == listOf("Alice Smith (2)") }

        fragment.requireView().findViewById<View>(R.id.btn_filter).performClick()
        shadowOf(app).latestPopupWindow.contentView
            .findViewById<View>(R.id.missedCalls_layout).performClick()
        // Only 5550003 is listed, even though the Alice group also holds a missed call at 1000.
        assertEquals(listOf("5550003"), names(list))

        // a search opened again keeps the one watcher on the query
        val query = fragment.requireActivity().findViewById<android.widget.EditText>(R.id.query)
        // Counted before cancel and reopen, so the reopen must not add another TextWatcher.
        val watchers = shadowOf(query).watchers.size
        fragment.requireActivity().findViewById<View>(R.id.cancel_text).performClick()
        fragment.requireActivity().findViewById<View>(R.id.search_icon).performClick()
        assertEquals(watchers, shadowOf(query).watchers.size)
    }

    @Test
    fun everyCallKeepsARowBesideTheAdRows() {
        (10..32).forEach { TestCallLogProvider.addCall(app, "55501$it", CallLog.Calls.INCOMING_TYPE, 10_000L + it) }
        val adapter = openCallLog().second.adapter as CallerListAdapter
        // Rows sharing position 0's view type count as call rows; this assumes the first row is a
        // call.
        val callRows = (0 until adapter.itemCount).filter { adapter.getItemViewType(it) == adapter.getItemViewType(0) }
        // The 23 added numbers plus the 3 seeded ones give 26 distinct numbers, so no call is
        // displaced by an ad row.
        assertEquals(26, callRows.map { adapter.getCall(it).phoneNumber }.toSet().size)
    }

    @Test
    fun blockMarksKeepTheLoggedNumberAndNeedOne() {
        val repository = BlockRepository(app)
        // The stored block number carries a +1 prefix while the log holds 5550002, so the mark has
        // to match across that prefix.
        repository.insertContact(BlockContact("Bob", "", "+15550002"))
        repository.insertContact(BlockContact("Eve", "", "+15559999"))
        TestCallLogProvider.addCall(app, "", CallLog.Calls.INCOMING_TYPE, 6_000)
        TestCallLogProvider.addCall(app, "0044207946", CallLog.Calls.INCOMING_TYPE, 7_000)
        val list = openCallLog().second
        val blocked = CallerListAdapter::class.java.getDeclaredField("blockedItems").apply { isAccessible = true }
        // the list gets a new adapter on each load, the block list's included
        fun isBlocked(number: String): Boolean {
            val adapter = list.adapter as CallerListAdapter
            val position = (0 until adapter.itemCount).first { adapter.getCall(it).phoneNumber == number }
            // blockedItems is indexed by adapter position, parallel to the calls.
            return (blocked.get(adapter) as BooleanArray)[position]
        }
        waitFor { isBlocked("5550002") }
        // A call with an empty number is never marked, though it still gets a row.
        assertEquals(false, isBlocked(""))
        assertTrue((list.adapter as CallerListAdapter).getCalls()!!.any { it.phoneNumber == "0044207946" })
    }

    @Test
    fun deletesTheSelectedCalls() {
        val (fragment, list) = openCallLog()
        // Long-pressing the top row (5550003) starts selection mode. The empty log at the end
        // shows this row is selected too.
        list.getChildAt(0).findViewById<View>(R.id.item_recents_frame).performLongClick()
        // Laid out again so the rows show their checkboxes before they are looked up.
        list.measure(0, 0); list.layout(0, 0, 1000, 4000)
        val row = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.item_recents_name)?.text == "5550002" }
        row.findViewById<CheckBox>(R.id.checkbox).performClick()
        // a grouped row: its own, newest call goes with the older one
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.item_recents_name)?.text == "Alice Smith (2)" }
            .findViewById<CheckBox>(R.id.checkbox).performClick()

        val mode = CallerFragment::class.java.getDeclaredField("actionMode").apply { isAccessible = true }
            .get(fragment) as android.view.ActionMode
        mode.menu.performIdentifierAction(R.id.remove, 0)
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.save_button).performClick()
        val started = ArrayList<String?>()
        waitFor {
            // Drains every started intent on each poll, so the confirmation activity is found even
            // if it is not the latest one started.
            generateSequence { shadowOf(app).nextStartedActivity }.forEach { started.add(it.component?.className) }
            SuccessfullyDeletedCall::class.java.name in started
        }
        // All four seeded calls are gone: the long-pressed row, 5550002 and both 5550001 calls.
        assertEquals(listOf<String>(), TestCallLogProvider.numbers(app))
    }
}
