/*
 * Feeds a RecyclerView with recent calls and, unless Slave reports the app as ads-free, mixes in
 * native ad rows. setup or setData copies the call list and inserts a duplicate entry at each
 * index that getItemViewType later treats as an ad row. It then rebuilds the per-position blocked
 * and checked flags, so every array and list here is indexed by adapter position. onBindViewHolder
 * fills call rows, picks avatars and wires the call, message and delete actions. It also runs a
 * multi-select mode entered by long press, which keeps checkedItems, selectedCalls and
 * selectedPositions in step and reports the count through CounterSelection. setup must run before
 * any row is bound, since binding and the delete dialog dereference the activity and click
 * listener it stores.
 */
package com.zennolin.callhistory.adapter

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.provider.CallLog
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.appnext.R
import com.zennolin.callhistory.activities.MainActivity
import com.zennolin.callhistory.activities.SuccessfullyDeletedCall
import com.zennolin.callhistory.extensions.startCall
import com.zennolin.callhistory.listener.RecyclerViewClickListener
import com.zennolin.callhistory.models.BlockContact
import com.zennolin.callhistory.models.RecentCall
import com.zennolin.callhistory.utils.AppUtils
import com.zennolin.callhistory.utils.CircleImageView
import com.bumptech.glide.Glide
import com.simplemobiletools.commons.extensions.d
import com.simplemobiletools.commons.extensions.f

import engine.app.adshandler.AHandler
import engine.app.openads.AppOpenAdsHandler
import engine.app.server.v2.Slave

import java.text.SimpleDateFormat

/**
 * The no-argument constructor leaves everything unset; setup supplies the activity, the data and
 * the click listener.
 */
class CallerListAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * One flag per adapter position, ad placeholders included, for whether that row's checkbox is
     * ticked; markBlockedCalls recreates it all false.
     */
    private var checkedItems: BooleanArray?= null
    /**
     * One flag per adapter position, set when the call's number matches a block-list entry; a true
     * flag swaps the avatar for the blocked icon.
     */
    private var blockedItems: BooleanArray?= null
    private var activity: MainActivity? = null
    /**
     * Row types returned by getItemViewType: 0 for ad rows, 1 for call rows.
     */
    private var adViewType = 0
    private val callViewType = 1
    private var calls: ArrayList<RecentCall>? = null
    private var blockedContacts: ArrayList<BlockContact>? = null
    private var clickListener: RecyclerViewClickListener? = null
    private var selectionMode = false
    private var selectionCounter: CounterSelection?= null
    /**
     * Kept in step with selectedPositions by the checkbox and long-press handlers; clearSelection
     * is the only place that empties them.
     */
    private var selectedCalls = ArrayList<RecentCall>()
    private var selectedPositions = ArrayList<Int>()
    /**
     * Formats startTS for the date line, for example 05 Mar , 14:30 PM.
     */
    private val dateFormat = SimpleDateFormat("dd MMM , HH:mm aa")
    private var selectionCount = 0

    /**
     * Row holder for ad slots; its container is refilled on each bind.
     */
    class MyAdsHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val adContainer: LinearLayout = itemView.findViewById(R.id.relative_ads_background)
        fun getAdContainer(): LinearLayout {
            return adContainer
        }
    }

    /**
     * Looks up every row view once, when the holder is created, so binding only sets content and
     * listeners.
     */
    class CustomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val dateTimeView: TextView = itemView.findViewById(R.id.item_recents_date_time)
        private val durationView: TextView = itemView.findViewById(R.id.item_recents_duration)
        private val nameView: TextView = itemView.findViewById(R.id.item_recents_name)
        private val imageView: CircleImageView = itemView.findViewById(R.id.item_recents_image)
        private val frameView: RelativeLayout = itemView.findViewById(R.id.item_recents_frame)
        private val typeView: ImageView = itemView.findViewById(R.id.item_recents_type)
        private val directCallView: ImageView = itemView.findViewById(R.id.direct_call)
        private val directMessageView: ImageView = itemView.findViewById(R.id.direct_message)
        private val checkBox: CheckBox = itemView.findViewById(R.id.checkbox)
        private val deleteView: ImageView = itemView.findViewById(R.id.direct_delete)


        fun getDateTimeView(): TextView {
            return dateTimeView
        }

        fun getDurationView(): TextView {
            return durationView
        }

        fun getDirectCallView(): ImageView {
            return directCallView
        }

        fun getImageView(): CircleImageView {
            return imageView
        }

        fun getCheckBox(): CheckBox {
            return checkBox
        }

        fun getNameView(): TextView {
            return nameView
        }

        fun getDeleteView(): ImageView {
            return deleteView
        }

        fun getMessageView(): ImageView {
            return directMessageView
        }

        fun getFrameView(): RelativeLayout {
            return frameView
        }

        fun getTypeView(): ImageView {
            return typeView
        }
    }

    /**
     * Hides the soft keyboard through the window of the tapped view; a null view is ignored.
     */
    private fun hideKeyboard(view: View?) {
        if (view == null) {
            return
        }
        val imm =
            activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    // Flags calls whose number, less a leading "0", ends a block list entry's number
    private fun markBlockedCalls(list1: ArrayList<BlockContact>?) {
        calls?.let {
            // Both arrays are sized after the ad placeholders are inserted, so they index by
            // adapter position. Recreating checkedItems clears every tick but leaves selectedCalls
            // and selectedPositions as they were.
            checkedItems = BooleanArray(it.size)
            Log.d("TAG", "onBindViewHolder5: setCheckBlockListState")
            blockedItems = BooleanArray(it.size)
            for (i in 0 until it.size){
                // With a null block list no row is flagged, though both arrays still exist.
                if (list1 != null) {
                    // The leading "0" is dropped for the match only, so dialing, messages and
                    // deletion keep the number as the call log holds it.
                    val number = calls!![i].phoneNumber.removePrefix("0")
                    // For example, the call number 0712345 is matched as 712345, so a block entry
                    // +44712345 flags it, while 812345 would not.
                    for(j in 0 until list1.size){
                       // A call counts as blocked when a block entry's number ends with the call
                       // number; a call without a number matches none.
                       if (number.isNotEmpty() && list1[j].number.endsWith(number)){
                           // There is no break, and a later entry cannot unset the flag, so extra
                           // matches change nothing.
                           blockedItems!![i] = true
                       }
                    }
                }
            }
        }
    }


    /**
     * Builds a fresh dialog on each tap that deletes this call's log entry, or every entry for its
     * number when the dialog's checkbox is ticked.
     */
    private fun showDeleteDialog(activity: MainActivity, call: RecentCall) {

        val dialog = Dialog(activity, R.style.TransparentDialog)
        if (dialog.window != null) {
            dialog.window!!.setBackgroundDrawable(
                ColorDrawable(Color.TRANSPARENT)
            )
        }

        // The no-title feature has to be requested before setContentView, because Android rejects
        // feature requests once content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.layout_delete_dialog)
        val adContainer: LinearLayout = dialog.findViewById(R.id.ad_container)
        // The activity's native banner is placed into the dialog each time it opens.
        val nativeBanner = activity.getNativeBanner()
        adContainer.addView(nativeBanner)
        val checkDeleteAll: CheckBox = dialog.findViewById(R.id.checkBox)
        val cancelButton: View = dialog.findViewById(R.id.cancel)
        cancelButton.setOnClickListener { dialog.cancel() }
        val deleteButton: Button = dialog.findViewById(R.id.delete)

        // With calls selected, the label shows their count, for example Delete(3); the handler
        // below acts on the call passed in.
        if (selectedCalls.size>0) {
            deleteButton.text = "Delete"+"("+selectedCalls.size+")"
        }
        deleteButton.setOnClickListener {
            if (checkDeleteAll.isChecked) {
                AppUtils.deleteCallLogsByNumber(activity, call.phoneNumber)
                SuccessfullyDeletedCall.launch(activity, call.phoneNumber, 0,checkDeleteAll.isChecked)
            } else {
                // Without the tick, only the entry matching both the number and the start time,
                // passed as a string, is removed.
                AppUtils
                    .deleteCallLogByNumberAndTime(activity, call.phoneNumber, call.startTS.toString())
                SuccessfullyDeletedCall.launch(activity, call.phoneNumber, 0,checkDeleteAll.isChecked)
            }

            // Both branches end by sending a refresh broadcast, so the list can reload.
            AppUtils.sendListRefreshBroadcast(activity)
            dialog.cancel()
        }

        dialog.show()
    }

    /**
     * Zeroes selectionCount only; it does not touch the ticked rows or the selected lists.
     */
    fun resetSelectionCount(){
        Log.d("TAG", "setSlectionZero123: ")
        selectionCount = 0
    }

    /**
     * Leaves selection mode and unticks every row. It needs checkedItems to exist, so setup or
     * setData must have run first, and the CounterSelection listener is not told of the change.
     */
    fun clearSelection(){
        selectionMode = false
        selectedCalls.clear()
        selectedPositions.clear()
        Log.d("TAG", "onBindViewHolder5: removeAllSelected")
        for (i in 0 until itemCount){
            if (checkedItems!![i]){
                checkedItems!![i] = false
            }
        }
        notifyDataSetChanged()
    }



    /**
     * Replaces the list after setup and, unlike setup, redraws the whole list at the end. It does
     * not set the activity, so setup is still needed first.
     */
    fun setData(
        listRule: java.util.ArrayList<RecentCall>,
        blocklist: java.util.ArrayList<BlockContact>
    ) {
        // Copies both lists, so the placeholder inserts below never touch the caller's lists.
        this.calls = ArrayList(listRule)
        this.blockedContacts = ArrayList(blocklist)
        if (!Slave.isAdsFree(activity)) {
            calls?.let {
                var i = 0
                while (i < it.size) {
                    // Puts a placeholder row at index 2 and at every multiple of 9 above 9 by
                    // inserting the call already at that index again. The loop follows the growing
                    // list, so 26 calls gain rows at 2, 18 and 27, giving 29 items.
                    if (i == 2 || (i % 9 == 0 && i > 9)) {
                        calls!!.add(i, callAt(i))
                    }
                    i++
                }
            }

        }
        markBlockedCalls(blockedContacts)
        notifyDataSetChanged()
    }

    /**
     * Marks positions 2, 18, 27, 36 and so on as ad rows, the same indices that setup and setData
     * filled with duplicate entries; the > 9 test leaves out 9 itself.
     */
    override fun getItemViewType(position: Int): Int {
        if (!Slave.isAdsFree(activity)) {
            return if (position == 2 || position % 9 == 0 && position > 9) adViewType else callViewType
        }
        return callViewType  // this will return only when ads are not available
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Uses the holder's own type instead of recomputing it from the position.
        val viewType = holder.itemViewType
        if (viewType == callViewType) {
            val call = calls!![position]
            val customHolder = holder as CustomViewHolder
            // Avatar order: the blocked icon first, then the contact photo, then
            // AppUtils.loadImage from the name when it is non-empty and has no "+", and otherwise
            // the generic contact icon.
            if (blockedItems?.get(position) == true){
                Glide.with(activity!!).load(R.drawable.blocked_grey).into(customHolder.getImageView())
            }else if (call.photoUri.isNotEmpty()) {
                Glide.with(activity!!).load(call.photoUri).into(customHolder.getImageView())
            } else {
                if (call.name.isNotEmpty() && !call.name.contains("+")){
                    AppUtils.loadImage(activity!!,call.photoUri,customHolder.getImageView(),call.name)
                }else{
                    Glide.with(activity!!).load(R.drawable.ic_contact).into(customHolder.getImageView())
                }
            }

            var name:String = call.name
            // A grouped entry shows how many calls it stands for, itself included, so two
            // neighbour IDs turn Home into Home (3).
            if (call.neighbourIDs.isNotEmpty()){
                name = name+" ("+(call.neighbourIDs.size+1).toString()+")"
            }
            customHolder.getDateTimeView().text = dateFormat.format(call.startTS).toString()
            customHolder.getNameView().text = name

            customHolder.getDurationView().apply {
                text = call.duration.f()
                // 3 and 5 are CallLog's missed and rejected types, so the flag passed is false for
                // those types and for zero-length calls.
                d(call.type != 3 && call.type != 5 && call.duration > 0)
            }

            customHolder.getDirectCallView().setOnClickListener {
                // fetchAds is cleared before the call starts, and the keyboard is hidden
                // afterwards.
                AppOpenAdsHandler.fetchAds = false
                activity?.let { mainActivity -> mainActivity.startCall(call.phoneNumber) }
                hideKeyboard(it)
            }

            customHolder.getDeleteView().setOnClickListener {
                hideKeyboard(it)
                showDeleteDialog(activity!!, call)
            }

            customHolder.getMessageView().setOnClickListener {
                AppUtils.sendSms(activity!!, call.phoneNumber, "")
            }

            Log.d("TAG", "call log type: "+call.type)

            // Types other than incoming, outgoing, missed and rejected fall through to the
            // rejected icon.
            when (call.type) {
                CallLog.Calls.INCOMING_TYPE -> {
                    customHolder.getTypeView().setImageDrawable(activity!!.getResources().getDrawable(R.drawable.ic_inbox,null))
                }
                CallLog.Calls.OUTGOING_TYPE -> {
                    customHolder.getTypeView().setImageDrawable(activity!!.getResources().getDrawable(R.drawable.ic_out_going,null))
                }
                CallLog.Calls.MISSED_TYPE -> {
                    customHolder.getTypeView().setImageDrawable(activity!!.getResources().getDrawable(R.drawable.ic_missed_call,null))
                }
                CallLog.Calls.REJECTED_TYPE -> {
                    customHolder.getTypeView().setImageDrawable(activity!!.getResources().getDrawable(R.drawable.ic_rejected_call,null))
                }
                else -> {
                    customHolder.getTypeView().setImageDrawable(activity!!.getResources().getDrawable(R.drawable.ic_rejected_call,null))
                }
            }

            // Ticks are restored from checkedItems on every bind, because holders are recycled.
            customHolder.getCheckBox().isChecked = checkedItems!![position]
            // In selection mode the call and delete buttons give way to the checkbox; the message
            // button stays visible in both modes.
            if (selectionMode) {
                customHolder.getDeleteView().visibility = View.GONE
                customHolder.getDirectCallView().visibility = View.GONE
                customHolder.getCheckBox().visibility = View.VISIBLE
            }else{
                selectionMode = false
                customHolder.getDeleteView().visibility = View.VISIBLE
                customHolder.getDirectCallView().visibility = View.VISIBLE
                customHolder.getCheckBox().visibility = View.GONE
            }

            // The listener captures the position from this bind. On ArrayList<Int>,
            // remove(position) removes that value, not the element at that index.
            customHolder.getCheckBox().setOnClickListener {
                checkedItems!![position] = (it as CheckBox).isChecked
                if (it.isChecked){
                    selectedPositions.add(position)
                    selectedCalls.add(call)
                }else{
                    selectedPositions.remove(position)
                    selectedCalls.remove(call)
                }
                selectionCounter?.onSelectionChanged(selectedCalls.size)
            }

            // In selection mode a tap on the row toggles its checkbox through performClick, which
            // also runs the checkbox listener; otherwise the tap goes to the click listener.
            customHolder.getFrameView().setOnClickListener {
                if (selectionMode){
                    customHolder.getCheckBox().performClick()

                }else{
                    clickListener!!.onItemClick(it,position)
                }
            }

            // A long press enters selection mode and ticks this row, and wasChecked keeps an
            // already ticked call from being added twice. Redrawing every row brings up the
            // checkboxes, and the result of onItemLongClick is the value this handler returns.
            customHolder.getFrameView().setOnLongClickListener {
                selectionMode = true
                val wasChecked = checkedItems!![position]
                checkedItems!![position] = true
                if (checkedItems!![position]){
                    if (!wasChecked) {
                        selectedCalls.add(call)
                        selectedPositions.add(position)
                    }
                }else{
                    selectedPositions.remove(position)
                    selectedCalls.remove(call)
                }
                selectionCounter?.onSelectionChanged(selectedCalls.size)
                notifyDataSetChanged()
                clickListener!!.onItemLongClick(it,position)
            }


        }else
        if (viewType == adViewType) {
            if (!Slave.isAdsFree(activity)) {
                System.out.println("AdapterRule logs checking for recycler native medium grid")
                val myAdsHolder = holder as MyAdsHolder
                // The container is emptied first, so a recycled ad holder does not collect a
                // second ad view.
                myAdsHolder.getAdContainer().removeAllViews()
                myAdsHolder.getAdContainer().addView(AHandler.getInstance().getNativeMedium(activity as Activity))
            }
        }
    }

    /**
     * Ads-free apps get only call rows. Otherwise the layout follows the view type, and unknown
     * types fall back to the call row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        if (!Slave.isAdsFree(activity)) {
            if (viewType == callViewType) {
                val view: View = LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_caller_list, parent, false)
                return CustomViewHolder(view)
            } else if (viewType == adViewType) {
                val view: View = LayoutInflater.from(parent.context)
                    .inflate(R.layout.rr_native_ads_test, parent, false)
                return MyAdsHolder(view)
            }
            val view: View = LayoutInflater.from(parent.context).inflate(R.layout.layout_caller_list,
                parent,false)
            return CustomViewHolder(view)
        } else {
            val view: View = LayoutInflater.from(parent.context).inflate(R.layout.layout_caller_list,
                parent,false)
            return CustomViewHolder(view)
        }
    }

    /**
     * Stores the activity and click listener that binding relies on, copies the lists, inserts the
     * ad placeholders as setData does and builds the flag arrays, all without notifying the view.
     */
    fun setup(
        context: MainActivity,
        calls: ArrayList<RecentCall>,
        blockList: ArrayList<BlockContact>?,
        clickListener: RecyclerViewClickListener
    ) {
        activity = context
        this.calls = ArrayList(calls)
        this.blockedContacts = ArrayList(blockList)
        this.clickListener = clickListener

        if (!Slave.isAdsFree(activity)) {
            this.calls?.let {
                var i = 0
                while (i < it.size) {
                    if (i == 2 || (i % 9 == 0 && i > 9)) {
                        // The inserted copy takes the ad index and pushes the real call one place
                        // down, so 12 calls become 13 items, with the ad at 2 and the third call
                        // at 3.
                        it.add(i, callAt(i))
                    }
                    i++
                }
            }
        }
        markBlockedCalls(blockedContacts)
    }


    /**
     * Reads by adapter position, placeholders included, and fails on an index past the end of the
     * list.
     */
    private fun callAt(position: Int): RecentCall {
        return calls!![position]
    }

    /**
     * Returns the live array, so a caller's changes show up at the next bind.
     */
    fun getCheckedItems(): BooleanArray? {
        return checkedItems
    }

    /**
     * Receives the size of selectedCalls after each checkbox change or long press.
     */
    interface CounterSelection{
        fun onSelectionChanged(count:Int)
    }

    fun setSelectionCounter(listenerSelection: CounterSelection){
        selectionCounter = listenerSelection
    }

    /**
     * Counts placeholder rows too, and returns 0 before any list is set.
     */
    override fun getItemCount(): Int {
        return calls?.size ?: 0
    }

    /**
     * The returned list includes the duplicate entries that stand behind ad rows.
     */
    fun getCalls(): ArrayList<RecentCall>? {
        return calls
    }

    /**
     * Returns the live list shared with the handlers, not a copy.
     */
    fun getSelectedPositions(): ArrayList<Int> {
        return selectedPositions
    }

    fun getSelectedCalls(): ArrayList<RecentCall> {
        return selectedCalls
    }


    /**
     * Takes an adapter position, so an ad slot returns the duplicate call stored there.
     */
    fun getCall(pos:Int): RecentCall {
        return calls!![pos]
    }
}
