/*
 * Shows the device's contacts in a list that can be searched by name, and lets the user block one
 * contact by tapping it or block several by selecting them and pressing a button. initData wires
 * the views and calls fetchContacts, which builds the adapter from the loaded list and keeps a
 * full copy for filtering. Typing in the search box sends each change to filterContacts, which
 * gives the adapter a narrowed list. A tap leads through confirmBlockContact to a dialog. Blocking
 * stores a BlockContact through BlockRepository, starts the call service once per Prefs flag and
 * sends two refresh broadcasts. The adapter's selection count drives an ActionMode whose teardown
 * clears the selection.
 */
package com.zennolin.callhistory.activities

import android.app.Dialog
import android.content.Intent
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.util.Log
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zennolin.callhistory.R
import com.zennolin.callhistory.adapter.ContactListAdapter
import com.zennolin.callhistory.listener.RecyclerViewClickListener
import com.zennolin.callhistory.models.BlockContact
import com.zennolin.callhistory.repository.BlockRepository
import com.zennolin.callhistory.utils.AppUtils
import com.zennolin.callhistory.utils.Prefs
import com.q4u.autodelete.utils.Utils
import com.simplemobiletools.commons.helpers.SimpleContactsHelper
import com.simplemobiletools.commons.models.SimpleContact
import engine.app.analytics.logAnalyticsEvent
import java.util.Locale

