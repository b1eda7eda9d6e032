/*
 * An activity that loads recent calls, fills in contact names and photos, and lists them with ad
 * filler rows so the user can block numbers. initViews wires the views and calls fetchCallLog.
 * fetchCallLog gets the calls through a RecentsHelper callback, matches each call against two
 * contact sources, then hands the list to showRecents on the UI thread. showRecents pads the list
 * with addPlaceholders and builds a new adapter. A tap on a row goes through confirmBlock, and the
 * footer button goes through blockSelected and blockCall. Each block path saves a BlockContact,
 * starts the call service once through Prefs, and sends two refresh broadcasts.
 */
package com.zennolin.callhistory.fragments

import android.app.Dialog
import android.content.Context
import android.util.Log
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zennolin.callhistory.R
import com.zennolin.callhistory.activities.BaseActivity
import com.zennolin.callhistory.adapter.BlockCallLogListAdapter
import com.zennolin.callhistory.adapter.BlockCallLogListAdapter.CounterSelection
import com.zennolin.callhistory.helpers.RecentsHelper
import com.zennolin.callhistory.listener.RecyclerViewClickListener
import com.zennolin.callhistory.models.BlockContact
import com.zennolin.callhistory.models.RecentCall
import com.zennolin.callhistory.repository.BlockRepository
import com.zennolin.callhistory.utils.AppUtils
import com.zennolin.callhistory.utils.Prefs
import com.zennolin.callhistory.utils.Utility
import com.q4u.autodelete.utils.Utils
import com.simplemobiletools.commons.extensions.getMyContactsCursor
import com.simplemobiletools.commons.helpers.MyContactsContentProvider
import com.simplemobiletools.commons.helpers.SimpleContactsHelper
import engine.app.server.v2.Slave

/**
 * The adapter reports selection counts through CounterSelection, and RecyclerViewClickListener
 * delivers row taps and long presses.
 */
