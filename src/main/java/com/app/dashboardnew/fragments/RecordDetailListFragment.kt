/*
 * Shows the call recordings for one phone number, taken from the "number" argument, and lets the
 * user play or delete them. onViewCreated asks RecordingListHelper to scan and registers a
 * one-shot listener. That listener keeps the position-0 CallRecordInfo entries whose number
 * matches, builds RecordListAdapterNew over records and updates the total label. A long press
 * starts an ActionMode selection whose checked rows DeleteFilesAsyncTask deletes, after which
 * scanFiles leads to loadRecordings refiltering records. Playback uses one MediaPlayer per view
 * plus a main-thread Handler that refreshes the seek bar, and onDestroyView tears both down.
 */
package com.app.dashboardnew.fragments

import android.media.MediaPlayer
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.app.autocallrecorder.R
import com.app.autocallrecorder.activities.AddNoteActivity
import com.app.autocallrecorder.models.CallRecordInfo
import com.app.autocallrecorder.utils.AppUtils
import com.app.autocallrecorder.utils.Prefs
import com.app.dashboardnew.Utils.RecordingListHelper
import com.app.dashboardnew.activity.DashBoardActivityNew
import com.app.dashboardnew.adaptor.RecordListAdapterNew
import com.app.dashboardnew.interfaces.AudioDataModel
import com.app.dashboardnew.interfaces.OnCallAndAudioListener
import com.app.dashboardnew.interfaces.OnItemClick
import java.io.File
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Implements OnItemClick so RecordListAdapterNew, which receives this fragment in its constructor,
 * can report row taps and delete taps back through onItemSelected.
 */
class RecordDetailListFragment : Fragment(), OnItemClick {

