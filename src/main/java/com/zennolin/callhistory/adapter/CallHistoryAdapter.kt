/*
 * Lists call log entries in a RecyclerView and supports selecting several of them for a bulk
 * action. Each row shows the formatted start time, number, duration and an icon chosen from the
 * call type, with calls from the block list always given the block icon. Selection lives in
 * checkedStates, which holds one flag per position, along with selectedIndexes and selectedCalls.
 * It changes through checkbox taps, row taps in selection mode, long presses, selectAll,
 * deselectAll and clearSelection. A long press turns isSelectionMode on and rebinds all rows so
 * checkboxes show, and the host learns the count through the CounterSelection given to
 * setCounterSelection.
 */
package com.zennolin.callhistory.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.provider.CallLog
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zennolin.callhistory.R
import com.zennolin.callhistory.listener.RecyclerViewClickListener
import com.zennolin.callhistory.models.RecentCall
import com.simplemobiletools.commons.extensions.f

import java.text.SimpleDateFormat

class CallHistoryAdapter(
    private val context: Context,
    calls: ArrayList<RecentCall>,
    private val recyclerViewClickListener: RecyclerViewClickListener
) : RecyclerView.Adapter<CallHistoryAdapter.CustomViewHolder>() {
    /**
     * The init block assigns the constructor's list itself, not a copy, so updateCalls also
     * changes the list the caller passed in.
     */
    val calls: ArrayList<RecentCall>
    /**
     * The array is sized from the list given at construction and resized when the list is updated.
     */
    var checkedStates: BooleanArray
    /**
     * Holds the positions of checked rows in the order they were checked; on this ArrayList<Int>,
     * Kotlin's remove(position) removes that value, not the element at that index.
     */
    val selectedIndexes = ArrayList<Int>()
    private val selectedCalls = ArrayList<RecentCall?>()

    private var isSelectionMode = false
    /**
     * HH gives a 24-hour hour while aa still appends the AM/PM marker.
     */
    private val dateFormat = SimpleDateFormat("dd MMM yyyy, HH:mm aa")

    interface CounterSelection {
        fun onCountChanged(count: Int)
    }

    private var counterSelection: CounterSelection? = null

    // This function is called to set the updated list of calls
    @SuppressLint("NotifyDataSetChanged")
    fun updateCalls(listRule: ArrayList<RecentCall>) {
        calls.clear()
        calls.addAll(listRule)
        // copyOf keeps the flags at indices that still exist, pads new ones with false and drops
        // any past the end; for example, [true, false, true] grown to 5 becomes [true, false,
        // true, false, false].
        checkedStates = checkedStates.copyOf(calls.size)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.call_history_item, null)
        return CustomViewHolder(view)

    }

    override fun onBindViewHolder(holder: CustomViewHolder, @SuppressLint("RecyclerView") position: Int) {
        val result = calls[position]
        Log.d("TAG", "onBindViewHolder datatime: " + result.startTS)
        holder.dateTimeView.text = dateFormat.format(result.startTS).toString()
        holder.numberView.text = result.phoneNumber
        Log.d("TAG", "onBindViewHolder duration: " + result.duration+" "+result.type)
        holder.durationView.text = result.duration.f()
        // Reading the flag for this position lets a recycled holder show the right checked state.
        holder.checkBox.isChecked = checkedStates[position]
        if (isSelectionMode) {
            holder.checkBox.visibility = View.VISIBLE
        } else {
            isSelectionMode = false
            holder.checkBox.visibility = View.GONE
        }
        // This runs after the checkbox has toggled, so isChecked is the new state; both selection
        // lists change together here.
        holder.checkBox.setOnClickListener { v: View ->
            val cb = v as CheckBox
            checkedStates[position] = cb.isChecked
            if (cb.isChecked) {
                selectedCalls.add(result)
                selectedIndexes.add(position)
            } else {
                selectedCalls.remove(result)
                selectedIndexes.remove(position)
            }
            counterSelection?.onCountChanged(selectedCalls.size)
        }

        // A tap in selection mode is routed through the checkbox, so selection state changes in
        // one place.
        holder.frameLayout.setOnClickListener { view1: View ->
            if (isSelectionMode) {
                holder.checkBox.performClick()
            } else {
                recyclerViewClickListener.onItemClick(view1, position)
            }
        }
        holder.frameLayout.setOnLongClickListener { view1: View ->
            isSelectionMode = true
            // wasChecked keeps a repeated long press on a checked row from adding the call and its
            // index twice.
            val wasChecked = checkedStates[position]
            checkedStates[position] = true

            if (checkedStates[position]) {
                if (!wasChecked) {
                    selectedCalls.add(result)
                    selectedIndexes.add(position)
                }
            } else {
                selectedIndexes.remove(position)
                selectedCalls.remove(result)
            }

            counterSelection?.onCountChanged(selectedCalls.size)
            // Rebinds every row so all checkboxes appear now that isSelectionMode is true.
            notifyDataSetChanged()
            recyclerViewClickListener.onItemLongClick(view1, position)

        }

        // A call flagged isFromBlock gets the block icon whatever its type; otherwise only the
        // four listed CallLog types set an image.
        if (result.isFromBlock) {
            holder.typeIcon.setImageDrawable(
                context.resources.getDrawable(R.drawable.block_ic, null)
            )
        } else {
            when (result.type) {
                CallLog.Calls.INCOMING_TYPE -> holder.typeIcon.setImageDrawable(
                    context.resources.getDrawable(
                        R.drawable.incoming_ic,
                        null
                    )
                )

                CallLog.Calls.MISSED_TYPE -> holder.typeIcon.setImageDrawable(
                    context.resources.getDrawable(
                        R.drawable.missed_ic,
                        null
                    )
                )

                CallLog.Calls.OUTGOING_TYPE -> holder.typeIcon.setImageDrawable(
                    context.resources.getDrawable(
                        R.drawable.outgoing_ic,
                        null
                    )
                )

                CallLog.Calls.BLOCKED_TYPE -> holder.typeIcon.setImageDrawable(
                    context.resources.getDrawable(
                        R.drawable.block_ic,
                        null
                    )
                )
            }
        }
    }

    override fun getItemCount(): Int {
        return calls.size
    }

    class CustomViewHolder(itemHolderView: View) : RecyclerView.ViewHolder(itemHolderView) {
        val frameLayout: RelativeLayout = itemHolderView.findViewById(R.id.item_recents_frame)
        val typeIcon: ImageView = itemHolderView.findViewById(R.id.item_recents_type)
        val dateTimeView: TextView = itemHolderView.findViewById(R.id.item_recents_date_time)
        val durationView: TextView = itemHolderView.findViewById(R.id.item_recents_duration)
        val numberView: TextView = itemHolderView.findViewById(R.id.number)
        val checkBox: CheckBox = itemHolderView.findViewById(R.id.check_box)

    }

    fun setCounterSelection(listenerSelection: CounterSelection) {
        counterSelection = listenerSelection
    }

    /**
     * Resets selection mode, both lists and every flag, then rebinds so checkboxes hide;
     * counterSelection is not called.
     */
    fun clearSelection() {
        isSelectionMode = false
        selectedCalls.clear()
        selectedIndexes.clear()

        for (i in 0 until itemCount) {
            if (checkedStates[i]) {
                checkedStates[i] = false
            }
        }

        notifyDataSetChanged()
    }

    /**
     * Marks every position and rebuilds selectedIndexes as 0 until size, so the reported count
     * equals the number of rows.
     */
    fun selectAll() {
        selectedIndexes.clear()
        for (i in checkedStates.indices) {
            checkedStates[i] = true
            selectedIndexes.add(i)
        }

        counterSelection?.onCountChanged(selectedIndexes.size)
        notifyDataSetChanged()
    }

    /**
     * Unchecks everything and reports 0 but leaves isSelectionMode on, so the checkboxes stay
     * visible.
     */
    fun deselectAll() {
        selectedIndexes.clear()
        for (i in checkedStates.indices) {
            checkedStates[i] = false
        }
        counterSelection?.onCountChanged(0)
        notifyDataSetChanged()
    }

    fun isSelectionMode(): Boolean {
        return isSelectionMode
    }

    /**
     * Runs after the property initializers, so checkedStates gets its first size here, with one
     * false flag per call.
     */
    init {
        this.calls = calls
        checkedStates = BooleanArray(calls.size)
    }
}
