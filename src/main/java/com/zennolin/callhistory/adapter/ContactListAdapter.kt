/*
 * Shows contacts as rows with a name, the last phone number and a photo, and keeps a multi-select
 * state alongside them. checkedStates holds one flag per index of contacts, while selectedContacts
 * holds the chosen contacts themselves, so a selection survives when filterContacts swaps the
 * list. A long press turns on selection mode. After that, a row tap toggles the row's checkbox
 * instead of going to recyclerViewClickListener. Each selection change reports the new count to
 * the listener given through setCounterSelection. What the block button does, and whether
 * checkboxes appear at all, depends on whether the context is BlockContactActivity or
 * BlockNumberActivity.
 */
package com.zennolin.callhistory.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.appnext.R
import com.zennolin.callhistory.activities.BlockContactActivity
import com.zennolin.callhistory.activities.BlockNumberActivity
import com.zennolin.callhistory.listener.RecyclerViewClickListener
import com.zennolin.callhistory.utils.AppUtils
import com.zennolin.callhistory.utils.CircleImageView
import com.bumptech.glide.Glide
import com.simplemobiletools.commons.models.SimpleContact

class ContactListAdapter(
    private var context: Context, contacts: ArrayList<SimpleContact>,
    private var recyclerViewClickListener: RecyclerViewClickListener,
    private val counterSelection: CounterSelection,
) : RecyclerView.Adapter<ContactListAdapter.CustomViewHolder>() {
    /**
     * Replaced only by filterContacts. Its indices line up with checkedStates.
     */
    var contacts: ArrayList<SimpleContact>
        private set
    /**
     * Stays null until setCounterSelection is called. Every call site uses ?., so no count is
     * reported before then.
     */
    private var counterSelectionListener: CounterSelection? = null
    /**
     * Recreated whenever contacts is set, so its size always matches contacts.size.
     */
    var checkedStates: BooleanArray
        private set
    /**
     * Set true by a long press and false by clearSelection. It decides whether rows show the
     * checkbox or the block button, and what a row tap does.
     */
    private var selectionMode = false
    /**
     * Survives filterContacts, so contacts chosen before a filter stay selected after it.
     */
    var selectedContacts = ArrayList<SimpleContact>()
        private set
    private var selectedKeys = ArrayList<Int>()

    class CustomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rowLayout: LinearLayout = itemView.findViewById<View>(R.id.rl) as LinearLayout
        val numberView: TextView =
            itemView.findViewById<View>(R.id.contactNumber) as TextView
        val nameView: TextView = itemView.findViewById<View>(R.id.contactName) as TextView
        val imageView: Button = itemView.findViewById<View>(R.id.img) as Button
        val checkBox: CheckBox = itemView.findViewById(R.id.checkbox) as CheckBox
        val contactImage: CircleImageView = itemView.findViewById(R.id.contactImg) as CircleImageView

    }

    /**
     * Redraws every row, so checkboxes hide and block buttons show again.
     */
    fun clearSelection() {
        selectionMode = false
        for (i in contacts.indices) {
            checkedStates[i] = false
        }
        selectedContacts.clear()
        notifyDataSetChanged()
    }


    fun getContact(position: Int): SimpleContact {
        return contacts[position]
    }


    /**
     * Checks are restored by contactId, not by position. Example: selected ids {3, 7} and a
     * filtered list with ids [7, 5] give checkedStates [true, false].
     */
    fun filterContacts(filtered: java.util.ArrayList<SimpleContact>) {
        contacts = filtered
        checkedStates = BooleanArray(contacts.size)
        selectedKeys = ArrayList(selectedContacts.map { it.contactId })
        for (i in contacts.indices) {
            checkedStates[i] = selectedKeys.contains(contacts[i].contactId)
        }


        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        holder.numberView.visibility = View.VISIBLE
        // With an empty phoneNumbers list, lastOrNull gives null, so the row shows no number
        // instead of throwing.
        holder.numberView.text = contacts[position].phoneNumbers.lastOrNull()
        // Only a BlockContactActivity host gets checkbox handling and the selection-mode layout.
        if (context is BlockContactActivity) {
            holder.checkBox.isChecked = checkedStates[position]
            if (selectionMode) {
                holder.imageView.visibility = View.GONE
                holder.checkBox.visibility = View.VISIBLE
            } else {
                selectionMode = false

                holder.imageView.visibility = View.VISIBLE
                holder.checkBox.visibility = View.GONE
            }
            holder.imageView.setOnClickListener {
                (context as BlockContactActivity).blockContact(contacts[position])
            }
        }
        // A BlockNumberActivity host always shows the block button, whatever the selection mode.
        if (context is BlockNumberActivity) {
            holder.imageView.visibility = View.VISIBLE
            holder.imageView.setOnClickListener {
                (context as BlockNumberActivity).blockContact(contacts[position])
            }
        }
        // Updates the flag and the selected list, then reports the new total. Example: with two
        // selected, unchecking one reports 1.
        holder.checkBox.setOnClickListener { v ->
            val checkBox = v as CheckBox
            checkedStates[position] = checkBox.isChecked
            if (checkBox.isChecked) {
                selectedContacts.add(contacts[position])
                counterSelectionListener?.onCountChanged(
                    selectedContacts.size
                )
                Log.d("TAG", "onBindViewHolder: " + selectedContacts.size)
            } else {
                selectedContacts.remove(contacts[position])
                counterSelectionListener?.onCountChanged(
                    selectedContacts.size
                )
                Log.d("TAG", "onBindViewHolder1: " + selectedContacts.size)
            }
        }
        holder.nameView.text = contacts[position].name

        // A non-empty photoUri is loaded with Glide. Otherwise AppUtils.loadImage also receives the
        // name.
        if (contacts[position].photoUri.isNotEmpty()) {
            Glide.with(context).load(contacts[position].photoUri).into(holder.contactImage)
        } else {
            AppUtils.loadImage(
                context,
                contacts[position].photoUri,
                holder.contactImage,
                contacts[position].name
            )
        }

        holder.rowLayout.setOnClickListener {
            Log.d("TAG", "click setOnClickListener >>> ")
            if (selectionMode) {
                Log.d("TAG", "click setOnClickListener >>> 11111")
                // performClick flips the checkbox and runs its listener, so a row tap updates
                // selection exactly as tapping the box would.
                holder.checkBox.performClick()
            } else {
                Log.d("TAG", "click setOnClickListener >>> 22222")
                recyclerViewClickListener.onItemClick(it, position)
            }
        }

        // A long press switches the list into selection mode and selects this row
        holder.rowLayout.setOnLongClickListener {
            selectionMode = true
            checkedStates[position] = true
            if (checkedStates[position]) {
                // The contains check stops a row that is already selected from being added twice.
                if (!selectedContacts.contains(contacts[position])) selectedContacts.add(contacts[position])
            } else {
                selectedContacts.remove(contacts[position])
            }
            counterSelectionListener?.onCountChanged(
                selectedContacts.size
            )
            // A full redraw is needed because selectionMode changes the visibility of every bound
            // row, not just this one.
            notifyDataSetChanged()
            // The lambda returns this Boolean, which tells the view whether the long press was
            // consumed.
            recyclerViewClickListener.onItemLongClick(it, position)
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(2131558497, null)
        return CustomViewHolder(view)
    }

    fun setCounterSelection(listenerSelection: CounterSelection) {
        counterSelectionListener = listenerSelection
    }


    /**
     * Receives the total number of selected contacts after each change.
     */
    interface CounterSelection {
        fun onCountChanged(count: Int)
    }

    override fun getItemCount(): Int {
        return contacts.size
    }

    /**
     * Starts with nothing checked: one false flag per initial contact.
     */
    init {
        this.contacts = contacts
        checkedStates = BooleanArray(contacts.size)
    }
}
