/*
 * Blocks numbers three ways: from the dialpad, from a contact and from a recent call. It then
 * checks the block list that ShowFragmentActivity shows: its rows, the multi-select count, the
 * call-log page with and without a network, and unblocking. Before each test, a small contacts
 * provider and the test call log provider are installed to supply the device's data. Blocks are
 * written through the screens or BlockRepository and awaited with Background's waitUntil and
 * blocked. Rows are read from a RecyclerView only once their holders exist.
 */
package com.zennolin.callhistory.fragments

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.ConnectivityManager
import android.net.Uri
import android.provider.CallLog
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.dashboardnew.enums.TabItemsNew
import com.zennolin.callhistory.R
import com.zennolin.callhistory.activities.BlockContactActivity
import com.zennolin.callhistory.activities.BlockNumberActivity
import com.zennolin.callhistory.activities.ShowFragmentActivity
import com.zennolin.callhistory.adapter.BlockCallLogListAdapter
import com.zennolin.callhistory.helpers.TestCallLogProvider
import com.zennolin.callhistory.models.BlockContact
import com.zennolin.callhistory.repository.Background.blocked
import com.zennolin.callhistory.repository.Background.waitUntil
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
class BlockListTest {

    /** The device's contacts: Bob, +1 555 0200, listed by phone number; other look-ups find nobody. */
    class Contacts : ContentProvider() {
        /**
         * query looks up each projected column in this map, so a column the map lacks comes back
         * as null in the row.
         */
        private val bob = mapOf(Phone.RAW_CONTACT_ID to 1, Phone.CONTACT_ID to 1, Phone.DISPLAY_NAME to "Bob",
            Phone.PHOTO_THUMBNAIL_URI to "", Phone.NUMBER to "+1 555 0200")

