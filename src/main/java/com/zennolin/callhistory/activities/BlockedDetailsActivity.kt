/*
 * Shows the block-time entries stored for one phone number, which arrives as the "number" extra
 * set by start. initData builds the toolbar and list, then observes the repository's live data for
 * that number and swaps in a fresh adapter on each change. A long press opens a contextual action
 * mode whose title follows the adapter's selection count through the CounterSelection callback.
 * The delete action asks for confirmation, hands each selected entry to the repository, finishes
 * the action mode and announces the change. Closing the action mode clears the adapter's selection
 * and resets the title.
 */
package com.zennolin.callhistory.activities

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zennolin.callhistory.adapter.BlockDetailsListAdapter
import com.zennolin.callhistory.listener.RecyclerViewClickListener
import com.zennolin.callhistory.models.BlockContactTime
import com.zennolin.callhistory.repository.BlockTimeRepository
import com.zennolin.callhistory.utils.AppUtils
import com.ironsource.sdk.mediation.R
import com.q4u.autodelete.utils.Utils

class BlockedDetailsActivity : BaseActivity(), RecyclerViewClickListener, BlockDetailsListAdapter.CounterSelection {

    companion object {
        /**
         * The extra key must match the one initData reads; without it the list stays empty and no
         * repository is created.
         */
        fun start(context: Context, number: String) {
            context.startActivity(
                Intent(context, BlockedDetailsActivity::class.java)
                    .putExtra("number", number)
            )
        }

    }

    private var recyclerView: RecyclerView? = null
    /**
     * Null until the repository's first non-null emission; confirmDelete expects it to be set by
     * then.
     */
    private var adapter: BlockDetailsListAdapter? = null

    /**
     * Created only when the intent carries a number.
     */
    private var repository: BlockTimeRepository? = null

    override fun initViews() {
        setContentView(R.layout.activity_blocked_details)
    }

    override fun initData() {
        setSupportActionBar(findViewById(R.id.toolbar))
        // The toolbar must be installed on the line above, or supportActionBar would be null here.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        recyclerView = findViewById(R.id.recyclerView)
        recyclerView?.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        val number = intent.getStringExtra("number")

        if (number != null) {
            repository = BlockTimeRepository(this)

            // Rebuilds the adapter on each emission, an empty one included.
            repository?.observeTimesByNumber(number)
                ?.observe(this) { logList ->
                    if (logList != null) {
                        adapter = BlockDetailsListAdapter(
                            this,
                            logList as ArrayList<BlockContactTime>,
                            this
                        )
                        recyclerView?.adapter = adapter
                        // Lets the adapter report selection changes back to onSelectionChanged,
                        // which keeps the action mode title in step.
                        adapter?.counterSelection = this
                    }
                }
        }

        // Built here and passed to startActionMode on each long press.
        actionModeCallback = ActionModeCallback(this, R.menu.menu_cab)
        findViewById<LinearLayout>(R.id.adsBanner).addView(getAdView())
        hideAds()
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onItemClick(view: View?, position: Int) {

    }

    override fun onItemLongClick(view: View?, position: Int): Boolean {
        // The pressed item counts as the first selection, so the title starts at "Selection (1)".
        actionMode = startActionMode(actionModeCallback)
        updateSelectionTitle(1)
        return true
    }

    override fun onSelectionChanged(count: Int) {
        updateSelectionTitle(count)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private class ActionModeCallback(private val activity: BlockedDetailsActivity, private val menuResId: Int) : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            mode.menuInflater.inflate(menuResId, menu)
            // The shared menu's share item is hidden, because only delete is handled in
            // onActionItemClicked.
            menu.findItem(R.id.action_share).isVisible = false
            return true
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            // Returning false tells the framework the menu was not changed.
            return false
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            return when (item.itemId) {
                R.id.action_delete -> {
                    activity.confirmDelete(activity)
                    true
                }
                else -> {
                    false
                }
            }
        }

        /**
         * Runs on any exit, whether from finish() or from the back/close button, so the selection
         * and title are always reset together.
         */
        override fun onDestroyActionMode(mode: ActionMode) {
            activity.resetSelection()
            activity.updateSelectionTitle(0)
            activity.getActionMode()?.finish()
        }
    }

    private var actionMode: ActionMode? = null
    fun getActionMode() = actionMode

    fun confirmDelete(context: Context) {
        // With nothing selected, only a toast is shown and no dialog opens.
        if (adapter!!.selectedBlocks.size > 0) {
            Utils.showConfirmDialog(
                context,
                object : Utils.ADialogClicked {
                    // Confirmed: removes every selected entry, then closes the selection mode.
                    override fun onCancel(dialog: Dialog) {
                        val itemCount: Int = adapter!!.getItemCount()
                        // selectedFlags is indexed by adapter position; for example, with 3 items
                        // and flags [true, false, true], blocks 0 and 2 go to updateTimeAsync.
                        for (i in 0 until itemCount) {
                            val zs: BooleanArray? = adapter?.selectedFlags
                            if (zs!![i]) {
                                repository?.updateTimeAsync(
                                    adapter?.getBlock(i)
                                )
                            }
                        }
                        dialog.cancel()
                        // Finishing triggers onDestroyActionMode, which clears the selection and
                        // resets the title.
                        getActionMode()?.finish()
                        adapter?.notifyDataSetChanged()
                        Toast.makeText(
                            context,
                            context.getString(R.string.blockeds_deleted),
                            Toast.LENGTH_SHORT
                        ).show()
                        // Tells other components that the block list changed.
                        AppUtils.notifyBlockListChanged(context)
                    }

                    override fun onConfirm() {}
                },
                context.resources.getString(R.string.genericTitleDeleteConfirmation),
                context.resources.getString(R.string.genericMsgError),
                context.resources.getString(R.string.yes),
                context.resources.getString(R.string.cancel)
            )

        } else {
            Toast.makeText(
                this,
                getString(R.string.please_select_the_numbers_to_delete),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    private fun resetSelection() {
        adapter?.clearSelection()
        invalidateOptionsMenu()
    }

    private fun updateSelectionTitle(count: Int) {
        // For example, a count of 2 gives "Selection (2)"; nothing happens while no action mode is
        // open.
        actionMode?.title = "Selection ($count)"
    }

    private var actionModeCallback: ActionModeCallback? = null

}