class CallLogBlockFragment : BaseActivity(), View.OnClickListener, CounterSelection,
    RecyclerViewClickListener {

    private var countView: TextView? = null
    private var context: Context? = null
    private var titleText: TextView? = null
    private var prefs: Prefs? = null
    private var footerView: View? = null
    /**
     * Non-null while the contextual bar is showing. It is set on the first onSelectionChanged and
     * reset to null in onDestroyActionMode, so the next selection opens a fresh mode.
     */
    var actionMode: ActionMode? = null
    /**
     * Built at the end of initViews with menu_abc_calllog, and passed to startActionMode in
     * onSelectionChanged.
     */
    private var actionModeCallback: ActionModeCallback? = null
    private var progressBar: ProgressBar? = null
    private var optionsLayout: LinearLayout? = null
    private var emptyView: TextView? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: BlockCallLogListAdapter? = null

    private var counterLayout: LinearLayout? = null

    /**
     * When true, showRecents does one lookup of the first list item's number and then resets the
     * flag to false, so the lookup runs at most once per true setting.
     */
    private var pendingRecheck: Boolean? = false
    /**
     * Mirrors the latest selection count: true for counts above zero, false for zero.
     */
    private var selectionActive: Boolean? = false


    // --- ActionMode Callback ---
    private class ActionModeCallback(
        private val fragment: CallLogBlockFragment,
        private val menuResId: Int
    ) : ActionMode.Callback {

        /**
         * Both findItem results are used without null checks, so the inflated menu must contain
         * action_video_call and send_sms. Returning true lets the mode start with those two items
         * hidden.
         */
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            mode.menuInflater.inflate(menuResId, menu)
            val videoCall = menu.findItem(R.id.action_video_call)
            val sendSMS = menu.findItem(R.id.send_sms)
            videoCall.isVisible = false
            sendSMS.isVisible = false
            return true
        }

        /**
         * Returning false tells the framework the menu was not changed.
         */
        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean = false

        /**
         * Every menu item reports unhandled, so nothing in the bar acts on a click here.
         */
        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            return false
        }

        /**
         * Restores the idle state when the bar closes: it clears the adapter selection, resets the
         * title to 0 and hides the footer and the block button. Setting actionMode to null lets
         * onSelectionChanged start a new mode later.
         */
        override fun onDestroyActionMode(mode: ActionMode) {
            fragment.clearSelection()
            fragment.updateActionTitle(0)

            fragment.footerView?.visibility = View.GONE
            fragment.optionsLayout?.visibility = View.GONE
            if (fragment.actionMode != null) {
                fragment.actionMode!!.finish()
            }
            fragment.actionMode = null


        }
    }

    override fun initData() {
    }

    /**
     * Only delete_options registers this listener, in initViews, so this is the footer's block
     * action.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.delete_options -> blockSelected()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar up arrow behaves exactly like the back key.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }


    /**
     * setContentView has to run before any findViewById call. context must be assigned before
     * fetchCallLog, because fetchCallLog does nothing when context is null.
     */
    override fun initViews() {
        setContentView(R.layout.activity_call_log_block)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        // The !! relies on setSupportActionBar having installed the toolbar on the line before.
        supportActionBar!!.apply {
            setDisplayHomeAsUpEnabled(true)
        }

        context = this
        titleText = findViewById(R.id.title_text)
        footerView = findViewById(R.id.callLogFooter)
        optionsLayout = findViewById(R.id.delete_options)
        optionsLayout?.setOnClickListener(this)
        progressBar = findViewById(R.id.progressBar)
        emptyView = findViewById(R.id.emptyView)
        recyclerView = findViewById(R.id.recyclerView)
        prefs = Prefs(this)

        // Runs only after the progress bar, empty view and list views are looked up, since
        // showRecents toggles them.
        fetchCallLog()

        val adContainer = findViewById<LinearLayout>(R.id.adContainer)
        adContainer.addView(Utility.getBannerView(this))

        actionModeCallback = ActionModeCallback(this, R.menu.menu_abc_calllog)

    }

    /**
     * Positions count filler rows too, because the adapter receives the padded list from
     * addPlaceholders.
     */
    override fun onItemClick(view: View?, position: Int) {
        confirmBlock(position)

    }

    /**
     * Only reveals the footer and the block button. Returning true consumes the long press.
     */
    override fun onItemLongClick(view: View?, position: Int): Boolean {
        footerView?.visibility = View.VISIBLE
        optionsLayout?.visibility = View.VISIBLE
        return true
    }


    /**
     * With a count of 3, the title becomes "Selection (3)" and selectionActive becomes true. A
     * count of 0 keeps the mode open with "Selection (0)". A negative count matches neither branch
     * and only starts the mode if none exists.
     */
    override fun onSelectionChanged(selectedCount: Int) {
        // Start ActionMode if needed
        Log.d("12", "selectItems12: $selectedCount")

        // The mode is started only once and is reused for later count changes.
        if (actionMode == null) {
            actionMode = startActionMode(actionModeCallback)
        }
        if (selectedCount > 0) {
            updateActionTitle(selectedCount)
            this.selectionActive = true
        } else if (selectedCount == 0) {
            updateActionTitle(selectedCount)
            this.selectionActive = false
        }

    }


    /** Update ActionMode title **/
    private fun updateActionTitle(selectedCount: Int) {
        // Does nothing when no action mode is active.
        actionMode?.title = "Selection ($selectedCount)"
    }


    /** Clear all selections **/
    private fun clearSelection() {
        adapter?.clearSelection()
        // Rebuilds the options menu so it reflects the cleared selection.
        invalidateOptionsMenu()
    }

    /**
     * The enrichment below writes name and photoUri straight into the RecentCall objects that
     * showRecents later displays. When the helper returns a null list, showRecents is never
     * reached.
     */
    private fun fetchCallLog() {
        Log.d("TAG", "fetchCallLog: called")
        progressBar?.visibility = View.VISIBLE
        invalidateOptionsMenu()
        context?.let { context ->
            val phoneNumberCursor = context.getMyContactsCursor()?.loadInBackground()
            val recentsHelper = RecentsHelper(context)

            recentsHelper.getRecentCalls { call ->
                Log.d("TAG", "sortRecordingList size1: ${call?.size}")
                call?.let {
                    this@CallLogBlockFragment.context?.let { context ->
                        SimpleContactsHelper(context).getAvailableContacts(false) { simpleContacts ->
                            val phoneContact =
                                MyContactsContentProvider.getSimpleContacts(context, phoneNumberCursor)
                            // Matching compares only each contact's first phone number against the
                            // call number by exact string equality, so differently formatted
                            // numbers do not match.
                            for (callLog in it) {
                                Log.d("TAG", "fetchCallLog:0")
                                var found = false

                                // Check in phoneContact list
                                if (phoneContact.isNotEmpty()) {
                                    // When several contacts share the number, firstOrNull takes
                                    // the first one in list order.
                                    val matchedPhone = phoneContact.firstOrNull {
                                        it.phoneNumbers.firstOrNull() == callLog.phoneNumber
                                    }

                                    if (matchedPhone != null) {
                                        Log.d("TAG", "fetchCallLog: ${matchedPhone.name}")
                                        callLog.name = matchedPhone.name
                                        callLog.photoUri = matchedPhone.photoUri
                                        found = true
                                    }
                                }

                                // If not found, check in simpleContacts list
                                if (!found) {
                                    // Used only when the cursor-based list is empty or has no
                                    // match. A call that matches neither list keeps the name and
                                    // photo it already had.
                                    val matchedSimple = simpleContacts.firstOrNull {
                                        it.phoneNumbers.firstOrNull() == callLog.phoneNumber
                                    }

                                    if (matchedSimple != null) {
                                        Log.d("TAG", "fetchCallLog1: ${matchedSimple.name}")
                                        callLog.name = matchedSimple.name
                                        callLog.photoUri = matchedSimple.photoUri
                                    }
                                }
                            }
                            // The callback may run off the main thread, and showRecents touches
                            // views and the adapter.
                            runOnUiThread {
                                showRecents(call)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A null or empty list shows the empty view and hides the list. Otherwise the count text shows
     * the real call count before padding: 26 calls show ": 26" while the adapter holds 29 rows.
     */
    private fun showRecents(callLog: ArrayList<RecentCall>?) {
        progressBar?.visibility = View.GONE
        Log.d("TAG", "gotRecent: " + callLog?.size)
        if (callLog != null && callLog.size > 0) {
            Log.d("TAG", "gotRecent1: " + callLog.size)
            emptyView?.visibility = View.GONE
            recyclerView?.visibility = View.VISIBLE
            counterLayout?.visibility = View.VISIBLE
            countView?.visibility = View.VISIBLE

            countView?.text = ": ${callLog.size}"

            val objectList = addPlaceholders(callLog)
            // A new adapter replaces any earlier one, dropping its selection.
            adapter = BlockCallLogListAdapter(this, objectList, this)

            recyclerView?.apply {
                val linearLayoutManager = LinearLayoutManager(this@CallLogBlockFragment)
                linearLayoutManager.orientation = RecyclerView.VERTICAL
                layoutManager = linearLayoutManager
                adapter = this@CallLogBlockFragment.adapter

            }

            // Wires the adapter's selection changes back to onSelectionChanged.
            this.adapter?.counterSelection = this

            if (pendingRecheck == true) {
                Log.d("TAG", "gotRecent: " + pendingRecheck)
                pendingRecheck = false
                // Looks up calls for the number of the first adapter row, and refreshes the menu
                // only if at least one is found.
                if (RecentsHelper(this).getCallsByNumber(adapter!!.getCall(0).phoneNumber).size > 0) {
                    invalidateOptionsMenu()
                }
            }
        } else {
            emptyView?.visibility = View.VISIBLE
            recyclerView?.visibility = View.GONE
            counterLayout?.visibility = View.GONE
            countView?.visibility = View.GONE
        }
    }


    /**
     * The name and the space-stripped number are read before the dialog opens. A null name is
     * rendered as "null" in the message by string concatenation. The blocking steps run in
     * onCancel; onConfirm is empty.
     */
    private fun confirmBlock(position: Int) {

        // Requires a non-null adapter and call list, and a position within the padded list.
        val contactName: String? = adapter!!.calls!![position].name
        val contactNumber: String =
            AppUtils.stripSpaces(adapter!!.calls!![position].phoneNumber)
        Utils.showConfirmDialog(this,
            object : Utils.ADialogClicked {
                override fun onConfirm() {
                }

                override fun onCancel(dialog: Dialog?) {
                    val blockRepo = BlockRepository(this@CallLogBlockFragment)
                    val recentCall = adapter?.calls?.get(position)
                    val contact =
                        if (adapter != null && adapter!!.calls != null) {
                            val call = adapter!!.calls!![position]
                            if (call != null && recentCall != null) {
                                // Stores the stripped number captured before the dialog. The toast
                                // below shows the raw phoneNumber.
                                BlockContact(recentCall.name, call.photoUri, contactNumber)
                            } else {
                                null
                            }
                        } else {
                            null
                        }
                    blockRepo.insertContact(contact)
                    Toast.makeText(
                        this@CallLogBlockFragment,
                        adapter!!.calls!![position].phoneNumber + " Blocked",
                        Toast.LENGTH_SHORT
                    ).show()
                    // The flag is set before the service starts, so later blocks skip starting it
                    // again.
                    if (prefs != null && !prefs!!.isAllRunningService) {
                        prefs?.setAllRunningService(true)
                        AppUtils.startCallService(this@CallLogBlockFragment)
                    }
                    // Sent after the insert, so receivers can see the new blocked entry.
                    AppUtils.sendListRefreshBroadcast(this@CallLogBlockFragment)
                    AppUtils.sendRefreshBroadcast(this@CallLogBlockFragment)
                    if (dialog != null) dialog.cancel()

                }

            },
            resources.getString(R.string.want_to_block) + " " + contactName + " ?",
            "",
            resources.getString(R.string.okay_btn),
            resources.getString(R.string.cancel)
        )
    }

    /**
     * Follows the same save, service and broadcast steps as confirmBlock without a dialog, then
     * closes the activity. A null call turns into the text "null" before stripping, and the
     * contact passed on is null.
     */
    fun blockCall(calls: RecentCall?) {

        val contactNumber: String = AppUtils.stripSpaces(calls?.phoneNumber.toString())

        val contact: BlockContact?

        val blockRepo = BlockRepository(this)
        // A contact is built whenever a call is present, even without a name or photo; otherwise
        // null is handed to the repository.
        contact = if (calls != null) {
            BlockContact(calls.name, calls.photoUri, contactNumber)
        } else
            null
        blockRepo.insertContact(contact)

        Toast.makeText(this@CallLogBlockFragment, contactNumber + " Blocked", Toast.LENGTH_SHORT)
            .show()
        if (prefs != null && !prefs!!.isAllRunningService) {
            prefs?.setAllRunningService(true)
            AppUtils.startCallService(this@CallLogBlockFragment)
        }
        AppUtils.sendListRefreshBroadcast(this@CallLogBlockFragment)
        AppUtils.sendRefreshBroadcast(this@CallLogBlockFragment)
        // Ends the activity after every blocked call.
        finish()
    }

    /**
     * Works on a copy, so the list passed in is left unchanged. Fillers are added only when the
     * app is not ad-free and a network is connected; otherwise the copy is returned as is.
     */
    fun addPlaceholders(listRule: ArrayList<RecentCall>): ArrayList<RecentCall> {
        val list = ArrayList<RecentCall>()
        list.clear()
        list.addAll(listRule)
        if (!Slave.isAdFree(context) && engine.app.serviceprovider.Utils.isNetworkConnected(context)) {
            // The loop follows the growing list, and each insert shifts later items. With 26
            // calls, fillers go in at 2, 18 and 27, giving 29 items. The one at 18 sits before
            // original call 17.
            var e = 0
            while (e < list.size) {
                // Index 9 is excluded by e > 9, so fillers go in at 2 and then at 18, 27, 36 and
                // so on. With 3 calls a filler goes in at 2, giving 4 rows. With 2 calls the loop
                // stops before index 2, so no filler is added.
                if (e == 2 || (e % 9 == 0 && e > 9)) {
                    list.add(e, createPlaceholderCall(e))
                }
                e++
            }
        }
        return list
    }

    /**
     * Returns the same zero-and-empty RecentCall, with true as its last argument, for every index.
     */
    private fun createPlaceholderCall(index: Int): RecentCall {
        return RecentCall(0, "", "", "", 0L, 0, 0, ArrayList(), 0, true)
    }


    override fun onBackPressed() {

        super.onBackPressed()
    }

    // --- Block Selected Calls ---
    private fun blockSelected() {

        // A null adapter does nothing. With no selected calls, a toast is shown. Otherwise each
        // position whose flag is set is blocked through blockCall.
        if (adapter != null) {
            if (adapter!!.selectedCalls.size > 0) {
                if (adapter!!.itemCount > 0) {
                    // Walks adapter positions, which include filler rows, and reads selectedFlags
                    // and calls at the same index.
                    for (i in 0 until adapter!!.itemCount) {
                        if (adapter!!.selectedFlags[i]) {
                            blockCall(adapter!!.calls?.get(i))
                        }
                    }
                    // Runs the same once-only service start as the single-block paths, this time
                    // using the stored context.
                    if (prefs != null && !prefs!!.isAllRunningService) {
                        prefs?.setAllRunningService(true)
                        AppUtils.startCallService(context)
                    }
                }
            } else {
                showResourceToast(R.string.nothing_to_block)
            }
        }
    }
}
