/*
 * Shows the blocked-number list in a swipe-to-refresh RecyclerView and lets the user add or remove
 * entries. Rows come from BlockRepository's LiveData through loadContacts into allContacts, which
 * is reversed and then copied into displayedContacts, the list the adapter holds. searchContacts
 * filters allContacts on a background task and feeds its result into the same updateContactList
 * path. The block button opens an overlay with number, contact and call-log choices. A long press
 * starts an action mode that swaps that button for an unblock button, which removes the checked
 * rows. The counters contactCount and newCount compare list sizes across reloads so an unchanged
 * size after an add can be reported as a possible duplicate.
 */
package com.zennolin.callhistory.fragments

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.lifecycle.LiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.zennolin.callhistory.R
import com.zennolin.callhistory.activities.BlockContactActivity
import com.zennolin.callhistory.activities.BlockNumberActivity
import com.zennolin.callhistory.activities.BlockedDetailsActivity
import com.zennolin.callhistory.adapter.BlockListAdapter
import com.zennolin.callhistory.listener.RecyclerViewClickListener
import com.zennolin.callhistory.models.BlockContact
import com.zennolin.callhistory.repository.BlockRepository
import com.zennolin.callhistory.repository.BlockTimeRepository
import com.zennolin.callhistory.utils.AppUtils
import com.zennolin.callhistory.utils.Prefs
import com.q4u.autodelete.utils.Utils

import engine.app.analytics.logAnalyticsEvent

import java.lang.ref.WeakReference

/**
 * The fragment is its own swipe-refresh listener, row click listener and selection counter, so the
 * swipe layout and adapter call straight back into it.
 */
class BlockFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener, RecyclerViewClickListener,
    BlockListAdapter.CounterSelection {


    private lateinit var swipeLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var noContactFound: LinearLayout
    /**
     * Created in onCreateView; deleteSelected dereferences it with !!, so that path needs the view
     * to exist.
     */
    private var adapter: BlockListAdapter? = null
    /**
     * Assigned on each loadContacts call, so both unblock paths need at least one load to have run
     * first, or they throw UninitializedPropertyAccessException.
     */
    private lateinit var blockRepository: BlockRepository
    private lateinit var llBtn: RelativeLayout
    private lateinit var fabBlock: LinearLayout
    private lateinit var fabUnblock: LinearLayout
    private var progressBar: LinearLayout? = null
    private lateinit var ll: LinearLayout
    private var selectedPosition:Int? = null
    private var prefs: Prefs? = null
    private var overlayLayout: RelativeLayout? = null
    private var numberLayout: LinearLayout? = null
    private var callLogLayout: LinearLayout? = null
    private var contactLayout: LinearLayout? = null
    private var closeIcon: ImageView? = null
    private var addNumberIcon: ImageView? = null
    /**
     * Set on long press and stays null until the first one; setSelectionTitle does nothing while
     * it is null.
     */
    var actionMode: ActionMode? = null
    private var actionModeCallback: ActionModeCallback? = null
    /**
     * The full, reversed list from the last LiveData emission; search always filters this, never
     * the displayed subset.
     */
    private var allContacts: ArrayList<BlockContact> = ArrayList<BlockContact>()
    /**
     * The same instance is handed to the adapter once and later cleared and refilled in place, so
     * the adapter keeps one list reference.
     */
    private var displayedContacts: ArrayList<BlockContact> = ArrayList<BlockContact>()

    /**
     * Any local "ACTION_REFRESH_RECEIVER" broadcast reloads with isReFresh true, which arms the
     * duplicate check in loadContacts.
     */
    private val refreshReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            loadContacts(true)
        }
    }
    /**
     * Baseline size from a non-refresh load or from becoming visible; set to 0 after an unblock,
     * which turns the duplicate check off for the next refresh.
     */
    var contactCount = 0
    /**
     * Size seen on the last refresh load, or -1 when there is none or the size did not change.
     */
    var newCount = -1
    /**
     * Kept so the next loadContacts can detach the old observer before attaching a new one;
     * without this, each reload would add another callback.
     */
    private var contactsData: LiveData<*>? = null

    /**
     * Holds a strong reference to the fragment and the menu resource; its methods switch which of
     * the two action buttons is visible.
     */
    private class ActionModeCallback(private val fragment: BlockFragment, private val menuResId: Int) : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            val inflater = mode.getMenuInflater()
            inflater.inflate(menuResId, menu)
            fragment.fabUnblock.visibility = View.VISIBLE
            fragment.fabBlock.visibility = View.GONE
            // The shared menu resource carries items that this screen hides while selecting.
            menu.findItem(R.id.action_select_all).isVisible = false
            menu.findItem(R.id.block_icon).isVisible = false
            return true
        }

        /**
         * Returning false tells the framework the menu was not changed.
         */
        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            return false
        }

        /**
         * No menu item is handled here; unblocking goes through fabUnblock instead.
         */
        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            return false
        }

        /**
         * On exit, restores the block button, clears the adapter's selection and resets the title
         * to "Selection (0)".
         */
        override fun onDestroyActionMode(mode: ActionMode) {
            fragment.fabUnblock.visibility = View.GONE
            fragment.fabBlock.visibility = View.VISIBLE
            fragment.refreshAdapter()
            fragment.setSelectionTitle(0)
            fragment.actionMode?.finish()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val view: View = inflater.inflate(R.layout.fragment_block, container, false)

        overlayLayout = view.findViewById(R.id.overlay_layout)
        numberLayout = view.findViewById(R.id.number)
        callLogLayout = view.findViewById(R.id.call_log)
        contactLayout = view.findViewById(R.id.contact)
        closeIcon = view.findViewById(R.id.overlay_close)
        // Stays null if the fragment is not attached; the later uses go through safe calls.
        prefs = context?.let { Prefs(it) }
        contactLayout = view.findViewById(R.id.contact)
        closeIcon = view.findViewById(R.id.overlay_close)
        noContactFound = view.findViewById(R.id.no_contact_found)
        recyclerView = view.findViewById(R.id.mRecyclerView)
        swipeLayout = view.findViewById(R.id.swipe_container)
        swipeLayout.setOnRefreshListener(this)
        recyclerView.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        progressBar = view.findViewById(R.id.progress_bar)
        ll = view.findViewById(R.id.ll)
        llBtn = view.findViewById(R.id.llBtn)
        fabBlock = view.findViewById(R.id.fab_block)
        fabUnblock = view.findViewById(R.id.fab_unblock)


        // The adapter receives the displayedContacts instance, which updateContactList refills
        // later.
        adapter = BlockListAdapter(this, requireContext(),displayedContacts, this)
        adapter?.counterSelection = this
        recyclerView.adapter = adapter
        ll.visibility = View.GONE
        fabBlock.visibility = View.VISIBLE
        // The first load passes false so contactCount records the starting size rather than
        // comparing against it.
        loadContacts(false)

        logAnalyticsEvent(this,"CALL_BLOCKER")

        // Opening the overlay turns off swipe refresh so a pull cannot reload under it, and hides
        // both button areas; each option below restores them. The inner listeners are set again on
        // every tap, and each setOnClickListener call replaces the previous one, so they do not
        // stack.
        fabBlock.setOnClickListener {
            val rlContainer = requireView().findViewById<RelativeLayout>(R.id.c)
            rlContainer.isClickable = false
            overlayLayout?.visibility = View.VISIBLE
            overlayLayout?.isClickable = true
            overlayLayout?.isFocusable = true
            swipeLayout.isEnabled = false
            fabBlock.visibility = View.GONE
            llBtn.visibility = View.GONE

            // Hides the overlay, restores swipe and buttons, logs the event and opens
            // BlockNumberActivity before showAd.
            numberLayout?.setOnClickListener {
                overlayLayout?.visibility = View.GONE
                swipeLayout.isEnabled = true
                logAnalyticsEvent(this,"CALL_BLOCKER_NUMBER")
                requireContext().startActivity(Intent(requireContext(),BlockNumberActivity::class.java))
                fabBlock.visibility = View.VISIBLE
                llBtn.visibility = View.VISIBLE
                var rlContainer = requireView().findViewById<RelativeLayout>(R.id.c)
                rlContainer.isClickable = false
                showAd()
            }

            // Same restore steps as the number option, but opens BlockContactActivity.
            contactLayout?.setOnClickListener {
                fabBlock.visibility = View.VISIBLE
                llBtn.visibility = View.VISIBLE
                overlayLayout?.visibility = View.GONE
                swipeLayout.isEnabled = true
                logAnalyticsEvent(this,"CALL_BLOCKER_CONTACT")
                requireContext().startActivity(Intent(context,BlockContactActivity::class.java))
                var rlContainer = requireView().findViewById<RelativeLayout>(R.id.c)
                rlContainer.isClickable = false
                showAd()
            }
            // Restores the layout and logs the event like the other options, but does not call
            // showAd.
            callLogLayout?.setOnClickListener {
                overlayLayout?.visibility = View.GONE
                fabBlock.visibility = View.VISIBLE
                llBtn.visibility = View.VISIBLE
                swipeLayout.isEnabled = true
                logAnalyticsEvent(this,"CALL_BLOCKER_CALL_LOG")
                requireActivity().startActivity(Intent(requireActivity(), CallLogBlockFragment::class.java))
            }

            // Closes the overlay and restores the screen without starting anything.
            closeIcon?.setOnClickListener {
                fabBlock.visibility = View.VISIBLE
                llBtn.visibility = View.VISIBLE
                overlayLayout?.visibility = View.GONE
                val rlContainer = requireView().findViewById<RelativeLayout>(R.id.c)
                rlContainer.isClickable = false
                swipeLayout.isEnabled = true
            }
        }

        addNumberIcon = view.findViewById(R.id.addNumber)
        // Goes straight to BlockNumberActivity without the overlay.
        addNumberIcon?.setOnClickListener {
            requireContext().startActivity(Intent(requireContext(),BlockNumberActivity::class.java))
        }



        // Only shown while the action mode is active, see ActionModeCallback.
        fabUnblock.setOnClickListener {
            deleteSelected(requireContext())
        }

        // Register the BroadcastReceiver
        context?.let { LocalBroadcastManager.getInstance(it).registerReceiver(refreshReceiver, IntentFilter("ACTION_REFRESH_RECEIVER")) }
        // Calls requestDefaultDialer, which BaseFragment supplies.
        val button = view.findViewById<Button>(R.id.button)
        button.setOnClickListener {
            requestDefaultDialer(requireContext())
        }
        // Built after the buttons are bound, because its callbacks change their visibility.
        actionModeCallback = ActionModeCallback(this, R.menu.home_menu_action_mode)
        return view
    }

    /**
     * Pairs with the registration in onCreateView. A broadcast that arrives after the view is gone
     * reaches loadContacts, which returns early because viewLifecycleOwner throws at that point.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Unregister the BroadcastReceiver
        context?.let { LocalBroadcastManager.getInstance(it).unregisterReceiver(refreshReceiver) }
    }

    /**
     * With an empty selection this only shows a toast. Otherwise the unblock runs in the dialog
     * helper's onCancel callback, and onConfirm is left empty.
     */
    private fun deleteSelected(b: Context) {

        if (adapter!!.selectedContacts.size > 0) {
            Utils.showConfirmDialog(
                b,
                object : Utils.ADialogClicked {
                    override fun onConfirm() {
                    }

                    override fun onCancel(dialog: Dialog) {
                        // Delete selected rows
                        val size: Int = adapter!!.itemCount
                        // Walks every adapter position and acts on those whose checkedStates entry
                        // is true; a missing entry counts as unchecked. With 3 rows and only
                        // position 1 checked, just that contact goes to the repository.
                        for (i in 0 until size) {
                            if (adapter?.checkedStates!!.get(i) == true) {
                                val contact: BlockContact? = adapter?.getContactAt(i)

                                blockRepository.updateContactAsync(contact)


                                // Resetting contactCount to 0 makes the check contactCount != 0 in
                                // loadContacts fail, so the reload after an unblock never shows
                                // the duplicate toast.
                                newCount =
                                     -1
                                contactCount = 0
                            }
                        }



                        dialog.cancel()
                        // Finishing the action mode runs onDestroyActionMode, which clears the
                        // selection and brings back the block button.
                        actionMode?.finish()
                        AppUtils.sendListRefreshBroadcast(requireContext())
                        AppUtils.sendRefreshBroadcast(requireContext())
                        // Notify adapter about the data change
                        adapter?.notifyDataSetChanged()
                        val toastMessage = b.getString(R.string.contact_unlocked_successfully)
                        Toast.makeText(b, toastMessage, Toast.LENGTH_SHORT).show()
                    }
                },
                b.resources.getString(R.string.contact_unblock),
                b.resources.getString(R.string.contact_unblock_message),
                b.resources.getString(R.string.yes),
                b.resources.getString(R.string.cancel)
            )
        } else {
            val toastMessage = getString(R.string.please_select_contacts)
            Toast.makeText(b, toastMessage, Toast.LENGTH_SHORT).show()
        }
    }


    /**
     * Each call starts a new task; results arrive through onPostExecute on the main thread.
     */
    fun searchContacts(query: String) {
        Log.d("TAG", "onQueryTextSubmit11: $query")
        SearchAsyncTask(this, query).execute()
    }

    /**
     * Holds the fragment weakly so a task that is still pending does not keep it alive.
     */
    class SearchAsyncTask(
        blockFragment: BlockFragment,
        private var query: String
    ) :
        AsyncTask<Void?, ArrayList<BlockContact?>?, ArrayList<BlockContact>>() {
        private val blockFragmentRef: WeakReference<BlockFragment>

        init {
            blockFragmentRef = WeakReference(blockFragment)
        }

        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun doInBackground(vararg params: Void?): ArrayList<BlockContact> {
            val filteredList = ArrayList<BlockContact>()
            Log.d(
                "TAG",
                "onQueryTextSubmit111: " + blockFragmentRef.get()!!.allContacts
            )
            if (blockFragmentRef.get() != null && blockFragmentRef.get()!!.allContacts != null) {
                Log.d(
                    "TAG",
                    "onQueryTextSubmit1111: " + blockFragmentRef.get()!!.allContacts.size
                )
                // A contact matches when any space-separated token of the lowercased query appears
                // in its name and number joined with no separator. For the query "ann 555", a
                // contact named Bob with number 5551234 gives "bob5551234", which contains "555",
                // so it is kept. An empty query splits to one empty token, which matches every
                // contact.
                for (item in blockFragmentRef.get()!!.allContacts) {
                    if (item == null) continue
                    val sb: StringBuilder = StringBuilder()
                    sb.append(item.name)
                    sb.append(item.number)
                    for (s in query.lowercase().split(" ".toRegex()).toTypedArray()) {
                        if (sb.toString().lowercase().contains(s)) {
                            filteredList.add(item)
                            // Stops after the first matching token so a contact is added only
                            // once.
                            break
                        }
                    }
                }
            }
            println("SearchAsyncTask.doInBackground hi log block aaa " + filteredList.size)
            return filteredList
        }


        /**
         * Sends the filtered list to updateContactList, which replaces displayedContacts but not
         * allContacts, so the next search still filters the full list.
         */
        override fun onPostExecute(result: ArrayList<BlockContact>) {
            super.onPostExecute(result)
            blockFragmentRef.get()!!.updateContactList(result)
        }
    }

    /**
     * When the page becomes visible, the adapter's current row count becomes the duplicate-check
     * baseline.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            adapter?.let { contactCount = it.itemCount }
        }
    }

    override fun onItemClick(v: View?, position: Int) {
        selectedPosition = position
        // A new repository is built on each tap.
        val repo = BlockTimeRepository(context)
        val contactId = adapter?.getContactAt(position)!!
        // Opens the details screen only when the number has at least one block schedule. The
        // observer is removed after its first result, so each tap checks once.
        val schedulesData = repo.observeTimesByNumber(contactId.number)
        schedulesData?.observe(viewLifecycleOwner) { schedules ->
            schedulesData?.removeObservers(viewLifecycleOwner)
            if (schedules?.size!! > 0) {
                BlockedDetailsActivity.start(requireContext(), adapter?.getContactAt(position)?.number.toString())
            }
        }

    }

    override fun onItemLongClick(v: View?, position: Int): Boolean {
        // Starts a new action mode on each long press using the shared callback; onCountChanged
        // keeps the title up to date afterwards.
        actionMode = activity?.startActionMode(actionModeCallback)

        // The title counts the rows selected so far, the pressed row included.
        setSelectionTitle(adapter?.selectedContacts?.size ?: 1)
        return true
    }



    override fun onCountChanged(count: Int) {
        setSelectionTitle(count)
    }

    /**
     * Writes a count of 3 as "Selection (3)"; does nothing when no action mode exists.
     */
    private fun setSelectionTitle(id: Int) {
        actionMode?.title = "Selection ($id)"
    }

    /**
     * Clears the adapter's selection and asks the activity to rebuild its options menu.
     */
    private fun refreshAdapter() {
        adapter?.clearSelection()
        activity?.invalidateOptionsMenu()
    }

    /**
     * Returns without doing anything when the fragment is detached or has no view, since
     * viewLifecycleOwner throws IllegalStateException outside the view's lifetime. The observer
     * then runs on every emission for as long as the view lives.
     */
    private fun loadContacts(isReFresh: Boolean) {
        val ctx = context ?: return
        val lifecycleOwner = try { viewLifecycleOwner } catch (e: IllegalStateException) { return }
        contactsData?.removeObservers(lifecycleOwner)
        blockRepository = BlockRepository(ctx)
        val data = blockRepository.observeAllContacts()
        contactsData = data
        data?.observe(lifecycleOwner) { contacts ->
            try {
                // If the cast fails, allContacts keeps its previous contents.
                allContacts = contacts as ArrayList<BlockContact>
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            // A successful cast refers to the emitted list itself, so reversing it in place also
            // reorders that list.
            allContacts.reverse()
            // Example: with a baseline of 4, a refresh that emits 5 sets newCount to 5 and shows
            // no toast. A refresh that emits 4 again sets newCount back to -1 and shows the
            // duplicate warning. With a baseline of 0, no toast is ever shown.
            if (!isReFresh) {
                contactCount = allContacts.size
            } else {
                newCount = allContacts.size
                if (contactCount != 0 && contactCount == allContacts.size) {
                    newCount = -1
                    getContext()?.let {
                        Toast.makeText(it,"You may have added Duplicate contact",Toast.LENGTH_SHORT).show()
                    }
                }
            }
            updateContactList(allContacts)
        }
    }

    /**
     * Hides the progress bar before the attachment check, so it disappears even when the rest is
     * skipped. Both branches show the block button and its area.
     */
    private fun updateContactList(contacts: ArrayList<BlockContact>) {
        progressBar?.visibility = View.GONE
        if (getContext() == null) return
        Log.d("TAG", "gotBlock: ${contacts.size} $adapter")
        if (contacts.isNotEmpty()) {
            ll.visibility = View.GONE
            llBtn.visibility = View.VISIBLE
            fabBlock.visibility = View.VISIBLE
            noContactFound.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
            // Refills the same list instance in place before passing it to the adapter again.
            displayedContacts.clear()
            displayedContacts.addAll(contacts)
            adapter?.updateList(displayedContacts)
            Log.d("TAG", "gotBlock1: ${displayedContacts.size} $adapter")
        } else {
            Log.d("TAG", "blockList: >> size 0 ")
            val prefs = prefs
            // Stops the call service only when the full list is also empty, so an empty search
            // result with contacts still blocked leaves the service running.
            if (prefs?.isAllRunningService == true && allContacts.isEmpty()) {
                prefs?.isAllRunningService = false
                AppUtils.stopCallService(context)
            }

            ll.visibility = View.GONE
            llBtn.visibility = View.VISIBLE
            fabBlock.visibility = View.VISIBLE
            noContactFound.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
        }
    }


    /**
     * Unblocks the single contact at position. As in deleteSelected, the work is done in onCancel.
     */
    fun showDeleteDialog(position: Int) {
        overlayLayout?.visibility = View.GONE
        val ctx: Context = requireContext()
        Utils.showConfirmDialog(
            ctx,
            object : Utils.ADialogClicked {
                override fun onConfirm() {
                }

                override fun onCancel(dialog: Dialog?) {

                    val contact: BlockContact? = adapter?.getContactAt(position)

                    blockRepository.updateContactAsync(contact)

                    // Same counter reset as the bulk path, so the following reload shows no
                    // duplicate warning.
                    newCount = -1
                    contactCount = 0

                    AppUtils.sendListRefreshBroadcast(requireContext())
                    AppUtils.sendRefreshBroadcast(requireContext())
                    Log.d("TAG", "blockList: >> size ${displayedContacts.size} ")
                    val prefs = prefs
                    // A size of 1 means the contact being removed is the last entry, checked
                    // against the list before any reload.
                    if (prefs?.isAllRunningService == true && allContacts.size == 1) {
                        prefs?.isAllRunningService = false
                        AppUtils.stopCallService(context)
                    }
                    adapter?.notifyDataSetChanged()


                    dialog?.cancel()
                }
            },
            ctx.resources.getString(R.string.unblock_contact),
            ctx.resources.getString(R.string.are_you_sure_you_want_to_unblock),
            ctx.resources.getString(R.string.yes),
            ctx.resources.getString(R.string.cancel)
        )
    }


    /**
     * Passing false sets a new baseline, so a swipe never shows the duplicate toast. The spinner
     * is cleared at once instead of waiting for data.
     */
    override fun onRefresh() {
        loadContacts(false)
        swipeLayout.isRefreshing = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
