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
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zennolin.callhistory.R
import com.zennolin.callhistory.fragments.CallLogBlockFragment
import com.zennolin.callhistory.listener.RecyclerViewClickListener
import com.zennolin.callhistory.models.RecentCall
import com.zennolin.callhistory.utils.AppUtils
import com.zennolin.callhistory.utils.CircleImageView
import com.bumptech.glide.Glide
import engine.app.adshandler.AHandler
import engine.app.server.v2.Slave
import engine.app.serviceprovider.Utils

class BlockCallLogListAdapter(private val context: Context, val calls: ArrayList<RecentCall>?, private val clickListener: RecyclerViewClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var counterSelection: BlockCallLogListAdapter.CounterSelection? = null

    private val adTypeViewId: Int = 0
    private val callViewTypeId: Int = 1
    /**
     * Decided as CallLogBlockFragment.addPlaceholders decides its fillers, which it adds just
     * before building this adapter: without a network there are none, and so no ad rows.
     */
    private val hasAdRows = !(Slave.a(context)) && Utils.isNetworkConnected(context)

    private var selectionMode = false
    /**
     * Sized once from calls at construction, so calls must be non-null here and the list must keep
     * this length while the adapter is in use.
     */
    val selectedFlags = BooleanArray(calls!!.size)
    val selectedCalls = arrayListOf<RecentCall>()
    /**
     * Returns the size of the [calls]
     *
     */
    override fun getItemCount(): Int {
        Log.d("TAG", "getItemCount: "+calls!!.size)
        return calls.size
    }


    override fun getItemViewType(position: Int): Int {
        // When Slave.a(context) returns true, or there is no network (CallLogBlockFragment then
        // adds no fillers), every row is a call row and no ad rows are produced.
        if (hasAdRows) {
            // Ad rows fall at position 2 and at multiples of 9 above 9: 2, 18, 27, 36 and so on.
            // getItemCount counts only calls, so the call at each of these indices is not shown.
            return if (position == 2 || (position % 9 == 0 && position > 9)) {
                adTypeViewId
            } else callViewTypeId
        } else {
            return callViewTypeId
        }
    }


    /**
     * Binds the data to views of the list item
     *
     * @param holder   views of the list item
     * @param position position of the list item
     *
     */

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (getItemViewType(position) == callViewTypeId) {
            //phone call
            val call = getCall(position)

            (holder as CustomViewHolder).contactNameView.text = if (call.name.isNotEmpty()) call.name else call.phoneNumber
            // Holders are recycled, so the checkbox state is restored from selectedFlags on every
            // bind.
            holder.checkBox.isChecked = selectedFlags[position]
            // In selection mode the row's button is swapped for the checkbox.
            if (selectionMode) {
                holder.imageButton.visibility = View.GONE
                holder.checkBox.visibility = View.VISIBLE
            } else {
                selectionMode = false
                holder.imageButton.visibility = View.VISIBLE
                holder.checkBox.visibility = View.GONE
            }
            // Captures the bind-time position. The cast throws ClassCastException if context is
            // not a CallLogBlockFragment.
            holder.imageButton.setOnClickListener{
                    (context as CallLogBlockFragment).blockCall(calls!![position])
            }
            holder.checkBox.setOnClickListener  {
                Log.d("TAG", "onBindViewHolder click: ")
                val cb = it as CheckBox
                // The flag and selectedCalls are updated together so that rebinds and
                // clearSelection see the same selection.
                selectedFlags[position] = cb.isChecked
                if (cb.isChecked) {
                    selectedCalls.add(calls!![position])
                    counterSelection?.onSelectionChanged(selectedCalls.size)
                    Log.d("TAG", "onBindViewHolder: "+selectedCalls.size)
                } else {
                    // remove drops the first equal element, if any.
                    selectedCalls.remove(calls!![position])
                    counterSelection?.onSelectionChanged(selectedCalls.size)
                    Log.d("TAG", "onBindViewHolder1: "+selectedCalls.size)
                }
            }

            holder.rootLayout.setOnClickListener {
                if (selectionMode) {
                    // Routing the tap through the checkbox keeps selectedFlags and selectedCalls
                    // in step.
                    holder.checkBox.performClick()
                } else {
                    clickListener.onItemClick(it, position)
                }
            }
            holder.rootLayout.setOnLongClickListener {
                // A long press enters selection mode and selects this row. The flag is set just
                // before the check, so the add branch always runs; it adds the call only if the
                // row was not already selected.
                selectionMode = true
                val wasSelected = selectedFlags[position]
                selectedFlags[position] = true
                if (selectedFlags[position]) {
                    if (!wasSelected) selectedCalls.add(calls!![position])
                } else {
                    selectedCalls.remove(calls!![position])
                }
                counterSelection?.onSelectionChanged(selectedCalls.size)
                // A full rebind is needed so every visible row swaps its button for a checkbox.
                notifyDataSetChanged()
                clickListener.onItemLongClick(it, position)
            }
            // A photo URI wins. Otherwise names without "+" go to AppUtils.loadImage, and
            // everything else gets the default drawable.
            if (call.photoUri.isNotEmpty()) {
                Glide.with(context).load(call.photoUri).into(holder.contactImageView)
            } else if (call.name.isNotEmpty() && !call.name.contains("+")) {
                AppUtils.loadImage(context, call.photoUri, holder.contactImageView, call.name)
            } else {
                Glide.with(context).load(R.drawable.personl).into(holder.contactImageView)
            }
        } else if (getItemViewType(position) == adTypeViewId) {
            // native ad row
            if (!(Slave.a(context))) {
                println("AdapterRule logs checking for recycler native medium grid")
                (holder as MyAdsHolder).adContainer.removeAllViews()
                // The container is emptied first so a recycled ad holder does not stack views.
                holder.adContainer.addView(AHandler.P().T(context as Activity))
            }
        }
    }

    /**
     * Inflates the item layout to the view holder
     *
     * @param parent   parent view of the views
     * @param viewType The integer id for the type of layout view
     * @return the view holder for the given [viewType]
     *
     */

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // When Slave.a(context) is true, only call rows are inflated, matching getItemViewType.
        if (!(Slave.a(context))) {
            return if (viewType == callViewTypeId) {
                // blocked call row layout
                val view = LayoutInflater.from(parent.context)
                        .inflate(2131558495, parent, false)
                CustomViewHolder(view)
            } else if (viewType == adTypeViewId) {
                // native ad row layout
                val view = LayoutInflater.from(parent.context)
                        .inflate(2131558666, parent, false)
                MyAdsHolder(view)
            } else {
                val view = LayoutInflater.from(parent.context)
                        .inflate(2131558495, parent, false)
                CustomViewHolder(view)
            }
        } else {
            val view = LayoutInflater.from(parent.context)
                    .inflate(2131558495, parent, false)
            return CustomViewHolder(view)
        }
    }

    class CustomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val contactImageView: CircleImageView = itemView.findViewById<View>(R.id.contactImg) as CircleImageView
        val contactNameView: TextView = itemView.findViewById<View>(R.id.contactName) as TextView
        val imageButton: Button= itemView.findViewById(R.id.img)
        val checkBox: CheckBox = itemView.findViewById(R.id.chBlock)
        val rootLayout: RelativeLayout = itemView.findViewById<View>(R.id.rl) as RelativeLayout
    }

    /**
     * The argument is the number of selected items, not a position.
     */
    interface CounterSelection {
        fun onSelectionChanged(position: Int)
    }
    class MyAdsHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val adContainer: LinearLayout

        init {
            adContainer = itemView.findViewById<View>(R.id.relative_ads_background) as LinearLayout
        }
    }
    /**
     * Resets the mode, flags and list, then rebinds every row so the checkboxes hide.
     */
    fun clearSelection() {
        selectionMode = false
        for (position in calls!!.indices) {
            selectedFlags[position] = false
        }
        selectedCalls.clear()
        notifyDataSetChanged()
    }

    /**
     * Returns the individual call of the list item from the given [position]
     *
     * @param position position of the list item
     * @return individual call of the list item from the given [position]
     */
    fun getCall(position: Int): RecentCall {
        // Throws if position is outside calls.
        return calls!![position]
    }
}