    /**
     * Holds only the filtered recordings shown here; the setter is private, but
     * LoadRecordingsListener and the loaders change this same list in place.
     */
    var records = ArrayList<AudioDataModel>()
        private set
    /**
     * Size of the whole list delivered by RecordingListHelper before any filtering, not the number
     * of rows kept in records.
     */
    internal var recordCount = 0
    private var list: ListView? = null
    private var pendingRecords = ArrayList<AudioDataModel>()
    private var tvTotal: TextView? = null
    private var tvNumber: TextView? = null
    /**
     * Public so DeleteFilesAsyncTask can read its items and checkedStates; each non-empty load in
     * onViewCreated's listener replaces it.
     */
    var mAdapter: RecordListAdapterNew? = null
    /**
     * Non-null only while the selection ActionMode is active; clearSelection sets it back to null,
     * which returns row taps to the non-selection branch.
     */
    var mActionMode: ActionMode? = null
        private set
    /**
     * Set by the first long press and reset in clearSelection; row taps toggle checkboxes only
     * while this is true and mActionMode is set.
     */
    private var isSelectionMode = false
    private var callback: ActionModeCallback? = null
    private var mp: MediaPlayer? = null
    private var playBtn: ImageView? = null
    private var pauseBtn: ImageView? = null
    private var mBackground: RelativeLayout? = null
    private var mPlayLayout: RelativeLayout? = null
    private var mSeekBar: SeekBar? = null
    private var playingPath: String? = null
    /**
     * Self-reposting seek bar task created by startSeekBarUpdates, kept as a field so pausing and
     * onDestroyView can remove it from mHandler.
     */
    private var updater: Runnable? = null
    private var tvTime: TextView? = null
    private var ivCloseBG: ImageView? = null
    /**
     * Bound to the main looper, so the updater touches views on the UI thread.
     */
    private val mHandler = Handler(Looper.getMainLooper())
    private var tvDelete: ImageView? = null
    private var scanFiles = false
    private var ivSelectAll: CheckBox? = null
    private var tvSelectTitle: TextView? = null
    private var phoneNumber: String? = null
    private var tvDurationTime: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.P, container, false)
    }

    override fun onDestroyView() {
        // The updater reads mp.currentPosition, so it is removed before the player is released;
        // setting mp to null then turns later mp?. calls into no-ops.
        updater?.let { mHandler.removeCallbacks(it) }
        mp?.release()
        mp = null
        super.onDestroyView()
    }

    /**
     * Called by the adapter: isDelete false opens the player for that row, true asks for
     * confirmation before deleting it.
     */
    override fun onItemSelected(position: Int, isDelete: Boolean) {
        if (!isDelete){
            showPlayer(position)
        }
        else{
            Log.d("TAG", "showItemDeletePrompt: ${position}")
            showItemDeleteDialog(position)
        }
    }

    /**
     * Filters the fragment's records on a worker thread down to CallRecordInfo entries whose
     * phoneNumber equals filePath; onPostExecute only logs how many matched.
     */
    class GetCallDetails : AsyncTask<Void?, Int?, List<AudioDataModel>?>() {
        private var fragmentRef: WeakReference<RecordDetailListFragment>? = null
        private var filePath: String? = null

        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun doInBackground(vararg p0: Void?): List<AudioDataModel> {
            Log.d("TAG", "doInBackground: "+filePath)
            val fragment = fragmentRef!!.get()
            var mListFiltered = mutableListOf<AudioDataModel>()

            Log.d("TAG", "doInBackground1: "+fragment!!.records.size+","+fragment!!.records)

            for (callRecord in fragment!!.records){
                Log.d("TAG", "doInBackground object: "+callRecord.position)
                if (callRecord is CallRecordInfo){

                var rowObject = callRecord.toString()
                var callRecordInfo = callRecord as CallRecordInfo
                Log.d("TAG", "doInBackground object1: "+rowObject+","+callRecordInfo.note+","+callRecordInfo.duration+","+callRecordInfo.duration)

                // A plain string equality with no country-code handling, unlike
                // matchesPhoneNumber.
                if (filePath == callRecordInfo.phoneNumber){

                        mListFiltered.add(callRecord)
                    }
                }
                else{
                    Log.d("TAG", "doInBackground object2: ")
                }
            }
            return mListFiltered
        }
        override fun onPostExecute(result: List<AudioDataModel>?) {
            super.onPostExecute(result)
            Log.d("TAG", "onPostExecute: "+result?.size)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // One MediaPlayer per created view; onDestroyView releases it.
        mp = MediaPlayer()
        mBackground = view.findViewById(R.id.V2)
        playBtn = view.findViewById(R.id.Q2)
        pauseBtn = view.findViewById(R.id.P2)
        mPlayLayout = view.findViewById(R.id.O)
        ivCloseBG = view.findViewById(R.id.o0)
        // Stop then reset returns the player to its idle state before the panel is hidden.
        ivCloseBG?.setOnClickListener(View.OnClickListener {
            mp?.stop()
            mp?.reset()
            mPlayLayout?.setVisibility(View.GONE)
        })
        mSeekBar = view.findViewById(R.id.g2)
        tvTotal = view.findViewById(R.id.b5)
        tvNumber = view.findViewById(R.id.J2)
        if (tvNumber != null) {
            // If arguments or the "number" key is missing, Kotlin's toString on null yields the
            // text "null", and that is what gets shown.
            tvNumber!!.setText(arguments?.get("number").toString())
        }

        // The same conversion means phoneNumber holds a string here, never a null reference, and
        // every filter compares against it.
        phoneNumber = arguments?.get("number").toString()
        list = view.findViewById<ListView>(R.id.R3)
        list?.setFocusable(false)

        ivSelectAll = view.findViewById(R.id.g3);
        tvSelectTitle = view.findViewById<TextView>(R.id.C4)
        tvTime = view.findViewById(R.id.t0);
        tvDurationTime = view.findViewById(R.id.z4);

        if (ivSelectAll != null) {

            // Checking select-all marks every adapter row and copies the adapter's selectable
            // count into selectedCount, so showDeleteDialog's selectedCount > 0 check passes
            // without individual taps; unchecking zeroes both.
            ivSelectAll!!.setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { compoundButton, isChecked ->
                if (isChecked) {

                    mAdapter?.setAllChecked(true)
                  val selectableCount =  mAdapter?.getSelectableCount()
                    selectedCount = selectableCount!!
                    updateActionTitle(selectableCount!!)
                }
                else {
                    mAdapter?.setAllChecked(false)
                    selectedCount = 0
                    updateActionTitle(0)
                }
            })
        }

        tvDelete = view.findViewById(R.id.R0)
        tvDelete?.setOnClickListener(View.OnClickListener {
            showDeleteDialog()
        })
        // The scan starts first, and then the listener that receives its result is registered.
        RecordingListHelper.getInstance().scanRecordings(getContext())
        // The listener removes itself after one delivery, so each later reload needs its own
        // registration, as loadRecordings does.
        RecordingListHelper.getInstance().addListener(object : OnCallAndAudioListener {
            override fun onCallAndAudioLoaded(callAndAudioList: List<AudioDataModel>) {


                // Cleared first, so a repeated delivery replaces the shown list instead of
                // extending it.
                records.clear()
                recordCount = callAndAudioList.size
                if(recordCount>0){

                    for (callRecord in callAndAudioList){

                        if (callRecord is CallRecordInfo){

                            var callRecordInfo = callRecord as CallRecordInfo

                            // Overwrites the record's phoneNumber with the number parsed from its
                            // file name, so matching uses the file name rather than any value
                            // stored before.
                            callRecordInfo.phoneNumber = AppUtils.phoneNumberFromName(callRecordInfo.file.name);

                            Log.d("RecordDetail", "audiomodel size " + callRecordInfo.phoneNumber + " / " + phoneNumber?.startsWith("+91"));

                            // Only entries with position 0 are shown; others are skipped even when
                            // the number matches.
                            if(callRecordInfo.position == 0){

                                if (callRecordInfo.phoneNumber == phoneNumber){

                                    records.add(callRecord)
                                }
                                else if(phoneNumber != null && phoneNumber?.startsWith("+91") == true){

                                    // Compare against the number without its country code
                                    if(callRecordInfo.phoneNumber == (phoneNumber?.substring(3)).toString()){

                                        // For phoneNumber "+911234567890" the compared value is
                                        // substring(3), "1234567890", so a record whose parsed
                                        // number lacks the prefix also matches.
                                        records.add(callRecord)
                                    }
                                }
                            }
                        }
                    }

                    Log.d("RecordDetail", "list size " + records.size)
                    // A new adapter is built over records on each non-empty load, with this
                    // fragment as its OnItemClick.
                    mAdapter = RecordListAdapterNew(requireContext(), records, phoneNumber, this@RecordDetailListFragment);
                    list?.setChoiceMode(ListView.CHOICE_MODE_SINGLE)
                    list?.setAdapter(mAdapter)
                }
                else{
                    // An empty delivery keeps the previous adapter, and setTotalCount then reports
                    // 0.
                    records.clear()
                }

                // Runs in both branches, so the total label always follows records.size.
                setTotalCount()

                RecordingListHelper.getInstance().removeListener(this)
            }


        })

        list?.setOnItemClickListener(AdapterView.OnItemClickListener { adapterView, viewItem, pos, l ->

            Log.d("TAG", "onViewCreated: "+pos)
            // The cast relies on the adapter's items being AudioDataModel, which
            // RecordListAdapterNew is built with.
            val callRecord = (adapterView.getItemAtPosition(
                pos
            ) as AudioDataModel)
            if (callRecord is CallRecordInfo) {
                val callRecordInfo = callRecord as CallRecordInfo
                Log.d("TAG", "Hello selectRow 123: "+isSelectionMode)
                // With an ActionMode open but isSelectionMode false, a tap does nothing.
                if(mActionMode !=null){

                    if (isSelectionMode) {
                        Log.d("TAG", "Hello selectRow 12: "+pos)
                        selectRow(viewItem, pos)
                        return@OnItemClickListener
                    }
                }
                else{
                    Log.d("TAG", "onViewCreated1: "+mActionMode)
                    // In normal mode the row's delete icon gets its listener at tap time; pos is
                    // captured, so the dialog targets this index in records.
                    var ivDelete = viewItem.findViewById<ImageView>(R.id.C0)
                    ivDelete?.setOnClickListener {

                        Log.d("TAG", "showItemDeletePrompt: "+pos)
                        showItemDeleteDialog(pos)
                    }
                }
            }
        })

        // Returning true consumes the long press so the item click does not also fire; selection
        // starts only when it is not already on.
        list?.setOnItemLongClickListener(AdapterView.OnItemLongClickListener { adapterView, view, pos, l ->

            //This will be invoked only first time when the list has to be selected
            val callRecord =
                adapterView.getItemAtPosition(pos) as AudioDataModel
            if (callRecord is CallRecordInfo) {
                if (!isSelectionMode) {
                    isSelectionMode = true
                    Log.d("TAG", "onViewCreated2: "+isSelectionMode)
                    // enableSelection runs before selectRow so mActionMode exists when selectRow
                    // sets the title.
                    enableSelection()
                    selectRow(view, pos) //Selecting pressed row
                    // Redraws every row so the adapter's selection mode shows on all of them.
                    mAdapter?.notifyDataSetChanged()
                }
            }
            true
        })
    }

    /**
     * Confirms and deletes one row by its index in records; the cast in the Yes handler holds
     * because every path that fills records keeps only CallRecordInfo entries.
     */
    private fun showItemDeleteDialog(pos: Int) {

        val deleteDialogView =
            LayoutInflater.from(requireActivity()).inflate(R.layout.C, null)
        val alertDialog1 = AlertDialog.Builder(requireActivity()).create()
        // A transparent window background leaves only the inflated layout visible.
        alertDialog1.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        alertDialog1.setView(deleteDialogView)

        val tvDeleteYes = deleteDialogView.findViewById<View>(R.id.E0)
        tvDeleteYes.setOnClickListener(View.OnClickListener {
            // A negative position leaves the dialog open without deleting.
            if (pos >= 0) {
                Log.d("TAG", "showItemDeletePrompt1: "+records[pos].toString())
                // deleteRecord also calls scanFiles, so the list reloads after this deletion.
                deleteRecord(records[pos] as CallRecordInfo)
                Toast.makeText(activity,"Deleted",Toast.LENGTH_SHORT).show()
                alertDialog1.dismiss()
            }
        })

        val tvDeleteNo = deleteDialogView.findViewById<View>(R.id.m0)
        tvDeleteNo.setOnClickListener(View.OnClickListener {
            alertDialog1.dismiss()
        })

        alertDialog1.show()

    }

    /**
     * Shows the player panel and binds play to this row; records[pos] is read when play is tapped,
     * not when the panel opens.
     */
    private fun showPlayer(pos: Int) {
        mPlayLayout?.setVisibility(View.VISIBLE)

        playBtn?.setOnClickListener {

            val callRecord = records[pos]

            if (callRecord is CallRecordInfo){

                playingPath = (callRecord as CallRecordInfo).file.toString()
                playFile((callRecord as CallRecordInfo).file)
            }
        }
    }

    /**
     * Restarts mp on the given file: reset returns it to the idle state that setDataSource needs,
     * prepare loads synchronously on the calling thread, and start plays from the beginning.
     */
    private fun playFile(file: File){
        try{
            if (mp != null) {
                mp?.reset()
                mp?.setDataSource(file.toString())
                mp?.prepare()
                mp?.start()
                playBtn?.setVisibility(View.GONE)
                pauseBtn?.setVisibility(View.VISIBLE)
                updater?.let {
                    mHandler.postDelayed(it,0)
                }
                pauseBtn?.setOnClickListener {
                    pausePlayback(file)
                }

                // Formats mm:ss from milliseconds: a 125000 ms duration gives toMinutes 2 and
                // toSeconds 125, and 125 - 120 = 5, so "02:05". Minutes are not capped at 59, so
                // 3725000 ms shows "62:05".
                val durationText = String.format(Locale.getDefault(), "%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(mp?.duration!!.toLong()),
                    TimeUnit.MILLISECONDS.toSeconds(mp?.duration!!.toLong()) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mp?.duration!!.toLong()))
                )
                tvDurationTime?.text = durationText

                // Read right after start, so this normally shows "00:00"; the seek bar updater
                // does not refresh this label.
                val positionText = String.format(Locale.getDefault(), "%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(mp?.currentPosition!!.toLong()),
                    TimeUnit.MILLISECONDS.toSeconds(mp?.currentPosition!!.toLong()) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mp?.currentPosition!!.toLong()))
                )
                tvTime?.text = positionText
                // Has to follow start and prepare because it reads mp.duration for the seek bar
                // maximum.
                startSeekBarUpdates()
            }

        }catch (e: Exception) {
            // A failure in reset, setDataSource or prepare is only printed, and the buttons keep
            // their earlier state.
            e.printStackTrace()
        }

    }

    /**
     * Pauses without dropping the data source, so the resume handler can continue from the same
     * point.
     */
    private fun pausePlayback(file: File){
        try {
            mp?.pause()
            playBtn?.setVisibility(View.VISIBLE)
            pauseBtn?.setVisibility(View.GONE)
            // Removing the updater freezes the seek bar at the paused position.
            updater?.let {
                mHandler.removeCallbacks(it)
            }

            // Play again resumes the paused source where it stopped.
            playBtn?.setOnClickListener {
                mp?.start()
                playBtn?.setVisibility(View.GONE)
                pauseBtn?.setVisibility(View.VISIBLE)
                // Reposting the current updater right away lets the seek bar resume from the
                // player's current position.
                updater?.let { mHandler.postDelayed(it, 0) }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Seek bar max and progress are both in milliseconds and refresh every 1000 ms on mHandler,
     * so pausing and onDestroyView can remove the updater.
     */
    private fun startSeekBarUpdates(){
       try{
           // Max and progress both come from mp in milliseconds, so progress / max is the played
           // fraction; a released player makes mp!! throw inside this try.
           mSeekBar?.setMax(mp?.duration!!)
           val seekHandler: Handler = mHandler
           // The runnable posts itself again after each run, giving a 1000 ms refresh loop until
           // it is removed from mHandler.
           updater = object : Runnable{
               override fun run() {
                   try {
                       mSeekBar?.setProgress(mp?.currentPosition!!)
                       // The repost sits inside the try, so a failed read of currentPosition ends
                       // the loop.
                       seekHandler.postDelayed(this, 1000)
                   } catch (e: Exception) {
                       e.printStackTrace()
                   }
               }
           }
           seekHandler.postDelayed(updater as Runnable, 1000)
       } catch (e: Exception) {
           e.printStackTrace()
       }
    }


    /**
     * Walks the external storage root on a worker thread, then reloads the recordings if the
     * fragment is still attached; the WeakReference lets the fragment be collected while the task
     * runs.
     */
    private class ScanFilesAsyncTask(recordedFragment: RecordDetailListFragment) :
        AsyncTask<String?, Void?, String?>() {
        private val fragmentRef: WeakReference<RecordDetailListFragment>
        override fun onPreExecute() {
            super.onPreExecute()
            fragmentRef.get()
        }

        override fun doInBackground(vararg p0: String?): String? {
            val directory = File(Environment.getExternalStorageDirectory().absolutePath)
            val files = directory.listFiles()
            // Returns early if the fragment is gone or the root cannot be listed, in which case
            // listFiles gives null.
            if (fragmentRef.get() == null || files == null) return null
            for (file in files) {
                // Only directories are handed to scanDirectory; plain files at the root are
                // skipped.
                if (file.isDirectory) fragmentRef.get()!!.scanDirectory(file)
            }
            return null
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            // isAdded guards loadRecordings, which needs the fragment's context.
            fragmentRef.get()?.takeIf { it.isAdded }?.loadRecordings()
        }

        init {

            Log.d("TAG", "scanFilesjfdhdjkf 222: ")

            fragmentRef = WeakReference(recordedFragment)
        }
    }


    /**
     * Sets the total label from records.size; the loop only prints each entry.
     */
    private fun setTotalCount() {
        tvTotal?.setText("Total Recordings : " + records.size)
        for (i in records.indices) {
            println("RecordedFragmentnew.onCombineRecordingLoaded post" + records[i].position)
            if (records[i] is CallRecordInfo) {
                println("RecordedFragmentnew.onCombineRecordingLoaded 111 post " + (records[i] as CallRecordInfo).contactName)
                val callRecordInfo = records[i] as CallRecordInfo
                println("RecordedFragmentnew.onCombineRecordingLoaded 222 post " + callRecordInfo.contactName + "  " + callRecordInfo.dateTime)
            }
        }
    }

    /**
     * The first call, when the IS_FILE_MOVED pref is false, sets the flag and runs
     * ScanFilesAsyncTask, which reloads when it finishes; every later call reloads at once.
     */
    protected fun scanFiles() {
        scanFiles = true

        //Reload directly if the files have already been moved
        if (Prefs.getBoolean(getContext(), "IS_FILE_MOVED", false)) {
            Log.d("TAG", "scanFilesjfdhdjkf : ")
            loadRecordings()
            return
        }
        // The flag is written before the task starts, so another call while the scan is still
        // running reloads directly.
        Prefs.putBoolean(getContext(), "IS_FILE_MOVED", true)
        val scanFilesAsyncTask = ScanFilesAsyncTask(this)
        // THREAD_POOL_EXECUTOR runs the task alongside other AsyncTasks instead of queueing it on
        // the serial default executor.
        scanFilesAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "")
    }

    /**
     * As in onViewCreated, records keeps only position-0 call records for this number, while
     * recordCount counts the whole loaded list.
     */
    private fun loadRecordings() {
        //Reloading the call recordings
        RecordingListHelper.getInstance().scanRecordings(getContext())
        // Registered fresh for this reload because the listener unregisters itself after one
        // delivery.
        RecordingListHelper.getInstance().addListener(object : OnCallAndAudioListener {
            override fun onCallAndAudioLoaded(list: List<AudioDataModel>) {
                recordCount = list.size
                if (recordCount > 0) {
                    for (i in 0 until list.size) {
                        println("RecordDeatilListFragment.onCombineRecordingLoaded " + list[i].position)
                        if (list[i] is CallRecordInfo) {
                            println("RecordedFragmentnew.onCombineRecordingLoaded 111  " + (list[i] as CallRecordInfo).contactName)
                            val callRecordInfo = list[i] as CallRecordInfo
                            println("RecordedFragmentnew.onCombineRecordingLoaded 222 " + callRecordInfo.contactName + "  " + callRecordInfo.dateTime)
                        }
                    }
                    // Copies the delivered items into records, and retainAll then filters that
                    // same list in place.
                    AppUtils.copyItems(list, records, AudioDataModel::class.java)
                    // Because && short-circuits, only position-0 CallRecordInfo entries reach
                    // matchesPhoneNumber, which also rewrites their phoneNumber from the file
                    // name.
                    records.retainAll { it is CallRecordInfo && it.position == 0 && matchesPhoneNumber(it) }
                } else {
                    records.clear()
                }
                setTotalCount()
                RecordingListHelper.getInstance().removeListener(this)
            }
        })
    }

    /**
     * Parses the number from the file name into the record, then matches it exactly or, when
     * phoneNumber starts with "+91", against phoneNumber without those three characters:
     * "+911234567890" matches both "+911234567890" and "1234567890".
     */
    private fun matchesPhoneNumber(callRecordInfo: CallRecordInfo): Boolean {
        callRecordInfo.phoneNumber = AppUtils.phoneNumberFromName(callRecordInfo.file.name)
        return callRecordInfo.phoneNumber == phoneNumber ||
                (phoneNumber?.startsWith("+91") == true && callRecordInfo.phoneNumber == phoneNumber?.substring(3))
    }

    /**
     * Handles each checked row that is a position-0 CallRecordInfo: it is deleted when isFromNoti
     * is false, and when isFromNoti is true only its path is kept for AddNoteActivity.
     */
    class DeleteFilesAsyncTask(recordedFragment: RecordDetailListFragment, private val isFromNoti: Boolean) :
        AsyncTask<String?, Void?, String?>() {
        private val fragmentRef: WeakReference<RecordDetailListFragment>
        private var deletedFilePath: String? = null
        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun doInBackground(vararg p0: String?): String? {
            val fragment = fragmentRef.get()
            // Works on a snapshot of the adapter items, so indices stay fixed while deletions run;
            // checkedStates is read with the same index.
            val mRows = fragment!!.mAdapter?.items?.toList()
            var index = 0
            val count = mRows!!.size
            while (index < count) {
                Log.d("TAG", "deleteFiles0: " + fragment.mAdapter?.checkedStates?.size + ',' + index)
                // The comparison with true treats a missing adapter or state as unchecked.
                if (fragment.mAdapter?.checkedStates?.get(index) == true) {
                    val callRecordInfo = mRows[index]
                    if (callRecordInfo is CallRecordInfo) {
                        Log.d("TAG", "deleteFiles1: " + callRecordInfo.position)
                        if (callRecordInfo.position == 0) {
                            if (isFromNoti) {
                                Log.d("TAG", "deleteFiles2: " + isFromNoti + "," + callRecordInfo.position)
                                // Each match overwrites the path, so with several checked rows
                                // only the last one reaches AddNoteActivity.
                                deletedFilePath = callRecordInfo.file.path
                            } else {
                                Log.d("TAG", "deleteFiles3: " + isFromNoti  + "," + callRecordInfo.position)
                                // deleteRecord runs here on the worker thread and calls scanFiles
                                // after every file.
                                fragmentRef.get()!!.deleteRecord(callRecordInfo)
                            }
                        }
                    }
                }
                else
                {
                    Log.d("TAG", "deleteFiles4: "  )
                }
                index++
            }
            return null
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            // Finishing the ActionMode triggers onDestroyActionMode, which clears the selection;
            // the support action bar is then shown again.
            if (fragmentRef.get()!!.mActionMode != null) {
                val actionMode: ActionMode? = fragmentRef.get()!!.mActionMode
                actionMode?.finish()
                if (fragmentRef.get()!!.activity is DashBoardActivityNew) {
                    val activity: AppCompatActivity =
                        (fragmentRef.get()!!.activity as DashBoardActivityNew?)!!
                    activity.supportActionBar!!.show()
                }
            }
            if (isFromNoti) {
                // The intent carries the kept path, with PARAM_FROM_NOTI set to false.
                val intent = Intent(fragmentRef.get()!!.getContext(), AddNoteActivity::class.java)
                intent.putExtra("PARAM_FILE_PATH", deletedFilePath)
                intent.putExtra("PARAM_FROM_NOTI", false)
                fragmentRef.get()!!.requireContext().startActivity(intent)
            }
            fragmentRef.get()!!.list?.setSelection(0);
            // loadRecordings refills records asynchronously, so the updateItems call below uses
            // records as it is at this moment.
            fragmentRef.get()!!.scanFiles()
            fragmentRef.get()!!.updateAdapterItems(fragmentRef.get()!!.records)
            fragmentRef.get()!!.mAdapter?.notifyDataSetChanged()
        }

        init {
            fragmentRef = WeakReference(recordedFragment)
        }
    }

    /**
     * Enters selection mode: the adapter shows selection state, the activity's support action bar
     * is hidden while the ActionMode is up, and the title starts from the current selectedCount.
     */
    private fun enableSelection() {
        Log.d("TAG", "enableSelection: ")
        mAdapter?.setSelectionMode(true)
        val activity = requireActivity()
        Log.d("RecordedFragmentnew", "Test enableSelection.." +activity)
        if (activity is DashBoardActivityNew) {
            activity.supportActionBar!!.hide()
        }
        callback = ActionModeCallback(this, R.menu.k,tvDelete)
        mActionMode = getActivity()?.startActionMode(callback)

        updateActionTitle(selectedCount)

    }

    /**
     * Toggles one row: the new state is the inverse of the row's checkbox and is written to the
     * adapter's checkedStates at that position and to the checkbox, and selectedCount moves by
     * one. With 2 rows checked, tapping a third sets the title count to 3.
     */
    private fun selectRow(view: View, position: Int) {

        Log.d("hi selected raw", "Hello selectRow 12 "+view+" "+position)

        // Relies on the adapter storing its ViewHolder as each row view's tag.
        val holder = view.tag as RecordListAdapterNew.ViewHolder
        val shouldCheck = !holder.checkBox.isChecked
        mAdapter?.checkedStates?.set(position, shouldCheck)
        Log.d("TAG", "selectRow: "+mAdapter?.checkedStates?.get(position));
        holder.checkBox.isChecked = shouldCheck
        if (shouldCheck) {
            selectedCount++
        } else {
            selectedCount--
        }
        updateActionTitle(selectedCount)
    }

    /**
     * Resets all selection state; onDestroyActionMode calls it after the ActionMode ends.
     */
    private fun clearSelection() {
        selectedCount = 0
        mAdapter?.setSelectionMode(false)
        mAdapter?.setAllChecked(false)
        isSelectionMode = false
        mActionMode = null
    }

    private fun updateAdapterItems(records: List<AudioDataModel>) {
        mAdapter?.updateItems(records)
    }

    /**
     * Drives the selection ActionMode: creating it inflates menuRes, preparing it shows the delete
     * icon, the select-all box and the title, and destroying it hides them and clears the
     * selection.
     */
    private class ActionModeCallback(recordDetailListFragment: RecordDetailListFragment, private val menuRes: Int, tvDelete: ImageView?):
        ActionMode.Callback {
        private val fragment: RecordDetailListFragment
        private val tvDelete: ImageView?

        override fun onCreateActionMode(actionMode: ActionMode?, menu: Menu?): Boolean {
            actionMode?.getMenuInflater()?.inflate(menuRes, menu)
            return true
        }

        override fun onPrepareActionMode(actionMode: ActionMode?, menu: Menu?): Boolean {
            tvDelete?.visibility = View.VISIBLE

            fragment.ivSelectAll?.visibility = View.VISIBLE
            fragment.tvSelectTitle?.visibility = View.VISIBLE
            // Returning false reports that the menu was not changed.
            return false
        }

        override fun onActionItemClicked(actionMode: ActionMode?, menuItem: MenuItem?): Boolean {
            // No menu item is handled here; deletion goes through the tvDelete icon instead.
            return false
        }

        override fun onDestroyActionMode(actionMode: ActionMode?) {
            fragment.mActionMode?.finish()
            tvDelete?.visibility = View.GONE
            // Unchecking select-all before clearSelection fires its listener when it was checked,
            // which also unchecks the adapter rows.
            fragment.ivSelectAll?.isChecked = false
            fragment.clearSelection()

            fragment.ivSelectAll?.visibility = View.GONE
            fragment.tvSelectTitle?.visibility = View.GONE

            if (fragment.activity is DashBoardActivityNew) {
                (fragment.activity as DashBoardActivityNew).supportActionBar!!.show()
            }
        }

        init {
            fragment = recordDetailListFragment
            this.tvDelete = tvDelete
        }
    }

    /**
     * Number of checked rows. selectRow and select-all change it, clearSelection resets it, and
     * showDeleteDialog deletes only when it is above 0.
     */
    private var selectedCount = 0
    private fun updateActionTitle(number: Int) {
        // resources needs the fragment attached; three selected rows give the d1 string followed
        // by ": 3".
        mActionMode?.setTitle(resources.getString(R.string.d1) + ": " + number)
    }

    private fun showDeleteDialog() {
        val deleteDialogView =
            LayoutInflater.from(activity).inflate(R.layout.C, null)
        val alertDialog1 = AlertDialog.Builder(requireActivity()).create()
        alertDialog1.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        alertDialog1.setView(deleteDialogView)
        val tvDeleteYes = deleteDialogView.findViewById<View>(R.id.E0)
        tvDeleteYes.setOnClickListener(View.OnClickListener {
            // With nothing selected, a toast is shown instead of deleting.
            if (selectedCount > 0) {
                deleteFiles(false)
            } else {
                Toast.makeText(
                    activity,
                    R.string.r0,
                    Toast.LENGTH_SHORT
                ).show()
                alertDialog1.dismiss()
            }
            // cancel runs in both branches, so the dialog closes even after a deletion starts.
            alertDialog1.cancel()
        })
        val tvDeleteNo = deleteDialogView.findViewById<View>(R.id.m0)
        tvDeleteNo.setOnClickListener(View.OnClickListener { alertDialog1.dismiss() })
        alertDialog1.show()
        Log.d("ActionModeCallback", "Test onActionItemClicked..." + selectedCount)
    }

    private fun deleteFiles(isFromNoti: Boolean) {
        Log.d("TAG", "deleteFiles: ")
        val deleteFilesAsyncTask = DeleteFilesAsyncTask(this, isFromNoti)
        deleteFilesAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "")

    }

    /**
     * Deletes the file, drops it from the MediaStore and reloads through scanFiles; a null file
     * skips all three steps.
     */
    protected fun deleteRecord(callRecordInfo: CallRecordInfo) {
        val file = callRecordInfo.file
        Log.d("TAG", "deleteFiles5: "+callRecordInfo.phoneNumber)
        if (file != null) {
            Log.d("TAG", "deleteFiles6: "+callRecordInfo.phoneNumber)
            file.delete()
            AppUtils.removeFromMediaStore(file)
            scanFiles()
        }

        Log.d("TAG", "deleteFiles7: "+callRecordInfo.phoneNumber)

    }

    /**
     * Recurses into each subdirectory and stops where listFiles returns null or an empty array;
     * plain files are listed but nothing is done with them.
     */
    private fun scanDirectory(directory: File?) {
        if (directory != null) {
            val listFiles = directory.listFiles()
            if (listFiles != null && listFiles.size > 0) {
                for (file in listFiles) {
                    if (file.isDirectory) {
                        scanDirectory(file)
                    }
                }
            }
        }
    }

}
