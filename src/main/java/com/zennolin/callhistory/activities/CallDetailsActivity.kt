/*
 * Shows one number's call history and the actions for that number: call, message, share, block or
 * unblock, caller search, and deleting selected log rows. initData reads the call list from the
 * launching intent and appends any matching blocked entries kept in Prefs. It sorts the list
 * newest first, stores it back in Prefs, splits it by call type and hands it to
 * CallHistoryAdapter. The sort popup then swaps the adapter between the full list and the type
 * lists, using sortButton.tag to remember which filter is active. A long press starts action mode,
 * and the delete dialog passes the checked rows to DeleteAsyncTask. Block state comes from a
 * BlockRepository observer and is kept in isBlocked, currentBlockContact and the block/unblock
 * icons.
 */
package com.zennolin.callhistory.activities

import android.annotation.SuppressLint
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.AsyncTask
import android.provider.ContactsContract
import android.text.Html
import android.util.Log
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zennolin.callhistory.R
import com.zennolin.callhistory.adapter.CallHistoryAdapter
import com.zennolin.callhistory.extensions.startCall
import com.zennolin.callhistory.listener.RecyclerViewClickListener
import com.zennolin.callhistory.models.BlockContact
import com.zennolin.callhistory.models.RecentCall
import com.zennolin.callhistory.repository.BlockRepository
import com.zennolin.callhistory.utils.AppUtils
import com.zennolin.callhistory.utils.CircleImageView
import com.zennolin.callhistory.utils.Prefs
import com.bumptech.glide.Glide
import com.calldorado.Calldorado
import com.calldorado.search.manual_search.CDOPhoneNumber
import com.calldorado.search.manual_search.CDOSearchProcessListener
import com.q4u.autodelete.utils.Utils
import com.simplemobiletools.commons.extensions.f
import engine.app.analytics.logAnalyticsEvent
import engine.app.openads.AppOpenAdsHandler
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Collections

