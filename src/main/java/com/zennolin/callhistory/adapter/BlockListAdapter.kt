/*
 * Shows blocked contacts in a RecyclerView and can mix native ad rows in among them. It also lets
 * the user select several rows for a bulk action. updateList copies the incoming list and, when
 * ads may show and the network is connected, inserts a duplicate entry at each ad slot so the item
 * count and positions include the ads. getItemViewType then applies the same slot rule to tell ad
 * rows from contact rows. onBindViewHolder fills contact rows, observes the block times for each
 * number, and routes clicks into the selection state held in checkedStates and selectedContacts.
 * The context must be an Activity that is also a LifecycleOwner, because binding casts it to both.
 */
package com.zennolin.callhistory.adapter

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView

import com.zennolin.callhistory.R
import com.zennolin.callhistory.fragments.BlockFragment
import com.zennolin.callhistory.listener.RecyclerViewClickListener
import com.zennolin.callhistory.models.BlockContact
import com.zennolin.callhistory.repository.BlockTimeRepository
import com.zennolin.callhistory.utils.AppUtils
import com.zennolin.callhistory.utils.CircleImageView
import com.bumptech.glide.Glide

import engine.app.adshandler.AHandler
import engine.app.server.v2.Slave
import engine.app.serviceprovider.Utils

/**
 * blockFragment receives the delete request from each row's block button, and
 * recyclerViewClickListener receives plain and long clicks; updateList replaces blockList rather
 * than editing it.
 */
