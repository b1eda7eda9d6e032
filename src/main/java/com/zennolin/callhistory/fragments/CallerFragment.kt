/*
 * Shows the device call log in a swipe-to-refresh list, fills in contact names and photos, and
 * lets the user filter, search, multi-select and delete entries. fetchCallLog loads calls through
 * RecentsHelper and splits them into incoming, outgoing and missed lists for the filter. It then
 * matches them to contacts and hands the list to showRecentCalls, which builds a new
 * CallerListAdapter and starts observing the block list. A long press opens an action mode whose
 * delete item leads to a confirmation dialog and then DeleteAsyncTask, which removes the checked
 * rows from the system log and triggers a reload. A local refresh broadcast, a swipe and choosing
 * All in the filter popup all go back through fetchCallLog, and the host activity must be a
 * MainActivity because onCreateView and showRecentCalls cast to it.
 */
package com.zennolin.callhistory.fragments

import android.annotation.SuppressLint
import android.app.Dialog
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.AsyncTask
import android.os.Bundle
import android.provider.CallLog
import android.text.Html
import android.util.Log
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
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

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.zennolin.callhistory.R
import com.zennolin.callhistory.activities.DialpadActivity
import com.zennolin.callhistory.activities.MainActivity
import com.zennolin.callhistory.activities.SuccessfullyDeletedCall
import com.zennolin.callhistory.adapter.CallerListAdapter
import com.zennolin.callhistory.helpers.RecentsHelper
import com.zennolin.callhistory.listener.RecyclerViewClickListener
import com.zennolin.callhistory.models.BlockContact
import com.zennolin.callhistory.models.RecentCall
import com.zennolin.callhistory.repository.BlockRepository
import com.zennolin.callhistory.utils.AppUtils
import com.zennolin.callhistory.utils.Prefs
import com.simplemobiletools.commons.extensions.getMyContactsCursor
import com.simplemobiletools.commons.helpers.MyContactsContentProvider
import com.simplemobiletools.commons.helpers.SimpleContactsHelper

import java.lang.ref.WeakReference
import java.util.Locale

/**
 * Implements the adapter's row click callbacks and the swipe-refresh callback; the fields below
 * are shared between those callbacks, the nested async tasks and the action mode callback.
 */