class BlockContactActivity : BaseActivity(),
    ContactListAdapter.CounterSelection, View.OnClickListener, RecyclerViewClickListener {

    private lateinit var recyclerView: RecyclerView
    private var adapter: ContactListAdapter? = null
    private lateinit var noContactFound: TextView
    private var searchIcon: ImageView? = null
    private var titleView: TextView? = null
    private var searchCancelView: TextView? = null
    private var searchClearIcon: ImageView? = null
    private var searchEditText: EditText? = null
    /**
     * True while the search bar is open; onBackPressed reads it to decide whether back closes the
     * search or the screen.
     */
    private var searchVisible = false
    private var searchLayout: RelativeLayout? = null
    private var selectionLayout: RelativeLayout? = null
    /**
     * Non-null only while the selection ActionMode is shown; onCountChanged starts one when this
     * is null, and the callback sets it back to null on teardown.
     */
    var actionMode: ActionMode? = null
    private var actionModeCallback: ActionModeCallback? = null
    /**
     * Full, unfiltered list from fetchContacts; filterContacts always searches this copy, so
     * narrowing the query more than once never loses contacts.
     */
    private var contacts: ArrayList<SimpleContact> = ArrayList<SimpleContact>()
    /**
     * Tracks whether the last reported selection count was above zero.
     */
    private var selectionActive = false
    /**
     * Created in initData; the null checks around it cover calls made before then.
     */
    private var prefs: Prefs? = null
    /**
     * Walks every adapter position and blocks those whose checkedStates entry is set, so indices
     * must match the adapter's current list. If no adapter exists yet, nothing happens. If
     * selectedContacts is empty, only a toast is shown.
     */
    private fun blockSelectedContacts() {
        if (adapter != null) {
            if (adapter!!.selectedContacts.size > 0) {
                val size = adapter!!.itemCount
                for (i in 0 until size) {
                    if (adapter!!.checkedStates[i]) {
                        blockContact(adapter!!.getContact(i))
                    }
                }
                // The isAllRunningService flag makes the call service start only on the first
                // block while the flag is false; later blocks skip the start.
                if (prefs != null) {
                    if (!prefs!!.isAllRunningService) {
                        prefs?.isAllRunningService = true
                        AppUtils.startCallService(this)
                    }
                }
            } else showResourceToast(R.string.no_contact_selected)
        }
    }

    /**
     * Matches by case-insensitive substring on the name, using the default locale for both sides.
     * For example, the query "an" keeps both "Anna" and "Daniel". An empty query matches every
     * name, so clearing the box restores the full list.
     */
    private fun filterContacts(query: String) {
        val filteredList = ArrayList<SimpleContact>()
        for (contact in contacts) {
            val contactName = contact.name.lowercase(
                Locale.getDefault()
            )
            if (contactName.contains(query.lowercase(Locale.getDefault()))) {
                filteredList.add(contact)
            }
        }

        // Handle case when the filteredList is empty
        if (filteredList.isEmpty()) {
            // Show a message when no matching contacts are found
            Toast.makeText(this, R.string.no_matching_contact_found, Toast.LENGTH_SHORT).show()
        } else {
            // Update the adapter with the filtered list
            adapter?.filterContacts(filteredList)
        }
    }

    /**
     * Leaves searchVisible untouched; each caller resets it itself.
     */
    private fun hideSearch() {
        searchCancelView?.visibility = View.GONE
        searchLayout?.visibility = View.GONE
        titleView?.visibility = View.VISIBLE
        searchIcon?.visibility = View.VISIBLE
        hideKeyboard()
    }

    /**
     * Also invalidates the options menu so it is rebuilt after the selection is gone.
     */
    private fun resetSelection() {
        if (adapter != null) {
            adapter!!.clearSelection()
        }
        invalidateOptionsMenu()
    }

    /**
     * A count of 3 gives the title "Selection (3)"; with no active ActionMode this does nothing.
     */
    private fun updateSelectionTitle(count: Int) {
        actionMode?.title = "Selection ($count)"
    }

    /**
     * Reads the contact from the adapter's current list, so position refers to the filtered list
     * while a search is active.
     */
    private fun confirmBlockContact(position: Int) {
        val contactName = adapter!!.contacts[position].name
        // first() throws NoSuchElementException if phoneNumbers is empty, so this needs at least
        // one entry per contact.
        val number = AppUtils.stripSpaces(adapter!!.contacts[position].phoneNumbers.first())

        // The blocking work is in the listener's onCancel, and onConfirm is empty; the dialog text
        // is the block prompt followed by the contact's name and a question mark.
        Utils.showConfirmDialog(
            this,
            object : Utils.ADialogClicked {
                override fun onCancel(dialog: Dialog?) {
                    val entityTemp =
                        BlockContact(
                            adapter!!.contacts[position].name,
                            adapter!!.contacts[position].photoUri,
                            number
                        )

                    val repository =
                        BlockRepository(
                            this@BlockContactActivity
                        )
                    repository.insertContact(entityTemp)
                    Toast.makeText(
                        this@BlockContactActivity,
                        adapter!!.contacts[position].phoneNumbers.first() + " Blocked",
                        Toast.LENGTH_SHORT
                    ).show()

                    if (prefs != null) {
                        if (!prefs!!.isAllRunningService) {
                            prefs?.isAllRunningService = true
                            AppUtils.startCallService(this@BlockContactActivity)
                        }
                    }
                    // Both broadcasts go out after the insert so that receivers refreshing their
                    // lists can see the new entry.
                    AppUtils.sendListRefreshBroadcast(this@BlockContactActivity)
                    AppUtils.sendRefreshBroadcast(this@BlockContactActivity)
                    dialog?.cancel()
                }

                override fun onConfirm() {
                }
            },
            resources.getString(R.string.block_confirm_dialog) + " " + contactName + " ?",
            "",
            resources.getString(R.string.yes),
            resources.getString(com.ironsource.sdk.mediation.R.string.cancel)
        )
    }

    /**
     * Sets searchVisible and focuses the edit text after the keyboard toggle, so typed text goes
     * straight into the search box.
     */
    private fun showSearch() {
        searchCancelView?.visibility = View.VISIBLE
        searchLayout?.visibility = View.VISIBLE
        titleView?.visibility = View.GONE
        searchIcon?.visibility = View.GONE
        toggleKeyboard()
        searchVisible = true
        searchEditText?.requestFocus()
    }

    override fun initViews() {
        setContentView(R.layout.activity_contact_list)
    }

    /**
     * The toolbar must be set as the support action bar before supportActionBar is dereferenced,
     * or the !! would throw.
     */
    public override fun initData() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        searchLayout = findViewById(R.id.searchLayout)
        titleView = findViewById(R.id.block_contact_txt)
        searchEditText = findViewById(R.id.etSearch)
        searchCancelView = findViewById(R.id.tvCancel)
        searchCancelView?.setOnClickListener(this)
        searchClearIcon = findViewById(R.id.ivClear)
        searchClearIcon?.setOnClickListener(this)
        searchIcon = findViewById(R.id.ivSearch)
        searchIcon?.setOnClickListener(this)
        selectionLayout = findViewById(R.id.selectionLayout)
        prefs = Prefs(this)
        noContactFound = findViewById(R.id.no_contact_found)
        recyclerView = findViewById(R.id.mRecyclerView)
        recyclerView.setLayoutManager(LinearLayoutManager(this))
        // The adapter only exists after the loaded list reaches fetchContacts' callback; until
        // then, clicks on the block button find a null adapter and do nothing.
        fetchContacts()
        val aLinearLayout = findViewById<LinearLayout>(R.id.link_custom)
            aLinearLayout.setOnClickListener {
                val intent = Intent(this, BlockNumberActivity::class.java)
                startActivity(intent)
                hideAds()
            }


        val bLinearLayout = findViewById<LinearLayout>(R.id.link_whitelist)
        bLinearLayout.setOnClickListener{
                blockSelectedContacts()
            }

        val adLinearLayout: LinearLayout = findViewById(R.id.ad_view_container)
        adLinearLayout.addView(adView)
        // Each text change calls filterContacts, including the setText(null) used to close the
        // search, which restores the full list.
        logAnalyticsEvent(this, "FIREBASE_SELECT_CONTACT_BLOCK")
        searchEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    filterContacts(s.toString())
                }
            }
        })
        // Must be assigned before the first onCountChanged, since startActionMode is given this
        // callback.
        actionModeCallback = ActionModeCallback(this, R.menu.context_menu)
    }

    /**
     * While searching, back only closes the search and clears the query; a second back leaves the
     * screen.
     */
    override fun onBackPressed() {
        if (searchVisible) {
            searchVisible = false
            hideSearch()
            searchEditText?.setText(null)
        } else {
            super.onBackPressed()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivSearch -> showSearch()
            R.id.tvCancel -> {
                hideSearch()
                searchVisible = false
                searchEditText?.setText(null)
            }
            R.id.ivClear -> searchEditText?.setText(null)
        }
    }

    /**
     * Unlike the tap path, this blocks without a dialog and then calls finish.
     */
    fun blockContact(contact: SimpleContact){

        val entityTemp =
            BlockContact(
                contact.name,
                contact.photoUri,
                AppUtils.stripSpaces(contact.phoneNumbers.first())
            )

        val repository =
            BlockRepository(
                this@BlockContactActivity
            )
        repository.insertContact(entityTemp)
        Toast.makeText(
            this@BlockContactActivity,
            contact.phoneNumbers.first() + " Blocked",
            Toast.LENGTH_SHORT
        ).show()

        if (prefs != null) {
            if (!prefs!!.isAllRunningService) {
                prefs?.isAllRunningService = true
                AppUtils.startCallService(this@BlockContactActivity)
            }
        }
        AppUtils.sendListRefreshBroadcast(this@BlockContactActivity)
        AppUtils.sendRefreshBroadcast(this@BlockContactActivity)
        finish()
    }

    override fun onItemClick(view: View?, position: Int) {
        confirmBlockContact(position)
    }

    /**
     * Only reveals the selection layout; the selection itself is handled by the adapter through
     * onCountChanged.
     */
    override fun onItemLongClick(view: View?, position: Int): Boolean {
        if (selectionLayout != null) {
            selectionLayout!!.visibility = View.VISIBLE
        }
        // Returning true consumes the long click, so no click follows it.
        return true
    }

    /**
     * Holds the activity so that ending the ActionMode can reset the selection state and UI that
     * the activity owns.
     */
    private class ActionModeCallback(
        private val activity: BlockContactActivity,
        private val menuResId: Int
    ) : ActionMode.Callback {
        /**
         * Returning false means no action item is handled here.
         */
        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            return false
        }

        /**
         * Clears the adapter selection, resets the title and hides the selection layout. Setting
         * actionMode to null lets the next onCountChanged start a fresh mode.
         */
        override fun onDestroyActionMode(mode: ActionMode) {
            activity.resetSelection()
            activity.updateSelectionTitle(0)
            activity.actionMode?.finish()
            if (activity.selectionLayout != null) {
                activity.selectionLayout!!.visibility = View.GONE
            }
            activity.actionMode = null
        }

        /**
         * Inflates the shared context menu but hides its delete and settings items for this
         * screen.
         */
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            mode.menuInflater.inflate(menuResId, menu)
            menu.findItem(R.id.delete).isVisible = false
            menu.findItem(R.id.settings).isVisible = false
            return true
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            return false
        }
    }

    /**
     * The first count reported while no mode is active starts the ActionMode, even when the count
     * is 0. Negative counts start the mode but change neither the title nor selectionActive.
     */
    override fun onCountChanged(count: Int) {
        Log.d("12", "selectItems12: $count")
        if (actionMode == null) {
            actionMode = startActionMode(actionModeCallback)
        }
        if (count > 0) {
            updateSelectionTitle(count)
            selectionActive = true
        } else if (count == 0) {
            updateSelectionTitle(count)
            selectionActive = false
        }
    }

    private fun fetchContacts() {
        // The callback switches to the UI thread before it touches views or assigns the adapter.
        SimpleContactsHelper(this).c(false) { contacts ->
            runOnUiThread {

                // Hide the loading view
                val progBar = findViewById<View>(R.id.username)
                progBar.visibility = View.GONE

                // An empty result shows the no-contacts message and hides the list, leaving
                // adapter null.
                if (contacts.isNotEmpty()) {

                    noContactFound.visibility = View.GONE
                    recyclerView.visibility = View.VISIBLE

                    val text = findViewById<TextView>(R.id.contact_txt)
                    val htmlString =
                        ": <font color=\"#1A9991\"><u>" + contacts.size + " Contacts </u></font> "
                    text.text = Html.fromHtml(htmlString)

                    // Saved before the adapter is built so that filterContacts works from the
                    // complete list.
                    this@BlockContactActivity.contacts = contacts
                    // The activity is passed in three listener roles, and it is also registered as
                    // the counter selection after the adapter is set.
                    adapter = ContactListAdapter(
                        this@BlockContactActivity,
                        contacts,
                        this@BlockContactActivity,
                        this@BlockContactActivity
                    )
                    recyclerView.setAdapter(adapter)
                    adapter?.setCounterSelection(this@BlockContactActivity)

                } else {

                    noContactFound.visibility = View.VISIBLE
                    recyclerView.visibility = View.GONE
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow goes through onBackPressed, so it also closes an open search
            // first.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

}