class BlockListAdapter(
    private val blockFragment: BlockFragment,
    private val context: Context,
    private var blockList: ArrayList<BlockContact>,
    private val recyclerViewClickListener: RecyclerViewClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * These are the values returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    private val adViewType = 0
    private val contactViewType = 1

    /**
     * The host implements this to show how many contacts are selected; it is called with
     * selectedContacts.size after each checkbox change or long press.
     */
    interface CounterSelection {
        fun onCountChanged(count: Int)
    }

    var counterSelection: CounterSelection? = null
    /** Whether the last updateList put in placeholder rows for ads; only then are there ad rows. */
    private var hasAdRows = false
    /**
     * Holds one flag per adapter position, ad rows included, so updateList reallocates it whenever
     * blockList changes; indexing it by position depends on that sizing.
     */
    var checkedStates: BooleanArray
        private set
    private val selectedIds = ArrayList<Int>()
    /**
     * Holds the BlockContact objects picked by checkbox or long press, in the order they were
     * picked; only the adapter changes it.
     */
    var selectedContacts = ArrayList<BlockContact?>()
        private set
    private var selectionMode = false // whether rows show their checkboxes

    /**
     * For ad-free users, and when updateList added no placeholders (no network), every row is a
     * contact.
     */
    override fun getItemViewType(position: Int): Int {
        if (Slave.isAdFree(context) || !hasAdRows) {
            return contactViewType
        }

        // This must match the insertion rule in updateList: ad slots are position 2 and each
        // multiple of 9 from 18 on (18, 27, 36...), so position 9 is still a contact row.
        return if (position == 2 || position % 9 == 0 && position > 9) {
            adViewType
        } else {
            contactViewType
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            contactViewType -> {
                val result = getContactAt(position)
                val myHolder = holder as CustomViewHolder

                if (result.name.isNotEmpty()) {
                    myHolder.nameView.text = result.name
                } else {
                    myHolder.nameView.text = result.number
                }

                // A stored photo wins. Otherwise a name without '+' goes to AppUtils.loadImage,
                // and a bare number or a name containing '+' gets the default contact drawable.
                if (result.photoUri.isNotEmpty()) {
                    Glide.with(context).load(result.photoUri).into(myHolder.imageView)
                } else if (result.name.isNotEmpty() && !result.name.contains("+")
                ) {
                    AppUtils.loadImage(context, result.photoUri, myHolder.imageView, result.name)
                } else {
                    Glide.with(context).load(R.drawable.contact_light_ic).into(myHolder.imageView)
                }

                // Observe the block times recorded for this number
                val liveData = BlockTimeRepository(context).observeTimesByNumber(result.number)
                // A recycled holder may still observe the LiveData of the number it showed before;
                // removing those observers first keeps an old number's count from landing on this
                // row.
                myHolder.blockTimeData?.removeObservers(context as LifecycleOwner)
                myHolder.blockTimeData = liveData

                // Shows "Calls N times" for N recorded block times and hides the text when N is 0.
                liveData?.observe(context as LifecycleOwner) { list ->
                    val size = list!!.size
                    if (size > 0) {
                        myHolder.blockTimeView.visibility = View.VISIBLE
                        myHolder.blockTimeView.text = "Calls $size times"
                    } else {
                        myHolder.blockTimeView.visibility = View.GONE
                    }
                }

                // Restore checkbox state
                myHolder.checkBox.setChecked(checkedStates[position])

                // selectionMode is shared by all rows, so after a long press and a full refresh
                // every contact row swaps its block button for a checkbox.
                if (selectionMode) {
                    myHolder.checkBox.visibility = View.VISIBLE
                    myHolder.blockButton.visibility = View.GONE
                } else {
                    selectionMode = false
                    myHolder.checkBox.visibility = View.GONE
                    myHolder.blockButton.visibility = View.VISIBLE
                }

                // position is the value captured when this row was bound, and it is passed
                // straight to BlockFragment.showDeleteDialog.
                myHolder.blockButton.setOnClickListener { view: View? ->
                    // Handle block button click
                    blockFragment.showDeleteDialog(position)
                }

                myHolder.checkBox.setOnClickListener { v: View ->
                    val cb = v as CheckBox
                    // The checkbox has already toggled when this runs, so isChecked is the new
                    // state; it is written back so a later rebind restores it.
                    checkedStates[position] = cb.isChecked
                    if (cb.isChecked) {
                        selectedContacts.add(result)
                    } else {
                        selectedContacts.remove(result)
                    }

                    counterSelection?.onCountChanged(selectedContacts.size)
                }

                myHolder.rowLayout.setOnClickListener { view: View ->
                    if (selectionMode) {
                        // In selection mode a tap on the row goes through the checkbox handler,
                        // which keeps checkedStates, selectedContacts and the counter in step.
                        myHolder.checkBox.performClick()
                    } else {
                        recyclerViewClickListener.onItemClick(view, position)
                    }
                }

                myHolder.rowLayout.setOnLongClickListener { view: View ->
                    selectionMode = true
                    // wasChecked keeps a second long press on a selected row from adding the
                    // contact again; for example, two long presses on position 4 leave one entry
                    // and a count of 1.
                    val wasChecked = checkedStates[position]
                    checkedStates[position] = true

                    if (checkedStates[position]) {
                        if (!wasChecked) selectedContacts.add(result)
                    } else {
                        selectedContacts.remove(result)
                    }

                    counterSelection?.onCountChanged(selectedContacts.size)
                    // Does a full refresh so every visible row picks up selectionMode and shows
                    // its checkbox.
                    notifyDataSetChanged()

                    // The lambda's Boolean result, which says whether the long click is consumed,
                    // comes from the listener.
                    recyclerViewClickListener.onItemLongClick(view, position)
                }
            }

            adViewType -> {
                // Each bind empties the container before adding the view from
                // AHandler.getNativeAdView, so a recycled ad row never holds two ad views.
                if (!Slave.isAdFree(context)) {
                    val myHolder1 = holder as MyAdsHolder
                    myHolder1.adLayout.removeAllViews()
                    myHolder1.adLayout.addView(AHandler.getInstance().getNativeAdView(context as Activity))
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // When ads are off, every view type gets a contact row; the final return covers any
        // viewType other than the two known ones.
        if (Slave.isAdFree(context)) {
            val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_block_list, parent, false)
            return CustomViewHolder(view)

        } else {
            if (viewType == contactViewType) {
                val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_block_list, parent, false)
                return CustomViewHolder(view)
            } else if (viewType == adViewType) {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.native_ads_test, parent, false)
                return MyAdsHolder(view)
            }
        }

        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_block_list, parent, false)
        return CustomViewHolder(view)
    }

    /**
     * Leaves selection mode, empties selectedContacts and resets all flags, then rebinds so
     * checkboxes hide and block buttons return; counterSelection is not called.
     */
    fun clearSelection() {
        selectionMode = false
        selectedContacts.clear()
        for (i in 0 until itemCount) {
            if (checkedStates[i]) {
                checkedStates[i] = false
            }
        }
        notifyDataSetChanged()
    }

    // This function is called to set the updated list of blocked contacts
    fun updateList(listRule: ArrayList<BlockContact>) {
        // Uses a fresh copy, so inserting placeholders never alters the caller's list.
        blockList = ArrayList(listRule)
        hasAdRows = false

        if (!Slave.isAdFree(context)) {
            if (Utils.isNetworkConnected(context)) {
                hasAdRows = true
                Log.d("TAG", "set: " + blockList.size)
                // The loop follows the growing list, so every ad slot up to the end gets a row.
                // Each insert repeats the contact at i, and that contact moves to i+1. For
                // example, [A,B,C,D] becomes [A,B,C,C,D], and position 2 is the ad slot.
                var i = 0
                // Example with 20 contacts: inserts at 2 and 18 give 22 rows, and i reaches 22
                // before 27, so there is no third slot.
                while (i < blockList.size) {
                    if (i == 2 || i % 9 == 0 && i > 9) {
                        // Duplicate the contact as a placeholder row for the ad slot
                        blockList.add(i, getContact(i))
                    }
                    i++
                }
                Log.d("TAG", "set1: " + blockList.size)
            }
        }

        // Resets the flags to all false, sized to the list with its placeholder rows included.
        checkedStates = BooleanArray(blockList.size)
        notifyDataSetChanged()
    }

    private fun getContact(index: Int): BlockContact {
        return blockList[index]
    }

    override fun getItemCount(): Int {
        return blockList.size
    }

    fun getContactAt(position: Int): BlockContact {
        return blockList[position]
    }

    /**
     * Sizes the flags for the constructor's list. hasAdRows is still false, so every row counts as
     * a contact until updateList runs.
     */
    init {
        checkedStates = BooleanArray(blockList.size)
    }

    class MyAdsHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val adLayout: LinearLayout = itemView.findViewById(R.id.relative_ads_background)

    }

    class CustomViewHolder(itemHolderView: View) : RecyclerView.ViewHolder(itemHolderView) {
        val nameView: TextView = itemHolderView.findViewById(R.id.contactName)
        val imageView: CircleImageView = itemHolderView.findViewById(R.id.contactImg)
        val blockTimeView: TextView = itemHolderView.findViewById(R.id.blockTime)
        val rowLayout: LinearLayout = itemHolderView.findViewById(R.id.rl)
        val checkBox: CheckBox = itemHolderView.findViewById<CheckBox>(R.id.checkBox)
        val blockButton: Button = itemHolderView.findViewById<Button>(R.id.block)
        /**
         * Holds the LiveData this row last observed so the next bind can detach its observers.
         */
        var blockTimeData: LiveData<*>? = null
    }
}