        /**
         * Only the phone content URI returns the single row; any other URI gets an empty cursor
         * with the requested columns.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
            MatrixCursor(projection).apply { if (uri == Phone.CONTENT_URI) addRow(projection!!.map { bob[it] }) }

        override fun onCreate() = true
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    /**
     * A getter, so each use reads the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun devicesData() {
        TestCallLogProvider.install()
        // Registers the provider under the contacts authority, so contact queries made by the
        // screens reach it.
        Robolectric.setupContentProvider(Contacts::class.java, ContactsContract.AUTHORITY)
    }

    private fun rowAt(list: RecyclerView, position: Int): View {
        // Holders exist only after the adapter has been filled and laid out, which can follow
        // background loading, so this waits for them first.
        waitUntil { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun openBlockList(): RecyclerView {
        // The type extra tells ShowFragmentActivity which page to show; here it is the
        // call-blocker page.
        val intent = Intent(app, ShowFragmentActivity::class.java).putExtra("type", TabItemsNew.CALLBLOCKER.name)
        val activity = Robolectric.buildActivity(ShowFragmentActivity::class.java, intent).setup().get()
        return activity.findViewById(R.id.mRecyclerView)!!
    }

    /**
     * Only attached children that contain a contactName view are read, so rows without one are
     * skipped.
     */
    private fun shownNames(list: RecyclerView): List<String> = (0 until list.childCount)
        .mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.contactName)?.text?.toString() }

    @Test
    fun numbersAddedEachWayAreListed() {
        // the dialpad: country code, then the number
        val dialpad = Robolectric.buildActivity(BlockNumberActivity::class.java).setup().get()
        // Clicking 1 before focusing the input enters the country code. The 5550100 typed next is
        // then expected to be stored as +15550100.
        dialpad.findViewById<View>(R.id.number_1)!!.performClick()
        dialpad.findViewById<View>(R.id.dialpad_input)!!.requestFocus()
        val keys = mapOf('0' to R.id.number_0, '1' to R.id.number_1, '5' to R.id.number_5)
        "5550100".forEach { dialpad.findViewById<View>(keys.getValue(it))!!.performClick() }
        dialpad.findViewById<View>(R.id.btn_block_number)!!.performClick()
        waitUntil { blocked("+15550100").isNotEmpty() }
        // A successful block closes the dialpad screen.
        assertTrue(dialpad.isFinishing)

        // a contact
        val contacts = Robolectric.buildActivity(BlockContactActivity::class.java).setup().get()
        // Row 0 is the provider's only contact. Its "+1 555 0200" is expected to be stored as
        // +15550200, without spaces.
        rowAt(contacts.findViewById(R.id.mRecyclerView)!!, 0).findViewById<View>(R.id.img)!!.performClick()
        waitUntil { blocked("+15550200").isNotEmpty() }

        // a recent call
        TestCallLogProvider.addCall(app, "+15550300", CallLog.Calls.INCOMING_TYPE, System.currentTimeMillis())
        val recents = Robolectric.buildActivity(CallLogBlockFragment::class.java).setup().get()
        val recentList = recents.findViewById<RecyclerView>(R.id.recyclerView)!!
        waitUntil { recentList.adapter != null }
        // Row 0 is the call added just above, since it is the only call in the log.
        rowAt(recentList, 0).findViewById<View>(R.id.img)!!.performClick()
        waitUntil { blocked("+15550300").isNotEmpty() }

        val list = openBlockList()
        waitUntil { shownNames(list).size == 3 }
        // The contact's row shows its name, while the dialpad and call-log rows show their
        // numbers.
        assertEquals(setOf("+15550100", "Bob", "+15550300"), shownNames(list).toSet())
    }

    @Test
    fun everyNumberHasARowAndTheSelectionIsCounted() {
        val repository = BlockRepository(app)
        listOf("Ann" to "+15550500", "Bob" to "+15550200", "Cy" to "+15550300")
            .forEach { repository.insertContact(BlockContact(it.first, "", it.second)) }
        // Only the last insert is awaited before the list opens.
        waitUntil { blocked("+15550300").isNotEmpty() }
        // without a network there are no ad rows, and no number loses its row to one
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)

        val list = openBlockList()
        waitUntil { shownNames(list).size == 3 }
        rowAt(list, 0).findViewById<View>(R.id.rl)!!.performLongClick()
        // After a long click on one row and a plain click on another, the action-mode title is
        // expected to count two selections.
        rowAt(list, 1).findViewById<View>(R.id.rl)!!.performClick()
        val fragment = (list.context as ShowFragmentActivity).supportFragmentManager.fragments
            .filterIsInstance<BlockFragment>().first()
        assertEquals("Selection (2)", fragment.actionMode!!.title)
    }

    @Test
    fun theCallLogPageShowsEveryCallOnlineAndOffline() {
        (10..35).forEach { TestCallLogProvider.addCall(app, "+155501$it", CallLog.Calls.INCOMING_TYPE, 1_000L + it) }
        // A new recents screen is built on each call, so each count reflects the network state
        // when it was built.
        fun shownNumbers(): Set<String> {
            val recents = Robolectric.buildActivity(CallLogBlockFragment::class.java).setup().get()
            val list = recents.findViewById<RecyclerView>(R.id.recyclerView)!!
            waitUntil { list.adapter != null }
            val adapter = list.adapter as BlockCallLogListAdapter
            // Only positions with view type 1 are counted, so other kinds of rows are left out of
            // the set.
            return (0 until adapter.itemCount).filter { adapter.getItemViewType(it) == 1 }
                .map { adapter.calls!![it].phoneNumber }.toSet()
        }
        // Calls 10 through 35 make 26 numbers, and all 26 must be shown both online and offline.
        assertEquals(26, shownNumbers().size)
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        assertEquals(26, shownNumbers().size)
    }

    @Test
    fun unblockingRemovesTheNumber() {
        val repository = BlockRepository(app)
        repository.insertContact(BlockContact("Ann", "", "+15550500"))
        repository.insertContact(BlockContact("Bob", "", "+15550200"))
        waitUntil { blocked("+15550200").isNotEmpty() }

        val list = openBlockList()
        waitUntil { shownNames(list).size == 2 }
        // The row is found by its shown name, since the test does not rely on row order.
        val bobRow = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.contactName)!!.text == "Bob" }
        // The row's block view opens the confirmation dialog.
        bobRow.findViewById<View>(R.id.block)!!.performClick()
        // the dialog's second button carries "Yes" and runs the unblock
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_close)!!.performClick()

        waitUntil { blocked("+15550200").isEmpty() }
        // The test first waits for the repository to drop the number, then for the list to redraw
        // with only the remaining row.
        waitUntil { shownNames(list) == listOf("Ann") }
        // The other number is still blocked, exactly once.
        assertEquals(1, blocked("+15550500").size)
    }
}