@SuppressLint("NotifyDataSetChanged")
class CallDetailsActivity : BaseActivity(), View.OnClickListener,
    CallHistoryAdapter.CounterSelection, RecyclerViewClickListener {

    private var backButton: ImageView? = null

    // true while the number is not blocked yet, so the block button offers blocking
    private var isBlocked = false
    private var dateView: TextView? = null
    private var durationView: TextView? = null
    private lateinit var contactImageView: CircleImageView
    /**
     * Public and lateinit; it is assigned in initData, and onSelectAllClicked reads its checked
     * state to select or clear every adapter row.
     */
    lateinit var allCheckbox: CheckBox
    private var recyclerView: RecyclerView? = null

    /**
     * Holds the action mode.
     */
    private var actionMode: ActionMode? = null

    /**
     * Holds the action mode callback.
     */
    private var actionModeCallback: ActionModeCallback? = null
    private var sortButton: AppCompatButton? = null
    private var callTypeIcon: ImageView? = null
    private var shareImageView: ImageView? = null
    private var rootLayout: RelativeLayout? = null

    private val increasingOrder = "INCREASING_ORDER"
    private val decreasingOrder = "DECREASING_ORDER"

    /**
     * Formats the newest call's startTS for dateView in the pattern shown, for example day, short
     * month, then hour and minute.
     */
    private val dateFormat = SimpleDateFormat("dd MMM , HH:mm aa")

    private val requestCode = 101

    private var searchTextView: TextView? = null
    private var contactPhoneNumber: String = ""
    private var contactName: String = ""

    private var blockIcon: ImageView? = null
    private var unblockIcon: ImageView? = null
    private lateinit var blockTextView: TextView
    private var deleteImageView: ImageView? = null
    private var callCountText: TextView? = null
    private var prefs: Prefs? = null
    private var contactPhotoUri: String = ""

    private lateinit var blockRepository: BlockRepository
    /**
     * Set by the block observers to the matching stored entry; unblockContact passes it to the
     * repository and skips the repository call while it is null.
     */
    private var currentBlockContact: BlockContact? = null

    private var contactId: String? = null
    /**
     * Public so SaveContactDialogListener can read it; taken from the first intent entry before
     * the list is sorted.
     */
    var contactNumber: String? = null
    var contactDisplayName: String? = null


    /**
     * Bridges platform action mode back to the activity; it holds a strong reference to the
     * activity and is created at the end of initData.
     */
    private class ActionModeCallback(
        private val activity: CallDetailsActivity,
        private val menuResId: Int
    ) : ActionMode.Callback {

        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            mode.menuInflater.inflate(menuResId, menu)
            // Hides the overflow item of the inflated menu, so the action bar shows only the
            // remaining items.
            menu.findItem(R.id.action_more).setVisible(false)
            return true
        }

        /**
         * Leaving action mode goes through onBackPressed, which clears the adapter selection and
         * restores ll5 and ll2, then resets the count to zero and finishes the stored mode.
         */
        override fun onDestroyActionMode(mode: ActionMode) {
            activity.onBackPressed()
            activity.updateSelectionCount(0)
            activity.getActionMode()?.finish()
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu) = false
        override fun onActionItemClicked(mode: ActionMode, item: MenuItem) = false
    }

    override fun initViews() {
        setContentView(R.layout.activity_call_details)
    }

    /**
     * Must run before any click handler, because it creates the adapter, prefs, blockRepository
     * and actionModeCallback that those handlers dereference.
     */
    override fun initData() {
        val toolbar = findViewById<Toolbar>(R.id.mToolbar)
        this.setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        prefs = Prefs(this).apply {
            // State 100 makes the sort popup open with the ascending box ticked; the popup stores
            // 99 after a decreasing sort.
            setState(100)
        }
        backButton = findViewById<ImageView>(R.id.back)
        backButton?.setOnClickListener { onBackButtonClick(it) }
        sortButton = findViewById(R.id.btn_sort_menu)
        sortButton?.setOnClickListener(this)
        selectionCountView = findViewById(R.id.tv_selection_count)
        searchTextView = findViewById(R.id.contact_phone_btn)
        blockIcon = findViewById(R.id.iv_call_log_block)
        unblockIcon = findViewById(R.id.iv_call_log_unblock)
        dateView = findViewById(R.id.tv_call_log_date)
        durationView = findViewById(R.id.tv_call_log_duration)
        contactImageView = findViewById(R.id.imageView)
        allCheckbox = findViewById(R.id.allCheckbox)
        deleteImageView = findViewById(R.id.delete_img_view)
        deleteImageView?.setOnClickListener(this)
        callCountText = findViewById(R.id.call_count_text)
        rootLayout = findViewById(R.id.rl_root)


        // The extra must hold at least one RecentCall, because index 0 is read directly from here
        // on.
        val callLogList =
            this.intent.getSerializableExtra("CONTACT_PHOTO_LIST") as ArrayList<RecentCall>
        // The count shown is the list size before blocked entries are appended below, so it counts
        // only the calls passed in the intent.
        callCountText?.text = Html.fromHtml(
            resources.getString(R.string.calls_history) + " : <font color=\"#0D97F5\">" + callLogList.size + "  calls" + "</font>"
        )
        contactNumber = callLogList[0].phoneNumber
        contactDisplayName = callLogList[0].name
        contactId = callLogList[0].id.toString()

        val blockedList = prefs?.blockCallList

        println("hi my block list is hereee aaa  ${callLogList.size}")
        if (null != blockedList && blockedList.size > 0) {
            for (blocked in blockedList) {
                if (blocked.phoneNumber == callLogList[0].phoneNumber) {
                    // Blocked entries with exactly the same phoneNumber become extra rows in the
                    // history list.
                    callLogList.add(blocked)
                }
            }
        }
        println("hi my block list is hereee bbb  ${callLogList.size}")
        // Sorts newest first: with startTS values 100, 300 and 200 the order becomes 300, 200,
        // 100. After this, index 0 is the latest call, which supplies the photo fallback, type
        // icon, date and duration.
        Collections.sort(callLogList) { o1, o2 ->
            o2!!.startTS.compareTo(o1!!.startTS)
        }

        contactPhotoUri = this.intent.getStringExtra("CONTACT_PHOTO_URI").orEmpty()
        if (contactPhotoUri.isNotEmpty() && contactPhotoUri != "") {
            Glide.with(this).load(contactPhotoUri).into(contactImageView)
        } else {
            // The name-based loader is used only for a named entry whose number does not start
            // with "+"; every other case gets the default drawable.
            if (callLogList[0].name.isNotEmpty() && !callLogList[0].phoneNumber.startsWith("+")) {
                val photo = callLogList[0].photoUri
                AppUtils.loadImage(this, photo, contactImageView, callLogList[0].name)
            } else {
                Glide.with(this).load(R.drawable.ic_default_contact)
                    .into(contactImageView)
            }
        }

        shareImageView = findViewById(R.id.share_img_view)
        shareImageView?.setOnClickListener(this)
        callTypeIcon = findViewById(R.id.iv_call_type)
        // Picks the icon from the newest call's type; any value other than 1, 2 or 3 leaves the
        // icon unchanged.
        val type = callLogList[0].type
        if (type == 1) {
            Glide.with(this).load(R.drawable.ic_call_quality_incoming)
                .into(callTypeIcon!!)
        } else if (type == 2) {
            Glide.with(this).load(R.drawable.ic_call_quality_upward)
                .into(callTypeIcon!!)
        } else if (type == 3) {
            Glide.with(this).load(R.drawable.ic_call_quality_faild_call)
                .into(callTypeIcon!!)
        }
        contactPhoneNumber = AppUtils.stripSpaces(callLogList[0].phoneNumber)
        contactName = callLogList[0].name
        searchTextView?.setOnClickListener { onSearchButtonClick(it) }
        blockTextView = findViewById(R.id.tvBlock)
        findViewById<TextView>(R.id.contact_name).text = contactName
        // The phone line is hidden when a name exists or the name equals the number. For example,
        // name "" and number "123" keeps it visible and shows "123".
        if (contactName.isNotEmpty()) {
            findViewById<TextView>(R.id.contact_phone).visibility = View.GONE
        }
        if (callLogList[0].name == callLogList[0].phoneNumber) {
            findViewById<TextView>(R.id.contact_phone).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.contact_phone).text = contactPhoneNumber
        }

        dateView?.text = dateFormat.format(callLogList[0].startTS).toString()
        durationView?.text = callLogList[0].duration.f() + "s"
        recyclerView = findViewById<RecyclerView?>(R.id.recyclerview14)

        allCallHistory = callLogList

        // Prefs keeps the merged, sorted list. The "all" filter and the "all" sort branches read
        // it back instead of using allCallHistory directly.
        prefs?.setList(callLogList)
        // Must run before the sort popup is used, since the type filters show these lists.
        splitCallsByType(allCallHistory!!)
        setupCallList(allCallHistory!!)

        findViewById<LinearLayout>(R.id.ll1).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll2).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll3).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll4).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll5).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.tv_call_log_delete).setOnClickListener(this)

        blockRepository = BlockRepository(this)

        contactPhoneNumber = AppUtils.stripSpaces(contactPhoneNumber)
        // Numbers starting with "+" are watched by exact number. All others watch the whole block
        // list and are matched by suffix in onBlockListChanged.
        if (contactPhoneNumber.startsWith("+")) {
            blockRepository.observeContactsByNumber(contactPhoneNumber)!!
                .observe(this, Observer { onSingleBlockChanged(it) })
        } else {
            blockRepository
                .observeAllContacts()
                ?.observe(this, Observer { onBlockListChanged(it) })
        }

        allCheckbox.setOnClickListener { v -> onSelectAllClicked(v) }

        findViewById<LinearLayout>(R.id.hide_ad_lay).addView(adView)
        hideAds()
        logAnalyticsEvent(this, "FIREBASE_CALL_DETAILS_PAGE")
        // Must be set before the first long press, because onItemLongClick passes it to
        // startActionMode.
        actionModeCallback = ActionModeCallback(this, R.menu.menu_history_actionmode)
    }

    private fun onSearchButtonClick(view: View) {
        showProgress()
        searchCallerInfo(contactPhoneNumber)
    }

    /**
     * Both f and v0 hide the progress shown by onSearchButtonClick. v0 also shows a dialog, but
     * only for the per-minute limit error code (compared ignoring case) and only while the
     * activity is not finishing.
     */
    private fun searchCallerInfo(phoneNumber: String) {
        Calldorado.k(
            this,
            CDOPhoneNumber(phoneNumber),
            object : CDOSearchProcessListener {
                override fun f(b: Boolean) {
                    hideProgress()
                    Log.d("LocationFragment", "Test onSearchSent onSearchSuccess......")
                }

                override fun v0(errorCode: String) {
                    if (errorCode.equals("ERROR_SEARCH_LIMIT_PER_MINUTE_REACHED", true) && !isFinishing) {
                        val builder = AlertDialog.Builder(this@CallDetailsActivity, R.style.MyDialogStyle)
                        builder.setMessage(resources.getString(R.string.you_cant_search_more))
                        builder.setPositiveButton(
                            "Dismiss"
                        ) { dialog, _ -> dialog.cancel() }
                        val alertDialog = builder.create()
                        alertDialog.show()
                    }
                    hideProgress()
                }

                override fun G(s: String) {

                }

                override fun H() {
                    Log.d("LocationFragment", "Test onSearchSent..")
                }
            })
    }

    /**
     * Expects a non-null list. Any entry means the number is blocked, and the first entry becomes
     * currentBlockContact for a later unblock.
     */
    private fun onSingleBlockChanged(list: List<BlockContact?>?) {
        val blocked = !list!!.isEmpty()
        if (blocked) {
            currentBlockContact = list[0]
            isBlocked = false
            blockTextView.text = resources.getString(R.string.yes_unblock)
            blockIcon?.visibility = View.GONE
            unblockIcon?.visibility = View.VISIBLE
        } else {
            isBlocked = true
            blockTextView.text = resources.getString(R.string.block)
            blockIcon?.visibility = View.VISIBLE
            unblockIcon?.visibility = View.GONE
        }
    }

    /**
     * Marks the number blocked on the first entry whose number ends with contactPhoneNumber, so a
     * local "12345" matches a stored "+9112345". With no match, an empty number, or a null or
     * empty list, the state ends as not blocked.
     */
    private fun onBlockListChanged(list: List<BlockContact?>?) {
        if (list != null && !list.isEmpty()) {
            for (i in list.indices) {
                val isBlocked =
                    contactPhoneNumber.isNotEmpty() && list[i]?.number?.endsWith(contactPhoneNumber) == true

                if (isBlocked) {
                    currentBlockContact = list[i]
                    this.isBlocked = false
                    blockTextView.text = resources.getString(R.string.yes_unblock)
                    blockIcon?.visibility = View.GONE
                    unblockIcon?.visibility = View.VISIBLE
                    break
                } else {
                    // A non-matching entry resets the state to not blocked, but a later match
                    // overwrites it and stops the loop. For the entries "+111" and "+9112345" with
                    // number "12345", the first pass resets and the second pass marks blocked.
                    this.isBlocked = true
                    blockTextView.text = resources.getString(R.string.block)
                    blockIcon?.visibility = View.VISIBLE
                    unblockIcon?.visibility = View.GONE
                }
            }
        } else {
            this.isBlocked = true
            blockTextView.text = resources.getString(R.string.block)
            blockIcon?.visibility = View.VISIBLE
            unblockIcon?.visibility = View.GONE
        }
    }

    private fun onBackButtonClick(view: View) {
        onBackPressed()
    }

    @SuppressLint("Range")
    fun deleteContactByName(ctx: Context, phoneNumber: String?, displayName: String?): Boolean {
        Log.d("TAG", "deleteContact: $phoneNumber,$displayName")
        var lookupKey = ""
        val lookup = ContactsContract.Contacts.CONTENT_LOOKUP_URI
        val uri = Uri.withAppendedPath(
            ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
            Uri.encode(phoneNumber)
        )
        val cur: Cursor? = ctx.contentResolver.query(uri, null, null, null, null)
        try {
            if (cur != null && cur.moveToFirst()) {
                do {
                    val dName =
                        cur.getString(cur.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME))
                    if (dName.equals(displayName)) {
                        lookupKey =
                            cur.getString(cur.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY))
                        val contactDelUri = Uri.withAppendedPath(lookup, lookupKey)
                        ctx.contentResolver.delete(contactDelUri, null, null)
                        return true
                    }
                } while (cur.moveToNext())
            }
        } catch (e: Exception) {
            val stack = e.stackTrace
            println(stack)
        } finally {
            cur?.close()
        }
        return false
    }


    /**
     * Writes the same count into both the on-screen selection label and, if action mode is active,
     * its title.
     */
    private fun updateSelectionCount(count: Int) {
        selectionCountView?.text =
            resources.getString(R.string.selected) + "(" + count + ")"
        if (actionMode != null) {
            actionMode!!.title = "Selection" + " (" + count + ")"
        }
    }

    private fun onSelectAllClicked(view: View) {
        // Needs the adapter created by setupCallList; select-all and deselect-all are driven only
        // by the box's new checked state.
        if (allCheckbox.isChecked) adapter!!.selectAll() else adapter!!.deselectAll()
    }

    /**
     * Walks checkedStates by index alongside adapter.calls, so both must be the same length. With
     * no checked rows nothing is shared.
     */
    private fun shareSelectedCalls() {
        if (adapter != null) {
            if (adapter!!.itemCount > 0) {
                val columnCount = adapter!!.itemCount
                val selectedCalls = ArrayList<RecentCall>()
                for (i in 0 until columnCount) {
                    if (adapter!!.checkedStates[i]) {
                        selectedCalls.add(adapter!!.calls!![i])
                    }
                }
                if (selectedCalls.isNotEmpty()) AppUtils.shareRecentCalls(this, selectedCalls)
            }
        }
    }

    private var adapter: CallHistoryAdapter? = null

    private var missedCalls: ArrayList<RecentCall>? = ArrayList()
    private var incomingCalls: ArrayList<RecentCall>? = ArrayList()
    private var outgoingCalls: ArrayList<RecentCall>? = ArrayList()
    private var allCallHistory: ArrayList<RecentCall>? = ArrayList()


    /**
     * Builds a fresh adapter each time and registers this activity as both its click listener and
     * its counter-selection listener.
     */
    private fun setupCallList(list: ArrayList<RecentCall>) {
        Log.d("TAG", "fetchCallLogList: " + list.size)
        recyclerView?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = CallHistoryAdapter(this, list, this)
        recyclerView?.adapter = adapter
        adapter?.notifyDataSetChanged()
        adapter?.setCounterSelection(this)
    }

    /**
     * Sorts the given list in place, which reorders the same list object held by the caller's
     * field, then shows it. Any orderType other than increasingOrder uses the decreasing
     * comparator. The list must be non-null, because updateCalls receives list!!.
     */
    private fun sortAndShowCalls(orderType: String, list: ArrayList<RecentCall>?) {
        if (orderType == increasingOrder) {
            list?.sortWith(Comparator { call1, call2 ->
                compareIncreasingDate(
                    call1,
                    call2
                )
            })
            adapter?.updateCalls(list!!)
        } else {
            list?.sortWith(Comparator { call1, call2 ->
                compareDecreasingDate(
                    call1,
                    call2
                )
            })
            adapter?.updateCalls(list!!)
        }

    }

    /**
     * Puts the larger startTS first: for 100 and 200 it returns a positive value, so 200 comes
     * first (newest first).
     */
    private fun compareIncreasingDate(call1: RecentCall?, call2: RecentCall?): Int {
        return call2!!.startTS.compareTo(call1!!.startTS)
    }

    /**
     * Puts the smaller startTS first: for 100 and 200 it returns a negative value, so 100 comes
     * first (oldest first).
     */
    private fun compareDecreasingDate(call1: RecentCall?, call2: RecentCall?): Int {
        return call1!!.startTS.compareTo(call2!!.startTS)
    }

    /**
     * Clears and refills the three type lists. Each call lands in at most one list, and calls of
     * any other type land in none.
     */
    private fun splitCallsByType(allCallHistory: ArrayList<RecentCall>) {
        incomingCalls?.clear()
        outgoingCalls?.clear()
        missedCalls?.clear()
        for (i in allCallHistory.indices) {
            if (allCallHistory[i].type == android.provider.CallLog.Calls.INCOMING_TYPE) {
                incomingCalls?.add(allCallHistory[i])
            }
            if (allCallHistory[i].type == android.provider.CallLog.Calls.OUTGOING_TYPE) {
                outgoingCalls?.add(allCallHistory[i])
            }
            if (allCallHistory[i].type == android.provider.CallLog.Calls.MISSED_TYPE) {
                missedCalls?.add(allCallHistory[i])
            }
        }
    }

    /**
     * Filter 0 shows the list stored in Prefs, and 1 to 3 show the type lists filled by
     * splitCallsByType. Any other value leaves the adapter unchanged.
     */
    private fun showCallsByFilter(filterType: Int) {
        when (filterType) {
            0 -> {
                Log.d("TAG", "sortRecordingList: ${prefs?.list}")
                prefs?.list?.let { adapter?.updateCalls(it) }
            }

            1 -> {
                adapter?.updateCalls(incomingCalls!!)

            }

            2 -> {
                adapter?.updateCalls(outgoingCalls!!)

            }

            3 -> {
                adapter?.updateCalls(missedCalls!!)

            }

            else -> {

            }
        }
    }

    /**
     * Does nothing but toast unless the adapter is in selection mode. The dialog's checkbox
     * becomes DeleteAsyncTask's deleteAll flag, and Cancel also ends action mode.
     */
    private fun showDeleteDialog() {
        logAnalyticsEvent(this, "FIREBASE_CALL_DETAILS_DELETE")
        if (adapter!!.isSelectionMode()) {
            val alertDialog = Dialog(this, R.style.MyDialogTheme)
            if (alertDialog.window != null) {
                alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            alertDialog.setContentView(R.layout.delete_dialog)
            alertDialog.findViewById<LinearLayout>(R.id.adsLayout).addView(dialogAdView)
            val checkBox = alertDialog.findViewById<View>(R.id.checkBox) as CheckBox
            val deleteTitleView = alertDialog.findViewById<TextView>(R.id.tv_subTitle)
            deleteTitleView.text = resources.getString(R.string.delete_call_log_q)
            val cancelBtn = alertDialog.findViewById<View>(R.id.btn_dialog_cancel)
            cancelBtn.setOnClickListener { v: View? ->
                if (actionMode != null) {
                    actionMode!!.finish()
                }
                alertDialog.cancel()
            }
            val deleteBtn = alertDialog.findViewById<Button>(R.id.btn_dialog_delete)
            // The label carries the count only when rows are selected; with zero selected,
            // pressing Delete just toasts and closes.
            if ((adapter!!.isSelectionMode() && 0 < adapter!!.selectedIndexes.size)) {
                deleteBtn.text = "Delete" + "(" + adapter?.selectedIndexes?.size + ")"
            }
            deleteBtn.setOnClickListener { v: View? ->
                if (adapter!!.selectedIndexes.size > 0) {
                    DeleteAsyncTask(
                        this@CallDetailsActivity,
                        checkBox.isChecked
                    ).execute()
                } else {
                    Toast.makeText(
                        this,
                        getString(R.string.no_calllog_selected),
                        Toast.LENGTH_SHORT
                    ).show()
                }
                alertDialog.cancel()
            }


            alertDialog.show()
        } else {
            Toast.makeText(this, getString(R.string.no_calllog_selected), Toast.LENGTH_SHORT)
                .show()
        }
    }

    companion object {
        /**
         * Holds the activity weakly, shows a progress dialog, deletes call-log rows in the
         * background, and then leaves the screen.
         */
        class DeleteAsyncTask(
            callDetailsActivity: CallDetailsActivity,
            private var deleteAll: Boolean
        ) :
            AsyncTask<Void, Void, Boolean>() {
            private val activityRef: WeakReference<CallDetailsActivity> =
                WeakReference(callDetailsActivity)
            private var progressDialog: ProgressDialog? = null

            override fun onPreExecute() {
                super.onPreExecute()
                if (activityRef.get() != null) {
                    try {
                        progressDialog = ProgressDialog.show(
                            activityRef.get()!!,
                            null,
                            activityRef.get()!!.getString(R.string.please_wait)
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            /**
             * Returns false without deleting when there is no adapter or it has no rows. For each
             * checked row, deleteAll calls the by-number delete for contactPhoneNumber; otherwise
             * it calls the by-number-and-time delete with that row's startTS.
             */
            override fun doInBackground(vararg params: Void): Boolean {
                if (activityRef.get()!!.adapter != null &&
                    activityRef.get()!!.adapter!!.itemCount > 0
                ) {
                    val columnCount = activityRef.get()!!.adapter!!.itemCount
                    for (i in 0 until columnCount) {
                        if (activityRef.get()!!.adapter!!.checkedStates[i]) {
                            Log.d("TAG", "doInBackground123: ${activityRef.get()!!.contactPhoneNumber},${activityRef.get()!!.adapter!!.calls!![i].startTS}")
                            if (deleteAll) {
                                AppUtils.deleteCallLogsByNumber(
                                    activityRef.get()!!,
                                    activityRef.get()!!.contactPhoneNumber
                                )
                            } else {
                                AppUtils.deleteCallLogByNumberAndTime(
                                    activityRef.get()!!,
                                    activityRef.get()!!.contactPhoneNumber,
                                    activityRef.get()!!.adapter!!.calls!![i].startTS.toString()
                                )
                            }
                        }
                    }
                    return true
                }
                return false
            }

            /**
             * Runs for both results. It dismisses progress, then passes the number, 0 and
             * deleteAll to SuccessfullyDeletedCall.launch, toasts, broadcasts a list refresh, and
             * finishes this activity.
             */
            override fun onPostExecute(aBoolean: Boolean?) {
                super.onPostExecute(aBoolean)
                if (progressDialog != null) {
                    try {
                        progressDialog!!.dismiss()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                SuccessfullyDeletedCall.launch(
                    activityRef.get()!!,
                    activityRef.get()!!.contactPhoneNumber,
                    0,
                    deleteAll
                )
                Toast.makeText(
                    activityRef.get(),
                    activityRef.get()!!.contactName + " " + activityRef.get()!!.getString(R.string.deleted_successfully),
                    Toast.LENGTH_SHORT
                ).show()
                AppUtils.sendListRefreshBroadcast(activityRef.get()!!)
                activityRef.get()!!.finish()

            }
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btn_sort_menu -> {
                showSortPopup(v)
            }

            // Each outbound action (share, call, SMS, WhatsApp) first sets
            // AppOpenAdsHandler.showAppOpenAd to false. When the name equals the number, the share
            // uses the label "Contact Number" instead.
            R.id.ll1 -> {
                AppOpenAdsHandler.showAppOpenAd = false
                logAnalyticsEvent(this, "FIREBASE_CALL_DETAILS_SHARE")
                if (contactName != contactPhoneNumber) AppUtils.shareContact(
                    this,
                    contactName,
                    contactPhoneNumber
                ) else AppUtils.shareContact(this, "Contact Number", contactPhoneNumber)
            }

            R.id.ll5 -> toggleBlockState()

            R.id.ll2 -> {
                AppOpenAdsHandler.showAppOpenAd = false
                logAnalyticsEvent(this, "FIREBASE_CALL_DETAILS_CALL")
                startCall(contactPhoneNumber)
            }

            R.id.ll3 -> {
                AppOpenAdsHandler.showAppOpenAd = false
                logAnalyticsEvent(this, "FIREBASE_CALL_DETAILS_MESSAGE")
                AppUtils.sendSms(this, contactPhoneNumber, "")
            }

            R.id.ll4 -> {
                AppOpenAdsHandler.showAppOpenAd = false
                logAnalyticsEvent(this, "FIREBASE_CALL_DETAILS_WHATSAPP")
                AppUtils.shareToWhatsApp(this, contactPhoneNumber)
            }

            R.id.tv_call_log_delete -> showDeleteDialog()

            R.id.delete_img_view -> {
                showDeleteDialog()
            }

            R.id.share_img_view -> {
                shareSelectedCalls()
            }

        }
    }


    /****
     * Block Contact
     */
    private fun toggleBlockState() {
        // isBlocked false means the number is currently blocked, so a click unblocks; true means
        // it is not blocked, so a click blocks.
        if (!isBlocked) {
            logAnalyticsEvent(this, "FIREBASE_CALL_DETAILS_UNBLOCK")
            unblockContact()
        } else {
            logAnalyticsEvent(this, "FIREBASE_CALL_DETAILS_BLOCK")
            blockContact()
        }
    }

    private fun blockContact() {
        // A "+" number is stored as shown after confirmation. The blocking runs in onCancel,
        // onConfirm does nothing, and the call service is started only the first time
        // isAllRunningService is false.
        if (contactPhoneNumber.startsWith("+")) {
            Utils.showConfirmDialog(
                this,
                object : Utils.ADialogClicked {
                    override fun onCancel(dialog: Dialog?) {
                        isBlocked = false
                        blockTextView.text = resources.getString(R.string.yes_unblock)
                        blockIcon?.visibility = View.GONE
                        unblockIcon?.visibility = View.VISIBLE
                        blockRepository.insertContact(
                            BlockContact(
                                contactName, contactPhotoUri,
                                contactPhoneNumber
                            )
                        )
                        AppUtils.sendListRefreshBroadcast(this@CallDetailsActivity)
                        AppUtils.sendRefreshBroadcast(this@CallDetailsActivity)
                        if (prefs != null) {
                            if (!prefs!!.isAllRunningService) {
                                prefs!!.isAllRunningService = true
                                AppUtils.startCallService(this@CallDetailsActivity)
                            }
                        }
                        Toast.makeText(
                            this@CallDetailsActivity,
                            contactName + " " + getString(R.string.blocked),
                            Toast.LENGTH_SHORT
                        ).show()
                        dialog?.cancel()
                    }

                    override fun onConfirm() {
                    }
                },
                resources.getString(R.string.block_title) + " " + contactName + " ?", "",
                resources.getString(R.string.block), resources.getString(R.string.cancel)
            )
        } else {
            // Other numbers go through an input dialog prefilled with contactPhoneNumber. The
            // submitted, space-stripped number is what gets stored, and the all-contacts observer
            // then re-checks the state by suffix.
            Utils.showNumberInputDialog(
                this,
                object : Utils.ADialogClickedNo {
                    override fun onCancel(dialog: Dialog?) {
                        hideKeyboardFromFocus()
                        dialog?.cancel()
                    }

                    override fun onNumberSubmitted(dialog: Dialog?, mobileNo: String) {
                        isBlocked = false
                        blockTextView.text = resources.getString(R.string.yes_unblock)
                        blockIcon?.visibility = View.GONE
                        unblockIcon?.visibility = View.VISIBLE
                        val contactNumber = AppUtils.stripSpaces(mobileNo)
                        blockRepository.insertContact(
                            BlockContact(
                                contactName, contactPhotoUri,
                                contactNumber
                            )
                        )
                        AppUtils.sendListRefreshBroadcast(this@CallDetailsActivity)
                        AppUtils.sendRefreshBroadcast(this@CallDetailsActivity)

                        Toast.makeText(
                            this@CallDetailsActivity,
                            contactName + " " + getString(R.string.blocked),
                            Toast.LENGTH_SHORT
                        ).show()
                        hideKeyboardFromFocus()
                        dialog?.cancel()
                    }
                },
                resources.getString(R.string.block_title) + " " + contactName + " ?",
                contactPhoneNumber,
                resources.getString(R.string.block), resources.getString(R.string.cancel)
            )
        }
    }

    /**
     * The unblock runs in onCancel. It flips the UI to not blocked even when currentBlockContact
     * is null, in which case the repository is not called.
     */
    private fun unblockContact() {
        Utils.showConfirmDialog(
            this,
            object : Utils.ADialogClicked {
                override fun onCancel(dialog: Dialog?) {
                    isBlocked = true
                    blockTextView.text = resources.getString(R.string.block)
                    blockIcon?.visibility = View.VISIBLE
                    unblockIcon?.visibility = View.GONE
                    if (currentBlockContact != null) {
                        blockRepository.updateContactAsync(currentBlockContact!!)
                    }
                    AppUtils.sendListRefreshBroadcast(this@CallDetailsActivity)
                    AppUtils.sendRefreshBroadcast(this@CallDetailsActivity)
                    dialog?.cancel()
                }

                override fun onConfirm() {
                }
            }, resources.getString(R.string.unblock_title) + " " + contactName + " ?",
            resources.getString(R.string.unblock_msg), resources.getString(R.string.yes_unblock),
            resources.getString(R.string.cancel)
        )
    }

    private var selectionCountView: TextView? = null
    protected fun getActionMode(): ActionMode? {
        return actionMode
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // For request code 1005, the block toggle is retried only if isDefaultDialer() now returns
        // true.
        if (requestCode == 1005) {

            if (isDefaultDialer()) {
                toggleBlockState()
            }
        }

    }

    /**
     * In selection mode, back restores the ll5 and ll2 buttons that onItemLongClick hid and clears
     * the selection instead of leaving the screen.
     */
    override fun onBackPressed() {
        if (adapter?.isSelectionMode() == true) {
            findViewById<LinearLayout>(R.id.ll5).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll2).visibility = View.VISIBLE
            adapter?.clearSelection()
        } else {
            super.onBackPressed()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        hideKeyboardFromFocus()
    }

    override fun onCountChanged(count: Int) {
        updateSelectionCount(count)
    }

    override fun onItemClick(view: View?, position: Int) {

    }

    /**
     * Enters action mode with a count of 1 and hides the block (ll5) and call (ll2) buttons until
     * onBackPressed restores them.
     */
    override fun onItemLongClick(view: View?, position: Int): Boolean {
        actionMode = this.startActionMode(actionModeCallback)
        updateSelectionCount(1)
        findViewById<LinearLayout>(R.id.ll5).visibility = View.INVISIBLE
        findViewById<LinearLayout>(R.id.ll2).visibility = View.INVISIBLE
        return true
    }

    /**
     * sortButton.tag holds the active filter: 1, 2 or 3 for the type lists, and 0 or unset for the
     * full list. Sort clicks re-sort the list of that filter, and filter clicks switch lists and
     * reset the stored state to 100 without re-sorting.
     */
    private fun showSortPopup(view: View) {
        // Inflate popup menu layout
        val popupWindow = PopupWindow(this)
        val popupView = LayoutInflater.from(this).inflate(R.layout.popup_sort, null)

        // Set the width of the popup window to cover the whole screen
        popupWindow.width = ViewGroup.LayoutParams.MATCH_PARENT
        popupWindow.height = ViewGroup.LayoutParams.MATCH_PARENT

        popupWindow.setBackgroundDrawable(null)

        // Set content view
        popupWindow.contentView = popupView

        // Set focusable to allow dismissing when touching outside
        popupWindow.isOutsideTouchable = true
        popupWindow.isFocusable = true

        popupWindow.showAsDropDown(view)

        // handle close button click event
        val closeButton = popupView.findViewById<View>(R.id.close_button)
        closeButton.setOnClickListener { // dismiss the popup window
            popupWindow.dismiss()
        }
        val incomingLayout = popupView.findViewById<RelativeLayout>(R.id.incoming_layout)
        val outgoingLayout = popupView.findViewById<RelativeLayout>(R.id.outgoing_layout)
        val missedLayout = popupView.findViewById<RelativeLayout>(R.id.missed_layout)
        val allLayout = popupView.findViewById<RelativeLayout>(R.id.all_layout)
        val ascendingLayout = popupView.findViewById<RelativeLayout>(R.id.ascending_layout)
        val decreasingLayout = popupView.findViewById<RelativeLayout>(R.id.decreasing_layout)

        val incomingLayoutTick = popupView.findViewById<CheckBox>(R.id.incoming_checkbox)
        val outgoingLayoutTick = popupView.findViewById<CheckBox>(R.id.outgoing_checkbox)
        val missedLayoutTick = popupView.findViewById<CheckBox>(R.id.missed_checkbox)
        val allLayoutTick = popupView.findViewById<CheckBox>(R.id.all_checkbox)
        val dateMenu = popupView.findViewById<TextView>(R.id.chronological_date_menu)
        val ascendingLayoutTick = popupView.findViewById<CheckBox>(R.id.ascending_checkbox)
        val decreaseLayoutTick = popupView.findViewById<CheckBox>(R.id.decreasing_checkbox)

        // for state
        if (prefs?.state == 100) {
            ascendingLayoutTick.isChecked = true
        } else {
            decreaseLayoutTick.isChecked = true
        }
        // handle click on ascending layout
        ascendingLayout.setOnClickListener {
            val i = sortButton?.tag
            if (i == 1) {
                incomingLayoutTick.isChecked = true
                Log.d("TAG", "openCallSortingPopUp: ${incomingCalls?.size}")
                sortAndShowCalls(increasingOrder, incomingCalls)
                prefs?.setState(100)
                popupWindow.dismiss()
            } else if (i == 2) {
                outgoingLayoutTick.isChecked = true
                sortAndShowCalls(increasingOrder, outgoingCalls)
                prefs?.setState(100)
                popupWindow.dismiss()
            } else if (i == 3) {
                missedLayoutTick.isChecked = true
                sortAndShowCalls(increasingOrder, missedCalls)
                prefs?.setState(100)
                popupWindow.dismiss()
            } else {
                allLayoutTick?.isChecked = true
                // The full-list branch reloads the Prefs list into allCallHistory before sorting
                // it in place.
                allCallHistory = prefs?.list
                sortAndShowCalls(increasingOrder, allCallHistory)
                prefs?.setState(100)
                popupWindow.dismiss()
            }
        }
        // handle click on decreasing layout
        decreasingLayout.setOnClickListener {
            val i = sortButton?.tag
            if (i == 1) {
                incomingLayoutTick.isChecked = true
                sortAndShowCalls(decreasingOrder, incomingCalls)
                prefs?.setState(99)
                popupWindow.dismiss()
            } else if (i == 2) {
                outgoingLayoutTick.isChecked = true
                sortAndShowCalls(decreasingOrder, outgoingCalls)
                prefs?.setState(99)
                popupWindow.dismiss()
            } else if (i == 3) {
                missedLayoutTick.isChecked = true
                sortAndShowCalls(decreasingOrder, missedCalls)
                prefs?.setState(99)
                popupWindow.dismiss()
            } else {
                allLayoutTick.isChecked = true
                allCallHistory = prefs?.list
                sortAndShowCalls(decreasingOrder, allCallHistory)
                prefs?.setState(99)
                popupWindow.dismiss()
            }
        }
        // for state
        if (sortButton?.tag == 1) {
            incomingLayoutTick.isChecked = true
        } else if (sortButton?.tag == 2) {
            outgoingLayoutTick.isChecked = true
        } else if (sortButton?.tag == 3) {
            missedLayoutTick.isChecked = true
        } else {
            allLayoutTick.isChecked = true
        }
        // handle click on incoming layout
        incomingLayout.setOnClickListener {
            showCallsByFilter(1)
            sortButton?.tag = 1
            prefs?.setState(100)
            popupWindow.dismiss()
        }
        // handle click on outgoing layout
        outgoingLayout.setOnClickListener {
            showCallsByFilter(2)
            sortButton?.tag = 2
            prefs?.setState(100)
            popupWindow.dismiss()
        }

        // handle click on missed layout
        missedLayout.setOnClickListener {
            showCallsByFilter(3)
            sortButton?.tag = 3
            prefs?.setState(100)
            popupWindow.dismiss()
        }

        // handle click on all layout
        allLayout.setOnClickListener {
            showCallsByFilter(0)
            sortButton?.tag = 0
            prefs?.setState(100)
            popupWindow.dismiss()
        }

    }
}
