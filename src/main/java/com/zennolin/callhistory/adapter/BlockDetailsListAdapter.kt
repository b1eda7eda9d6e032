/*
 * Shows BlockContactTime entries as rows with a formatted time and a checkbox, and keeps a
 * multiple selection over them. A long press turns on selection mode, selects its row and rebinds
 * every row so the checkboxes appear. After that, tapping a row toggles its checkbox, whose
 * listener updates selectedFlags and selectedBlocks and reports the count through
 * counterSelection. clearSelection leaves selection mode and empties both. selectedFlags is sized
 * once from blockList, so the list must keep that size while this adapter is in use.
 */
package com.zennolin.callhistory.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zennolin.callhistory.R
import com.zennolin.callhistory.listener.RecyclerViewClickListener
import com.zennolin.callhistory.models.BlockContactTime
import java.text.SimpleDateFormat

class BlockDetailsListAdapter(private val context: Context, val blockList: ArrayList<BlockContactTime>, private val clickListener: RecyclerViewClickListener,
):RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    /**
     * Without a locale argument, the month name and AM/PM marker follow the device's default
     * locale.
     */
    private val dateFormat = SimpleDateFormat("dd MMM yyyy, HH:mm aa")
    private var selectionMode = false
    /**
     * Indexed by adapter position in step with blockList; selectedBlocks holds the same selection
     * as objects.
     */
    val selectedFlags = BooleanArray(blockList!!.size)
    val selectedBlocks = arrayListOf<BlockContactTime>()
    /**
     * Receives the number of selected blocks, despite its parameter name.
     */
    var counterSelection: CounterSelection? = null

    override fun getItemCount(): Int {
        return blockList!!.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val block = getBlock(position)
        (holder as CustomViewHolder).rootLayout.setOnClickListener {
            clickListener.onItemClick(it, position)
        }
        holder.timeText.text = dateFormat.format(block.time).toString()
        // Rows are recycled, so the check state and visibility are set again from the stored flags
        // on every bind.
        holder.checkBox.isChecked = selectedFlags[position]
        if (selectionMode) {
            holder.checkBox.visibility = View.VISIBLE
        } else {
            selectionMode = false
            holder.checkBox.visibility = View.GONE
        }
        // The listener keeps the position and block from this bind; remove drops the first element
        // equal to block.
        holder.checkBox.setOnClickListener {
            val cb = it as CheckBox
            selectedFlags[position] = cb.isChecked
            if (cb.isChecked) {
                selectedBlocks.add(block!!)
            } else {
                selectedBlocks.remove(block!!)
            }
            counterSelection?.onSelectionChanged(selectedBlocks.size)

        }
        holder.rootLayout.setOnClickListener {
            if (selectionMode) {
                holder.checkBox.performClick()
            } else {
                clickListener.onItemClick(it, position)
            }
        }
        // Checks contains before adding, so a row that is already selected is not added twice.
        // Whether the press is consumed depends on what onItemLongClick returns.
        holder.rootLayout.setOnLongClickListener {
            selectionMode = true
            selectedFlags[position] = true
            if (selectedFlags[position]) {
                if (!selectedBlocks.contains(block)) selectedBlocks.add(block!!)
            } else {
                selectedBlocks.remove(block!!)
            }
            counterSelection?.onSelectionChanged(selectedBlocks.size)
            notifyDataSetChanged()
            clickListener.onItemLongClick(it, position)
        }
    }



    /**
     * There is only one row type, so viewType is not used.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // block details row layout
        val view = LayoutInflater.from(parent.context).inflate(2131558492, parent, false)
        return CustomViewHolder(view)
    }

    /**
     * The closing notifyDataSetChanged rebinds every row, which hides the checkboxes again.
     */
    fun clearSelection() {
        selectionMode = false
        selectedBlocks.clear()
        val size = itemCount
        for (position in 0 until size) {
            if (selectedFlags[position]) {
                selectedFlags[position] = false
            }
        }
        notifyDataSetChanged()
    }

    class CustomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val timeText: TextView
        val checkBox: CheckBox
        val rootLayout:RelativeLayout

        init {
            timeText = itemView.findViewById<View>(R.id.contactTime) as TextView
            checkBox = itemView.findViewById<View>(R.id.checkBox) as CheckBox
            rootLayout=itemView.findViewById<View>(R.id.rl) as RelativeLayout
        }
    }
    /**
     * Returns the individual call details of the list item from the given [position]
     *
     * @param position position of the list item
     * @return individual call details of the list item from the given [position]
     */
    fun getBlock(position: Int): BlockContactTime {
        return blockList[position]
    }

    interface CounterSelection {
        fun onSelectionChanged(position: Int)
    }

}