class CallerFragment : BaseFragment(), RecyclerViewClickListener,
    SwipeRefreshLayout.OnRefreshListener {

    companion object {
        /**
         * Action string the refresh receiver listens for; senders get it through getRefreshAction
         * and must also put the boolean extra listRefresh set to true, or the broadcast is
         * ignored.
         */
        private val refreshAction = "REFRESH_LIST"

        fun getRefreshAction(): String {
            return refreshAction
        }
    }

    /**
     * Registered with LocalBroadcastManager in onCreate and unregistered in onDetach, so it only
     * sees broadcasts sent through the local manager inside this app process.
     */
    private val refreshReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                val isRefresh = intent.getBooleanExtra("listRefresh", false)

                Log.d("CallerFragment", "onReceive: $isRefresh")

                // Only a true extra triggers a reload; the progress layout is shown first and is
                // hidden again by showRecentCalls or updateCallList when the data arrives.
                if (isRefresh) {
                    // show progress and reload the call log
                    progressLayout?.visibility = View.VISIBLE
                    fetchCallLog()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    /**
     * Set to true by ActionModeCallback.onCreateActionMode.
     */
    private var actionModeCreated = false
    private var actionModeCallback: ActionModeCallback? = null
    /**
     * The running selection action mode, or null; onItemLongClick starts it, and it is finished by
     * the dialog's cancel button, after a delete, and from onDestroyActionMode.
     */
    private var actionMode: ActionMode? = null
    private var recyclerView: RecyclerView? = null
    private var headerLayout: LinearLayout? = null
    private lateinit var noCallFoundLayout: LinearLayout
    private var adapter: CallerListAdapter? = null
    private var progressLayout: LinearLayout? = null
    private var totalText: TextView? = null
    /**
     * Block list passed to every adapter setData call; filterByType, loadBlockList and
     * SearchAsyncTask dereference it with !!, so onCreateView sets it to an empty list before the
     * first load.
     */
    private var blockContacts: ArrayList<BlockContact>? = null
    private var blockRepository: BlockRepository? = null
    /**
     * The LiveData currently observed by loadBlockList, kept so a later load can remove its
     * observers before attaching a new one.
     */
    private var blockListData: LiveData<*>? = null
    /**
     * Read from the activity intent in onCreateView; when true, the first non-empty load opens the
     * newest call's details, and the flag is then cleared so this happens once.
     */
    private var fromAfterCall = false
    private var filterButton: AppCompatButton? = null
    private var filterIcon: ImageView? = null
    private var swipeRefresh: SwipeRefreshLayout? = null
    /**
     * Filled by categorizeCalls from allCalls; filterByType shows these lists directly without
     * reloading.
     */
    private var incomingCalls = ArrayList<RecentCall>()
    private var outgoingCalls = ArrayList<RecentCall>()
    private var missedCalls = ArrayList<RecentCall>()
    /**
     * Collects call types other than incoming, outgoing and missed; it is not part of the total
     * count or of any filter.
     */
    private var otherCalls = ArrayList<RecentCall>()
    /**
     * The latest list from RecentsHelper, the same list object that is later annotated with
     * contact names and sorted in place by showRecentCalls.
     */
    private var allCalls: ArrayList<RecentCall>? = null

    /**
     * Looks up every log entry for the tapped row's number through RecentsHelper and opens the
     * details screen only if at least one is found. The filter tag is reset to All so the popup
     * highlights All next time, though the list shown is not changed here.
     */
    override fun onItemClick(v: View?, pos: Int) {
        // open call details screen
        val callHistoryHelper = RecentsHelper(requireContext())
        val callList: ArrayList<RecentCall> =
            callHistoryHelper.getCallsByNumber(adapter!!.getCall(pos).phoneNumber)

        Log.d("TAG", "onViewClicked: ${callList.size}")

        if (callList.size > 0) {
            if (activity != null) {
                openCallDetails(callList, adapter!!.getCall(pos).photoUri)
                filterButton?.setTag(resources.getString(R.string.cdo_calllogs_filter_all))
                activity?.invalidateOptionsMenu()
            }
        }
    }

    /**
     * Starts the selection action mode with main_menu, disables swipe refresh and hides the
     * dialpad icon; ActionModeCallback.onDestroyActionMode restores both. The title starts at 1
     * for the pressed row, and later counts come from the adapter's selection counter set in
     * showRecentCalls.
     */
    override fun onItemLongClick(v: View?, pos: Int): Boolean {
        activity?.invalidateOptionsMenu()
        longPressActive = true
        Log.d("TAG", "onCreateActionMode22: ")
        swipeRefresh?.isEnabled = false
        actionModeCallback = ActionModeCallback(
            this@CallerFragment,
            R.menu.main_menu
        )
        actionMode = activity?.startActionMode(actionModeCallback)
        dialpadIcon?.visibility = View.GONE
        updateSelectionTitle(1)
        return true
    }

    private var prefs: Prefs? = null

    private var bottomLayout: RelativeLayout? = null

    /**
     * Registers the refresh receiver for the whole time the fragment is created, paired with the
     * unregister in onDetach.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val filter = IntentFilter().apply {
            addAction(refreshAction)
        }
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(refreshReceiver, filter)
    }

    private var dialpadIcon: ImageView? = null
    private var longPressActive = false
    private var toolbar: Toolbar? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Wires views and listeners, then starts the first load; blockContacts is set just before
        // fetchCallLog because the adapter calls that follow dereference it.
        val rootView = inflater.inflate(R.layout.fragment_calllog, container, false)
        // The toolbar is found in the host activity, not in this fragment's layout, and the cast
        // with !! throws if the host is not a MainActivity.
        toolbar = (activity as MainActivity?)!!.findViewById(R.id.g0)

        headerLayout = rootView.findViewById(R.id.cdo_header_layout_caller)
        recyclerView = rootView.findViewById(R.id.rv_callog)
        prefs = Prefs(requireContext())
        noCallFoundLayout = rootView.findViewById(R.id.no_call_found)
        totalText = rootView.findViewById(R.id.tv_total)
        // recyclerview layout manager
        recyclerView?.layoutManager = LinearLayoutManager(requireContext())
        bottomLayout = rootView.findViewById(R.id.llContainer)
        filterIcon = rootView.findViewById<ImageView>(R.id.iv_filter)
        filterButton = rootView.findViewById<AppCompatButton>(R.id.btn_filter)
        filterButton?.setOnClickListener {
            onFilterClicked(it)
        }
        filterIcon?.setOnClickListener {
            onFilterClicked(it)
        }

        swipeRefresh = rootView.findViewById(R.id.swiperefresh)
        swipeRefresh?.setOnRefreshListener(this)
        progressLayout = rootView.findViewById(R.id.progress_bar)

        // Opening from the after-call screen is signalled by this extra on the host activity's
        // intent; a missing extra gives false.
        fromAfterCall = activity?.intent?.getBooleanExtra("FROM_CDO_AFTERCALL", false)!!

        // The button's tag holds the current filter as a string resource value; showFilterPopup
        // compares against it to decide which entry to highlight.
        filterButton?.tag = resources.getString(R.string.cdo_calllogs_filter_all)
        filterButton?.setTypeface(null, android.graphics.Typeface.NORMAL)

        dialpadIcon = rootView.findViewById<ImageView>(R.id.dailpad)
        dialpadIcon?.let {
            it.setOnClickListener {
                val intent = Intent(requireContext(), DialpadActivity::class.java)
                startActivity(intent)
                showAd()
                requireActivity().invalidateOptionsMenu()
            }
        }
        // set click listener on noCallFoundLayout
        noCallFoundLayout.setOnClickListener {
            hideKeyboard(it)
        }

        // On a press the keyboard is hidden and the event is consumed by returning true; every
        // other touch action returns false and goes on to the recycler view's own handling.
        recyclerView?.setOnTouchListener { view, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                hideKeyboard(view)
                return@setOnTouchListener true
            } else {
                return@setOnTouchListener false
            }
        }

        headerLayout?.setOnClickListener {
            hideKeyboard(it)
        }

        blockContacts = ArrayList()
        fetchCallLog()

        return rootView
    }

    /**
     * Clears the adapter's selection count and checked rows; called from onDestroyActionMode when
     * the selection action mode ends.
     */
    fun resetSelection() {
        adapter?.resetSelectionCount()
        adapter?.clearSelection()
        activity?.invalidateOptionsMenu()
    }

    /**
     * The swipe spinner is stopped right after fetchCallLog is called, not from its callbacks, so
     * it does not track when the new data is shown.
     */
    override fun onRefresh() {
        fetchCallLog()
        swipeRefresh?.isRefreshing = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Copy of the last non-empty call list; SearchAsyncTask searches it and each block-list
     * emission shows it again.
     */
    private var callLogs: ArrayList<RecentCall> = ArrayList()
    /**
     * Loads calls, categorizes them for the filter, fills in names and photos, then updates the
     * screen on the UI thread; nothing happens if the fragment has no context.
     */
    fun fetchCallLog() {
        Log.d("CallerFragment", "fetchCallLog: called")

        activity?.invalidateOptionsMenu()
        val context = context
        if (context != null) {
            // loadInBackground is called directly, so the contacts query runs on the calling
            // thread before RecentsHelper is asked for calls; the cursor is later read by
            // MyContactsContentProvider.
            val cursor = context.getMyContactsCursor()?.loadInBackground()
            RecentsHelper(context).getRecentCalls { recentCallList ->
                allCalls = recentCallList
                // categorizeCalls runs before contacts are matched, but the filter lists hold the
                // same RecentCall objects, so the names and photos set below also show in filtered
                // views.
                categorizeCalls()
                Log.d("CallerFragment", "sortRecordingList size1: ${recentCallList?.size}")
                // The context is read again inside the callback because the fragment may have been
                // detached since the load started; a null context or null list ends the load
                // without touching the views.
                val currentContext = this@CallerFragment.context
                if (recentCallList != null) {
                    if (currentContext != null) {
                        val simpleContactsHelper = SimpleContactsHelper(currentContext)
                        simpleContactsHelper.getAvailableContacts(false) { contacts ->
                            // resolve names and photos, preferring the app's own contacts provider
                            val localContacts =
                                MyContactsContentProvider.getSimpleContacts(currentContext, cursor)
                            // For each call the app's own provider is tried first and the system
                            // contacts second. A contact matches only if its first phone number
                            // equals the call's number as a string: a contact holding 5551234 as
                            // its second number does not match a call from 5551234, nor does
                            // +15551234. Calls with no match keep the name and photo RecentsHelper
                            // gave them.
                            recentCallList.forEach { call ->
                                Log.d("CallerFragment", "fetchCallLog:0")
                                if (localContacts.isNotEmpty()) {
                                    val contact = localContacts.find {
                                        it.phoneNumbers.firstOrNull() == call.phoneNumber
                                    }
                                    if (contact != null) {
                                        Log.d("CallerFragment", "fetchCallLog: ${contact.name}")
                                        call.name = contact.name
                                        call.photoUri = contact.photoUri
                                    } else {
                                        val contact1 = contacts.find {
                                            it.phoneNumbers.firstOrNull() == call.phoneNumber
                                        }

                                        if (contact1 != null) {
                                            Log.d("CallerFragment", "fetchCallLog1: ${contact1.name}")
                                            call.name = contact1.name
                                            call.photoUri = contact1.photoUri
                                        }
                                    }
                                } else {
                                    val contact1 = contacts.find {
                                        it.phoneNumbers.firstOrNull() == call.phoneNumber
                                    }

                                    if (contact1 != null) {
                                        Log.d(
                                            "CallerFragment",
                                            "fetchCallLog1: ${contact1.name}"
                                        )
                                        call.name = contact1.name
                                        call.photoUri = contact1.photoUri
                                    }
                                }
                            }

                            // The view update is posted with runOnUiThread; with no activity it is
                            // skipped.
                            activity?.runOnUiThread {
                                updateCallList(recentCallList)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A non-empty list is copied into callLogs and shown; null or empty shows the no-calls layout
     * and clears callLogs, so search and block-list updates then work on an empty list.
     */
    private fun updateCallList(it: ArrayList<RecentCall>?) {
        if (!it.isNullOrEmpty()) {
            noCallFoundLayout.visibility = View.GONE
            callLogs.clear()
            // callLogs is a new list holding the same calls in the order received; the sort in
            // showRecentCalls applies only to the list passed in.
            callLogs = ArrayList(it)
            showRecentCalls(it)
        } else {
            // status for empty list
            callLogs.clear()
            noCallFoundLayout.visibility = View.VISIBLE
            progressLayout?.visibility = View.GONE
            recyclerView?.visibility = View.GONE
            headerLayout?.visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
    }

    fun showProgress() {
        progressLayout?.visibility = View.VISIBLE
        noCallFoundLayout.visibility = View.GONE
    }

    private fun showRecentCalls(allCalls: ArrayList<RecentCall>?) {

        // Without an activity the MainActivity cast below would fail, so the update is dropped.
        if (activity == null)
            return

        progressLayout?.visibility = View.GONE

        Log.d("CallerFragment", "gotRecent: ${allCalls?.size}")
        if (allCalls != null && allCalls.size > 0) {

            // newest calls first
            allCalls.sortWith { first, second -> second.startTS.compareTo(first.startTS) }
            Log.d("CallerFragment", "gotRecent1: ${allCalls.size}")

            headerLayout?.visibility = View.GONE
            recyclerView?.visibility = View.VISIBLE
            // The adapter is replaced with a new one on every non-empty load, including the reload
            // that the All filter triggers.
            adapter = CallerListAdapter()
            adapter?.setup(activity as MainActivity, allCalls, blockContacts, this)
            recyclerView?.setAdapter(adapter)
            // The counter keeps the action mode title in step with the adapter's selected count.
            adapter?.setSelectionCounter(object : CallerListAdapter.CounterSelection {

                override fun onSelectionChanged(count: Int) {
                    updateSelectionTitle(count)
                }
            })
            // Started after the adapter exists, so the observer's first emission can show the list
            // again with the current block list.
            loadBlockList()

            // Relies on the sort above: position 0 is the newest call. The flag is cleared before
            // opening, so later reloads do not reopen the details.
            if (fromAfterCall) {
                // opened from the after-call screen: show details of the latest call
                fromAfterCall = false
                val callHistoryHelper = RecentsHelper(requireContext())
                val callList: ArrayList<RecentCall> =
                    callHistoryHelper.getCallsByNumber(adapter!!.getCall(0).phoneNumber)

                if (callList.size > 0) {
                    if (activity != null) {
                        openCallDetails(callList, adapter!!.getCall(0).photoUri)
                        activity?.invalidateOptionsMenu()
                    }
                }
            }

        } else {
            noCallFoundLayout.visibility = View.VISIBLE
            progressLayout?.visibility = View.GONE
            recyclerView?.visibility = View.GONE
            Log.d("TAG", "fetchCallLog: >>>>>>>>> recycler View gone 33333")
            headerLayout?.visibility = View.GONE
        }
    }

    @SuppressLint("MissingInflatedId")
    private fun showDeleteDialog() {
        // confirmation dialog with a banner, a "delete from device" checkbox and cancel/delete buttons
        var deleteFromDevice = false
        // Uses the DialogStyle theme with a transparent window background and no title, so only
        // dialog_delete_all's own layout is visible.
        val dialog = Dialog(requireContext(), R.style.DialogStyle)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        dialog.setContentView(R.layout.dialog_delete_all)
        val bannerContainer = dialog.findViewById<LinearLayout>(R.id.banner_container)
        // The banner view comes from BaseFragment's getBannerView and is added each time the
        // dialog is built.
        bannerContainer.addView(getBannerView())
        val checkBox: CheckBox = dialog.findViewById(R.id.checkBox)
        val cancelButton = dialog.findViewById<View>(R.id.dialog_cancel)
        // Cancel also finishes the action mode, which clears the selection through
        // onDestroyActionMode.
        cancelButton.setOnClickListener {
            actionMode?.finish()
            dialog.cancel()
        }
        val saveNumberButton = dialog.findViewById<Button>(R.id.save_button)
        // Example: three selected rows label the button Delete(3); with none selected the layout's
        // own text stays.
        if (adapter!!.getSelectedCalls().size > 0)
            saveNumberButton.text = "Delete(${adapter!!.getSelectedCalls().size})"
        // The checkbox is read only when Delete is pressed. Unchecked deletes the exact entries
        // behind each selected row by number and start time, and checked deletes every log entry
        // for each selected number. The task starts before the dialog closes; with no selection a
        // toast is shown and the action mode stays open.
        saveNumberButton.setOnClickListener {
            if (adapter!!.getSelectedCalls().size > 0) {
                Log.d("TAG", "deleteSelectedCallLog: ${adapter!!.getSelectedCalls().size}")
                deleteFromDevice = checkBox.isChecked
                DeleteAsyncTask(this, deleteFromDevice).execute()
                val dialogBack = dialog
                dialogBack.cancel() // close dialog
            } else {
                Toast.makeText(activity, getString(R.string.no_item_selected), Toast.LENGTH_SHORT).show()
                dialog.cancel() // close dialog
            }
        }

        dialog.show()
    }

    @SuppressLint("SetTextI18n", "ClickableViewAccessibility")
    private fun showFilterPopup(anchorView: View?) {
        disableSwipeRefresh()
        val inflater = LayoutInflater.from(activity)
        val popupView = inflater.inflate(
            R.layout.layout_calllog_filter,
            null
        )
        val width = LinearLayout.LayoutParams.MATCH_PARENT
        val height = LinearLayout.LayoutParams.MATCH_PARENT
        // focusable, so clicking outside of the popup dismisses it
        val popupWindow = PopupWindow(popupView, width, height, true)
        popupWindow.showAsDropDown(anchorView, 0, 0)
        // set click listener on close button
        val closeButton = popupView.findViewById<View>(R.id.filter_back_button)
        closeButton.setOnClickListener {
            enableSwipeRefresh()
            popupWindow.dismiss()
        }
        val allButton = popupView.findViewById<TextView>(R.id.tv_all)
        val incomingButton = popupView.findViewById<TextView>(R.id.tv_incomingCalls)
        val outgoingButton = popupView.findViewById<TextView>(R.id.tv_outgoingCalls)
        val missedButton = popupView.findViewById<TextView>(R.id.tv_missedCalls)
        val allCheckBox = popupView.findViewById<CheckBox>(R.id.acb_all)
        val incomingCheckBox = popupView.findViewById<CheckBox>(R.id.acb_incomingCalls)
        val outgoingCheckBox = popupView.findViewById<CheckBox>(R.id.acb_outgoingCalls)
        val missedCheckBox = popupView.findViewById<CheckBox>(R.id.acb_missedCalls)
        val allLayout = popupView.findViewById<RelativeLayout>(R.id.all_layout)
        val incomingLayout = popupView.findViewById<RelativeLayout>(R.id.incomingCalls_layout)
        val outgoingLayout = popupView.findViewById<RelativeLayout>(R.id.outgoingCalls_layout)
        val missedLayout = popupView.findViewById<RelativeLayout>(R.id.missedCalls_layout)
        // Apply only dismisses the popup; a filter takes effect as soon as its row is tapped.
        val applyButton = popupView.findViewById<RelativeLayout>(R.id.apply_button)
        applyButton.setOnClickListener {
            popupWindow.dismiss()
        }
        // Tag values map to filters as follows: cdo_calllogs_filter_all is All,
        // cdo_calllogs_filter_fulfilled is missed, cdo_calllogs_filter_draft is incoming and
        // cdo_calllogs_filter_paid is outgoing; the selection handlers below write the same
        // mapping, and any other tag highlights nothing.
        val tag = filterButton?.tag
        // highlight the currently selected filter
        if (tag == resources.getString(R.string.cdo_calllogs_filter_all)) {
            allCheckBox.visibility = View.VISIBLE
            allButton.setBackgroundColor(Color.parseColor("#E7FAFF"))
            allButton.setTextColor(Color.parseColor("#00BDF1"))
        } else if (tag == resources.getString(R.string.cdo_calllogs_filter_fulfilled)) {
            missedCheckBox.visibility = View.VISIBLE
            missedButton.setBackgroundColor(Color.parseColor("#E7FAFF"))
            missedButton.setTextColor(Color.parseColor("#00BDF1"))
        } else if (tag == resources.getString(R.string.cdo_calllogs_filter_draft)) {
            incomingCheckBox.visibility = View.VISIBLE
            incomingButton.setBackgroundColor(Color.parseColor("#E7FAFF"))
            incomingButton.setTextColor(Color.parseColor("#00BDF1"))
        } else if (tag == resources.getString(R.string.cdo_calllogs_filter_paid)) {
            outgoingCheckBox.visibility = View.VISIBLE
            outgoingButton.setBackgroundColor(Color.parseColor("#E7FAFF"))
            outgoingButton.setTextColor(Color.parseColor("#00BDF1"))
        }

        // Each row's handler gets its own check box and label first, then the other three check
        // boxes to hide.
        allLayout.setOnClickListener {
            onFilterAllSelected(
                allCheckBox,
                allButton,
                incomingCheckBox,
                missedCheckBox,
                outgoingCheckBox,
                popupWindow,
                it
            )
        }
        missedLayout.setOnClickListener {
            onFilterMissedSelected(
                missedCheckBox,
                missedButton,
                allCheckBox,
                incomingCheckBox,
                outgoingCheckBox,
                popupWindow,
                it
            )
        }
        incomingLayout.setOnClickListener {
            onFilterIncomingSelected(
                incomingCheckBox,
                incomingButton,
                allCheckBox,
                missedCheckBox,
                outgoingCheckBox,
                popupWindow,
                it
            )
        }
        outgoingLayout.setOnClickListener {
            onFilterOutgoingSelected(
                outgoingCheckBox,
                outgoingButton,
                allCheckBox,
                missedCheckBox,
                incomingCheckBox,
                popupWindow,
                it
            )
        }
    }

    /**
     * Also stops any running spinner, so it does not stay visible while the popup covers the list.
     */
    fun disableSwipeRefresh() {
        swipeRefresh?.isEnabled = false
        swipeRefresh?.isRefreshing = false
    }

    fun enableSwipeRefresh() {
        swipeRefresh?.isEnabled = true
    }

    /**
     * Type 0 reloads the whole log through fetchCallLog instead of showing a stored list, then
     * marks All as selected and stores its tag.
     */
    private fun onFilterAllSelected(
        allCheckBox: CheckBox,
        allButton: TextView,
        incomingCheckbox: CheckBox,
        missedCheckbox: CheckBox,
        outgoingCheckbox: CheckBox,
        popupWindow: PopupWindow,
        view: View
    ) {
        filterByType(0)

        allCheckBox.visibility = View.VISIBLE
        // set background of textview to #E7FAFF
        allButton.setBackgroundColor(Color.parseColor("#E7FAFF"))
        incomingCheckbox.visibility = View.GONE
        missedCheckbox.visibility = View.GONE
        outgoingCheckbox.visibility = View.GONE
        popupWindow.dismiss()
        // remember the selected filter in the filterButton tag
        filterButton?.tag = resources.getString(R.string.cdo_calllogs_filter_all)
    }

    /**
     * Shows missedCalls through type 3 and stores the fulfilled tag, which showFilterPopup reads
     * as missed.
     */
    private fun onFilterMissedSelected(
        missedCheckbox: CheckBox,
        missedButton: TextView,
        allCheckbox: CheckBox,
        incomingCheckbox: CheckBox,
        outgoingCheckbox: CheckBox,
        popupWindow: PopupWindow,
        view: View
    ) {
        filterByType(3)
        swipeRefresh?.isRefreshing = false
        missedCheckbox.visibility = View.VISIBLE
        // set background of textview to #E7FAFF
        missedButton.setBackgroundColor(Color.parseColor("#E7FAFF"))
        allCheckbox.visibility = View.GONE
        incomingCheckbox.visibility = View.GONE
        outgoingCheckbox.visibility = View.GONE
        popupWindow.dismiss()
        // remember the selected filter in the filterButton tag
        filterButton?.tag = resources.getString(R.string.cdo_calllogs_filter_fulfilled)
    }

    /**
     * Shows incomingCalls through type 1 and stores the draft tag, which showFilterPopup reads as
     * incoming.
     */
    private fun onFilterIncomingSelected(
        incomingCheckbox: CheckBox,
        incomingButton: TextView,
        allCheckbox: CheckBox,
        missedCheckbox: CheckBox,
        outgoingCheckbox: CheckBox,
        popupWindow: PopupWindow,
        view: View
    ) {
        filterByType(1)
        swipeRefresh?.isRefreshing = false

        incomingCheckbox.visibility = View.VISIBLE
        // set background of textview to #E7FAFF
        incomingButton.setBackgroundColor(Color.parseColor("#E7FAFF"))
        allCheckbox.visibility = View.GONE
        missedCheckbox.visibility = View.GONE
        outgoingCheckbox.visibility = View.GONE
        popupWindow.dismiss()
        // remember the selected filter in the filterButton tag
        filterButton?.tag = resources.getString(R.string.cdo_calllogs_filter_draft)
    }

    /**
     * Shows outgoingCalls through type 2 and stores the paid tag, which showFilterPopup reads as
     * outgoing.
     */
    private fun onFilterOutgoingSelected(
        outgoingCheckbox: CheckBox,
        outgoingButton: TextView,
        allCheckbox: CheckBox,
        missedCheckbox: CheckBox,
        incomingCheckbox: CheckBox,
        popupWindow: PopupWindow,
        view: View
    ) {
        filterByType(2)
        swipeRefresh?.isRefreshing = false
        outgoingCheckbox.visibility = View.VISIBLE
        // set background of textview to #E7FAFF
        outgoingButton.setBackgroundColor(Color.parseColor("#E7FAFF"))
        allCheckbox.visibility = View.GONE
        missedCheckbox.visibility = View.GONE
        incomingCheckbox.visibility = View.GONE
        popupWindow.dismiss()
        // remember the selected filter in the filterButton tag
        filterButton?.tag = resources.getString(R.string.cdo_calllogs_filter_paid)
    }

    /**
     * Types 1, 2 and 3 show the lists built by categorizeCalls at the last load, in the order
     * RecentsHelper returned them, because the sort in showRecentCalls applies only to the full
     * list. The total label shows that list's size, and an empty list also raises a toast. Any
     * other value, including 0, reloads through fetchCallLog.
     */
    private fun filterByType(type: Int) {
        when (type) {
            1 -> {
                // incoming calls
                setTotalCount(incomingCalls.size)
                if (incomingCalls.size == 0) {
                    Toast.makeText(
                        activity,
                        "No incoming calls found",
                        Toast.LENGTH_SHORT
                    ).show()
                }
                // The adapter may still be null before the first non-empty load, in which case
                // only the count and toast change; blockContacts must be non-null here.
                adapter?.setData(
                    incomingCalls,
                    blockContacts!!
                )
            }

            2 -> {
                // outgoing calls
                setTotalCount(outgoingCalls.size)
                if (outgoingCalls.size == 0) {
                    Toast.makeText(
                        activity,
                        "No outgoing calls found",
                        Toast.LENGTH_SHORT
                    ).show()
                }
                adapter?.setData(
                    outgoingCalls,
                    blockContacts!!
                )
            }

            3 -> {
                // missed calls
                setTotalCount(missedCalls.size)
                if (missedCalls.size == 0) {
                    Toast.makeText(
                        activity,
                        "No missed calls found",
                        Toast.LENGTH_SHORT
                    ).show()
                }
                adapter?.setData(
                    missedCalls,
                    blockContacts!!
                )
            }

            else -> {
                // all calls: reload the call log
                fetchCallLog()
            }
        }
    }

    /**
     * Reads allCalls, set just before by fetchCallLog, and clears the three filter lists before
     * refilling them, so each load replaces their content.
     */
    private fun categorizeCalls() {
        incomingCalls.clear()
        outgoingCalls.clear()
        missedCalls.clear()
        for (i in allCalls!!.indices) {
            // Types are compared with the CallLog.Calls constants; rejected, blocked and any other
            // types go to otherCalls.
            if (allCalls!![i].type == CallLog.Calls.INCOMING_TYPE) {
                incomingCalls.add(allCalls!![i])
            } else if (allCalls!![i].type == CallLog.Calls.OUTGOING_TYPE) {
                outgoingCalls.add(allCalls!![i])
            } else if (allCalls!![i].type == CallLog.Calls.MISSED_TYPE) {
                missedCalls.add(allCalls!![i])
            } else {
                otherCalls.add(allCalls!![i]) // other calls like rejected, blocked etc
            }
        }

        // The label update is posted to the UI thread because this runs inside the RecentsHelper
        // callback.
        if (activity != null) {
            activity?.runOnUiThread {
                // update total count
                updateTotalCount()
            }
        }
    }

    /**
     * Counts only the three filter lists. Example: 4 incoming, 3 outgoing, 2 missed and 1 rejected
     * call give a total of 9.
     */
    private fun updateTotalCount() {
        val totalCount = missedCalls.size + outgoingCalls.size + incomingCalls.size

        setTotalCount(totalCount)
    }

    /**
     * Example: 12 gives Total : 12 Call Logs, with the count part in the font color;
     * SearchAsyncTask reuses this for result counts.
     */
    private fun buildTotalLabel(totalCount: Int): CharSequence {
        return Html.fromHtml("Total : <font color=\"#0D97F5\">$totalCount Call Logs </font>")
    }

    private fun setTotalCount(totalCount: Int) {
        totalText?.text = buildTotalLabel(totalCount)
    }

    /**
     * Observes the block list for the current view lifecycle. Each emission may start or stop the
     * call service, then stores the list, reverses it and shows callLogs again with it.
     */
    private fun loadBlockList() {
        blockContacts?.clear()
        val context = context ?: return
        // viewLifecycleOwner throws IllegalStateException when the fragment has no view; in that
        // case no observer is attached.
        val owner = try { viewLifecycleOwner } catch (e: IllegalStateException) { return }
        blockRepository = BlockRepository(context)
        // Bound to viewLifecycleOwner, so emissions stop when the view is destroyed. Each emission
        // re-renders callLogs against the new block list. A reload replaces the earlier observer.
        blockListData?.removeObservers(owner)
        val data = blockRepository?.observeAllContacts()
        blockListData = data
        data?.observe(owner) { blockedContacts ->
            try {
                if (blockedContacts != null && blockedContacts.isNotEmpty()) {
                    // The prefs flag records that the service was started, so repeated non-empty
                    // emissions start it only once; the flag is reset when an empty list stops the
                    // service.
                    if (prefs != null && !prefs!!.getAllRunningService()) {
                        prefs?.setAllRunningService(true)
                        // start the service if it is not marked as running
                        AppUtils.startCallService(context)
                    }
                    // The emitted list is cast to ArrayList; any other list type throws, is caught
                    // below and leaves blockContacts unchanged.
                    blockContacts = blockedContacts as ArrayList<BlockContact>
                    Log.d("TAG", "blockContactList: >> Current size ${blockContacts?.size}  items $blockContacts ")
                } else {
                    prefs?.setAllRunningService(false)
                    // no blocked contacts, stop the service
                    AppUtils.stopCallService(context)
                    Log.d("TAG", "blockContactList: >> Current size == 0")
                }

            } catch (e: Exception) {
                e.printStackTrace()
                Log.d("CallerFragment", "fetchBlockList exception: ${e.message}")
            }
            Log.d("CallerFragment", "fetchBlockList set: ${callLogs.size} ${blockContacts?.size}")
            // Reversed in place on every emission, after the try block, so it also runs when the
            // emission was empty or failed.
            blockContacts?.reverse()

            // Shows callLogs, the unfiltered list, so an active filter or search result is
            // replaced by the full list on each emission.
            adapter?.setData(
                callLogs,
                blockContacts!!
            )
        }
    }

    /**
     * Example: 3 selected rows give the title Selection (3); with no action mode nothing changes.
     */
    private fun updateSelectionTitle(checkedItemCount: Int) {
        actionMode?.title = "Selection ($checkedItemCount)"
    }

    /**
     * Filters callLogs in the background by the query and hands the matches to the adapter. Holds
     * the fragment weakly: if it is gone, the task returns an empty result and skips the UI
     * update.
     */
    class SearchAsyncTask(
        callerFragment: CallerFragment,
        private val searchQuery: String,
        private val notFound: Boolean
    ) :
        AsyncTask<Void, ArrayList<RecentCall>, ArrayList<RecentCall>>() {
        private val fragmentRef: WeakReference<CallerFragment> =
            WeakReference(callerFragment)

        override fun doInBackground(vararg params: Void?): ArrayList<RecentCall> {
            val searchResults = ArrayList<RecentCall>()
            Log.d("TAG", "size array: >> ${searchResults.size} ")
            if (fragmentRef.get() != null) {
                val callerFragment = fragmentRef.get()
                for (call in callerFragment!!.callLogs) {
                    // Number and name are joined with no separator and lowercased. For example,
                    // "5551234" and "Ann" give "5551234ann". The query is lowercased the same way.
                    val phoneNumber = StringBuilder()
                    phoneNumber.append(call.phoneNumber)
                    phoneNumber.append(call.name)
                    // match any word of the query against number and name
                    for (str in searchQuery.lowercase(Locale.getDefault()).split(" ".toRegex()).toTypedArray()) {
                        if (phoneNumber.toString().lowercase(Locale.getDefault())
                                .contains(str)
                        ) {
                            searchResults.add(call)
                            break
                        }
                    }
                }
            }
            return searchResults
        }

        /**
         * Results replace the adapter's data and the total label shows the match count; matches
         * keep the order of callLogs.
         */
        override fun onPostExecute(result: ArrayList<RecentCall>?) {
            super.onPostExecute(result)
            if (fragmentRef.get() != null) {
                if (result == null || result.size == 0) {
                    Log.d("TAG", "onPostExecute: >>> $notFound")
                    if (notFound) {
                        fragmentRef.get()!!.headerLayout?.visibility = View.GONE
                    } else {
                        fragmentRef.get()!!.headerLayout?.visibility = View.VISIBLE
                        fragmentRef.get()!!.recyclerView?.visibility = View.GONE
                    }
                } else {
                    val logMessage = "SearchAsyncTask.onPostExecute " + result.size
                    println(logMessage)
                    fragmentRef.get()!!.headerLayout?.visibility = View.GONE
                    fragmentRef.get()!!.recyclerView?.visibility = View.VISIBLE
                    fragmentRef.get()?.totalText?.let {
                        it.text = fragmentRef.get()
                            ?.buildTotalLabel(result.size)
                    }
                    Log.d(
                        "CallerFragment",
                        "onPostExecute: >> size result serax ${result.size} main list size ${
                            fragmentRef.get()?.callLogs?.size
                        }"
                    )

                    fragmentRef.get()!!.adapter?.setData(
                        result,
                        fragmentRef.get()!!.blockContacts!!
                    )
                }
            }
        }

    }

    /**
     * Drives the selection action mode started in onItemLongClick. While it is active, navigation,
     * the bottom bar and the filter controls are disabled; ending it restores them and clears the
     * selection.
     */
    private class ActionModeCallback(
        private val callerFragment: CallerFragment,
        private val menuRes: Int
    ) : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            mode.menuInflater.inflate(menuRes, menu)
            callerFragment.actionModeCreated = true
            val sn = menu.findItem(R.id.select_all)
            // The select_all item's action view is kept only if it is a CheckBox; otherwise
            // checkBox stays null and the later resets do nothing.
            checkBox = sn.actionView as? CheckBox

            return true
        }

        private var checkBox: CheckBox? = null
        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            if (callerFragment.activity is MainActivity) {
                (callerFragment.activity as MainActivity).disableNavigation()
                (callerFragment.activity as MainActivity).getBottomNav()?.visibility = View.GONE
            }
            callerFragment.filterIcon?.isEnabled = false
            callerFragment.filterButton?.isEnabled = false
            // Returning false tells the framework the menu was not changed; the method is used for
            // its effects on the host and the filter controls.
            return false
        }

        /**
         * Only the remove item is handled, by opening the delete confirmation; other items return
         * false.
         */
        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.remove -> {
                    callerFragment.showDeleteDialog()
                    return true
                }
            }
            return false
        }

        /**
         * Runs however the mode ends: back, cancel in the delete dialog, or the finish after a
         * delete.
         */
        override fun onDestroyActionMode(mode: ActionMode) {

            callerFragment.updateSelectionTitle(0)
            callerFragment.longPressActive = false
            if (callerFragment.activity is MainActivity) {
                (callerFragment.activity as MainActivity).enableNavigation()
                (callerFragment.activity as MainActivity).getBottomNav()?.visibility = View.VISIBLE
            }
            callerFragment.resetSelection()
            callerFragment.apply {
                // Inside apply, checkBox is this callback's select_all check box; it is unchecked
                // and hidden.
                checkBox?.isChecked = false
                checkBox?.isSelected = false
                checkBox?.visibility = View.GONE
                callerFragment.swipeRefresh?.isEnabled = true
                callerFragment.dialpadIcon?.visibility = View.VISIBLE
                callerFragment.filterIcon?.isEnabled = true
                callerFragment.filterButton?.isEnabled = true

                callerFragment.getActionMode()?.finish()
            }
        }

    }

    /**
     * Pairs with the registration in onCreate.
     */
    override fun onDetach() {
        super.onDetach()
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(refreshReceiver)
    }

    /**
     * Accessor used by the nested action mode callback and DeleteAsyncTask.
     */
    protected fun getActionMode(): ActionMode? {
        return actionMode
    }

    /**
     * Deletes the checked rows from the system call log in the background, then reports success,
     * reloads and closes the action mode. isChecked is the dialog's check box: false removes only
     * the entries behind each row, true removes every entry for each row's number.
     */
    class DeleteAsyncTask(callerFragment: CallerFragment, private val isChecked: Boolean) :
        AsyncTask<Void, Void, Boolean>() {
        private var progressDialog: ProgressDialog? = null
        private val fragmentRef: WeakReference<CallerFragment> =
            WeakReference(callerFragment)

        override fun doInBackground(vararg params: Void?): Boolean {

            if (fragmentRef.get() != null) {
                if (fragmentRef.get()?.adapter != null && fragmentRef.get()?.getContext() != null) {

                    // Walks adapter positions; getCheckedItems can be shorter than the item count,
                    // and positions past its end count as unchecked.
                    val size = fragmentRef.get()!!.adapter!!.getItemCount()
                    for (i in 0 until size) {

                        Log.d(
                            "TAG",
                            "onBindViewHolder555 doInBackground: ${i} status ${fragmentRef.get()!!.adapter!!.getCheckedItems()!!.getOrNull(i)}"
                        )
                        if (i <= fragmentRef.get()!!.adapter!!.getCheckedItems()!!.size - 1 && fragmentRef.get()!!.adapter!!.getCheckedItems()!![i]) {

                            // A row with neighbourIDs groups several log entries, which are found
                            // by id among all entries for the row's number.
                            if (fragmentRef.get()!!.adapter!!.getCalls()!![i].neighbourIDs.isNotEmpty()) {
                                // grouped entry: delete the calls whose ids are grouped under it
                                Log.d("TAG", "onBindViewHolder555 doInBackground1: ${i}")

                                val recentsCompanion = RecentsHelper.Companion
                                val callHistoryHelper = RecentsHelper(fragmentRef.get()!!.requireContext())
                                val callList: ArrayList<RecentCall> =
                                    callHistoryHelper.getCallsByNumber(fragmentRef.get()!!.adapter!!.getCalls()!![i].phoneNumber)

                                val call = callList.size
                                // Only the id at the front of neighbourIDs is compared, and it is
                                // removed after each deletion, so ids are matched only in the same
                                // order as callList. Example: callList ids 9, 7, 5 and
                                // neighbourIDs 7, 5 delete 7 at j=1 and 5 at j=2, leaving
                                // neighbourIDs empty. With isChecked nothing is removed, and the
                                // first match deletes all entries for the number.
                                for (j in 0 until call) {
                                    val calls = fragmentRef.get()!!.adapter!!.getCalls()!![i].neighbourIDs
                                    if (calls.isNotEmpty()) {
                                        if (callList[j].id == calls[0]) {
                                            Log.d(
                                                "TAG",
                                                "onBindViewHolder555 doInBackground2: ${callList[j].startTS}"
                                            )
                                            if (isChecked) { // delete all calls of the number
                                                AppUtils.deleteCallLogsByNumber(fragmentRef.get()!!.requireContext(), callList[j].phoneNumber)
                                            } else {
                                                AppUtils.deleteCallLogByNumberAndTime(fragmentRef.get()!!.requireContext(), callList[j].phoneNumber, callList[j].startTS.toString())
                                                calls.removeAt(0)
                                            }
                                        }
                                    }
                                }
                                // the row's own, newest call, as the single-row branch below
                                if (!isChecked) {
                                    val row = fragmentRef.get()!!.adapter!!.getCalls()!![i]
                                    AppUtils.deleteCallLogByNumberAndTime(fragmentRef.get()!!.requireContext(), row.phoneNumber, row.startTS.toString())
                                }

                            } else {
                                Log.d(
                                    "TAG", "onBindViewHolder555 doInBackground 12345: isCheckBox ${
                                        isChecked
                                    }")
                                // Single-entry row: the same choice between every entry for the
                                // number and the one entry at its start time.
                                if (isChecked) {
                                    AppUtils.deleteCallLogsByNumber(
                                        fragmentRef.get()!!.requireContext(),
                                        fragmentRef.get()!!.adapter!!.getCalls()!![i].phoneNumber
                                    )
                                } else {
                                    AppUtils.deleteCallLogByNumberAndTime(
                                        fragmentRef.get()!!.requireContext(),
                                        fragmentRef.get()!!.adapter!!.getCalls()!![i].phoneNumber,
                                        fragmentRef.get()!!.adapter!!.getCalls()!![i].startTS.toString()
                                    )
                                }

                            }

                        }
                    }
                    // true is returned whenever the adapter and context exist, even if no row was
                    // checked.
                    return true

                } else {

                    return false
                }
            } else {

                return false
            }
        }

        /**
         * The progress dialog is dismissed whatever the result; a false result leaves the list and
         * action mode as they are.
         */
        override fun onPostExecute(result: Boolean) {
            super.onPostExecute(result)
            if (progressDialog != null) {
                try {
                    progressDialog!!.dismiss()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            if (result) {
                // The success screen gets the first selected call's number, the count of selected
                // positions and the check box choice. These are read before
                // getActionMode().finish() below, because ending the mode clears the selection.
                SuccessfullyDeletedCall.launch(
                    fragmentRef.get()!!.requireContext(),
                    fragmentRef.get()?.adapter!!.getSelectedCalls()[0].phoneNumber, fragmentRef.get()?.adapter!!.getSelectedPositions().size, isChecked
                )
                Toast.makeText(
                    fragmentRef.get()!!.getContext(),
                    fragmentRef.get()!!.getString(R.string.delete_call_all_toast_msg),
                    Toast.LENGTH_SHORT
                ).show()
                // refresh the list
                fragmentRef.get()!!.fetchCallLog()
                fragmentRef.get()?.getActionMode()?.finish()
                fragmentRef.get()?.toolbar?.visibility = View.VISIBLE
            }
        }

        /**
         * Runs on the main thread before doInBackground; if the dialog cannot be shown, the error
         * is printed and the delete still runs.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            if (fragmentRef.get() != null) {
                try {
                    progressDialog = ProgressDialog.show(
                        fragmentRef.get()!!.requireContext(),
                        null,
                        fragmentRef.get()!!.getString(R.string.please_wait)
                    )
                    fragmentRef.get()?.progressLayout?.visibility = View.VISIBLE
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

    }

    /**
     * Entry point for both the filter button and the filter icon, set up in onCreateView.
     */
    fun onFilterClicked(view: View?) {
        showFilterPopup(view)
    }

}
