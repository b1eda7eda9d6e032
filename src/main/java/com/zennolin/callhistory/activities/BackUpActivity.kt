/*
 * Lists the backup files kept in the app's external files directory, creates new call-log backups,
 * restores backups into the system call log, and deletes or shares the files the user selects.
 * File scans, XML parsing and the backup trigger run on a single-thread executor. Their results
 * are posted back to the UI thread, which updates the progress bar, the list and the toasts.
 * backUpList is the shared model: each scan replaces it, updateListView sorts it newest first, and
 * restoreSelected, onItemClick and DeleteAsyncTask assume its indices match the adapter's
 * positions and checkedStates. A long press opens an action mode that swaps the backup button for
 * the restore button and sends delete and share through companion helpers, while an "update_list"
 * local broadcast triggers a fresh scan.
 */
package com.zennolin.callhistory.activities

import android.annotation.SuppressLint
import android.app.Dialog
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.StrictMode
import android.provider.CallLog
import android.util.Log
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.applovin.sdk.AppLovinSdkUtils
import com.zennolin.callhistory.backup.BackUpDetailActivity
import com.zennolin.callhistory.backup.BackupDataHandler
import com.zennolin.callhistory.backup.FileBackUpList
import com.zennolin.callhistory.backup.Utilities
import com.zennolin.callhistory.backup.adapter.FileBackUpAdapter
import com.zennolin.callhistory.backup.service.BackupCallLogService
import com.zennolin.callhistory.callback.CallBackupCallback
import com.ironsource.sdk.mediation.R
import com.q4u.autodelete.utils.Utils

import engine.app.analytics.logAnalyticsEvent

import java.io.File
import java.lang.ref.WeakReference
import java.util.Comparator
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import javax.xml.parsers.DocumentBuilderFactory

import org.w3c.dom.Document
import org.w3c.dom.Element

/**
 * Implements CallBackupCallback so progress and count updates can be driven from outside, and
 * FileBackUpAdapter.OnItemListener so row clicks and long presses reach onItemClick and
 * onItemLongClick.
 */
class BackUpActivity : BaseActivity(), CallBackupCallback, FileBackUpAdapter.OnItemListener {

    private var recyclerView: RecyclerView? = null
    /**
     * Single-thread executor created in initData, so every queued task runs one at a time in
     * submission order; restoring several files queues them one after another instead of in
     * parallel.
     */
    private var executor: ExecutorService? = null
    /**
     * Current list of backup files; refreshBackUpList swaps in a new list from the executor thread
     * and updateListView later reads and sorts it on the UI thread.
     */
    private var backUpList = ArrayList<FileBackUpList>()
    private var emptyLayout: LinearLayout? = null
    private var contentLayout: RelativeLayout? = null
    /**
     * Publicly readable so DeleteAsyncTask can reach it; a new adapter is built every time
     * updateListView finds at least one file.
     */
    var adapter: FileBackUpAdapter? = null
        private set
    private var countText: TextView? = null
    private var summaryView: TextView? = null
    private var progressBar: ProgressBar? = null
    private var backupButton: Button? = null
    private var restoreButton: Button? = null
    private var actionModeCallback: ActionModeCallback? = null
    /**
     * Set by onItemLongClick and read by DeleteAsyncTask, which finishes the mode once deletion
     * completes; it stays null until the first long press.
     */
    var actionMode: ActionMode? = null
        private set
    /**
     * Rescans the backup directory whenever the "update_list" broadcast arrives; it is registered
     * in initData and unregistered in onDestroy.
     */
    private var updateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.d("TAG", "onReceive called: ")
            loadBackUpListAsync()

        }
    }

    /**
     * Posts updateListView to the UI thread, because loadBackUpList runs on the executor and views
     * may only be touched on the main thread.
     */
    private fun updateListViewOnUiThread() {
        AppLovinSdkUtils.runOnUiThread {
            updateListView()
        }
    }

    /**
     * Blocks further taps on both backup triggers and shows the spinner before queueing the work;
     * the UI callbacks posted by runBackUpTask make them clickable again.
     */
    private fun startBackUp() {
        backupButton!!.isClickable = false
        contentLayout!!.isClickable = false
        progressBar!!.visibility = View.VISIBLE
        executor!!.execute {
            runBackUpTask()
        }
    }

    /**
     * Runs on the executor thread and reads the device call log first, so an empty history never
     * starts BackupCallLogService; either outcome is reported back through a UI-thread callback.
     */
    private fun runBackUpTask() {
        val callLogs = BackupDataHandler.getCallLogs(this)
        if (callLogs.size == 0) {
            AppLovinSdkUtils.runOnUiThread { showNoHistoryMessage() }
        } else {
            Utilities.startService(BackupCallLogService::class.java)
            AppLovinSdkUtils.runOnUiThread { showBackUpCompleted() }
        }
    }

    /**
     * Writes the bare count, e.g. "3"; DeleteAsyncTask also calls this with the number of files
     * left after deleting.
     */
    override fun onBackupResult(telCalls: Int) {
        countText!!.text = telCalls.toString()
    }

    private fun showNoHistoryMessage() {
        backupButton!!.isClickable = true
        contentLayout!!.isClickable = true
        Toast.makeText(this, "No call history available", Toast.LENGTH_SHORT).show()
        progressBar!!.visibility = View.GONE
    }

    private fun showBackUpCompleted() {
        backupButton!!.isClickable = true
        contentLayout!!.isClickable = true
        Toast.makeText(this, "Back Up Completed", Toast.LENGTH_SHORT).show()
    }

    /**
     * Reached from restoreInBackground on the executor thread, hence the post to the UI thread for
     * the spinner. The existing call dates are read first, then parsing is queued as a new task,
     * so it runs only after the current executor task ends.
     */
    private fun restoreFromFile(backupFile: File) {
        runOnUiThread {
            showProgress()
        }
        val existingDates = BackupDataHandler.getExistingDates(this)

        executor!!.execute {
            parseXmlAndInsertCalls(backupFile, existingDates)
        }
    }

    /**
     * The backup starts from the dialog's onCancel callback, which also dismisses the dialog;
     * onConfirm is left empty.
     */
    private fun confirmNewBackUp() {
        logAnalyticsEvent(this, "BACKUP_CREATE_NEW")
        Utils.showConfirmDialog(this, object : Utils.ADialogClicked {
            override fun onConfirm() {

            }

            override fun onCancel(dialog: Dialog?) {
                startBackUp()
                if (dialog != null) {
                    dialog.dismiss()
                }
            }

        }, getString(R.string.backup_confirm_dialog_title), getString(R.string.backup_confirm_dialog_message), getString(R.string.yes), getString(R.string.cancel))
    }

    /**
     * Reads every CallLog element and takes the text of the first Name, CallType, CallDayTime,
     * CallDuration and Number child of each. A record is inserted only when its CallDayTime text
     * is not already in existingDates. For example, with existingDates = ["100", "200"], a record
     * dated "200" is skipped and one dated "300" is inserted. Any parse error or missing child
     * ends the loop in the catch, but rows inserted before that point stay in the call log.
     */
    private fun parseXmlAndInsertCalls(
        backupFile: File,
        existingDates: ArrayList<String>
    ) {
        try {

            val dbf = DocumentBuilderFactory.newInstance()
            dbf.isNamespaceAware = false
            dbf.isValidating = false

            val docBuilder = dbf.newDocumentBuilder()
            val doc: Document = docBuilder.parse(backupFile)
            val nodes = doc.getElementsByTagName("CallLog")
            Log.d("TAG", "testXML: " + nodes.length)
            for (i in 0 until nodes.length) {
                val node = nodes.item(i)
                Log.d("TAG", "run11: " + node.nodeType + ",1")
                // 1 is the DOM element node type, so text and comment nodes are passed over.
                if (node.nodeType == 1.toShort()) {
                    val element = node as Element
                    val value = ContentValues()
                    // Skip calls whose date is already in the call log
                    if (!existingDates.contains(
                            element.getElementsByTagName("CallDayTime").item(0).textContent
                        )) {
                        value.put(
                            CallLog.Calls.CACHED_NAME,
                            element.getElementsByTagName("Name").item(0).textContent
                        )
                        value.put(CallLog.Calls.TYPE, element.getElementsByTagName("CallType").item(0).textContent)
                        value.put(CallLog.Calls.DATE, element.getElementsByTagName("CallDayTime").item(0).textContent)
                        value.put(CallLog.Calls.DURATION, element.getElementsByTagName("CallDuration").item(0).textContent)
                        value.put(CallLog.Calls.NUMBER, element.getElementsByTagName("Number").item(0).textContent)

                        // Inserts through the activity's content resolver into the system call
                        // log; all five values are stored as the strings read from the XML.
                        BackUpActivity@ contentResolver.insert(CallLog.Calls.CONTENT_URI, value)
                    }

                    Log.d(
                        "TAG", "testXMLVlaues: " + element.getElementsByTagName("Name").item(
                            0
                        ).textContent + "," + element.getElementsByTagName("CallType").item(
                            0
                        ).textContent + "," + element.getElementsByTagName("CallDayTime").item(
                            0
                        ).textContent + "," + element.getElementsByTagName("CallDuration").item(
                            0
                        ).textContent + "," + element.getElementsByTagName("Number").item(
                            0
                        ).textContent + "," + element.getElementsByTagName("_id").item(0).textContent
                    )
                }
            }
            println("----------------------------")
            Log.d("TAG", "run13: " + nodes.length)
        } catch (e: java.lang.Exception) {
            Log.d("TAG", "testXML1: " + e.message)
        }
        // Runs on both the success and the exception path, so the spinner is always hidden once
        // parsing ends.
        runOnUiThread {
            hideProgress()
        }
        restoreButton!!.isClickable = true
    }

    override fun showProgress() {
        progressBar!!.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        progressBar!!.visibility = View.GONE
    }

    /**
     * A null filePath does nothing, and the result of File.delete is not checked; it is called on
     * DeleteAsyncTask's background thread through deleteFileOf.
     */
    private fun deleteBackUpFile(backUpLog: FileBackUpList) {
        Log.d("TAG", "delete7: ")
        backUpLog.filePath?.let {
            Log.d("TAG", "delete8: ")
            File(it).delete()
        }
    }

    /**
     * When the dialog's onCancel callback fires, it starts DeleteAsyncTask. With nothing selected,
     * only a toast is shown.
     */
    private fun confirmDeleteSelected() {
        Log.d("TAG", "delete1: ")
        if (adapter?.selectedItems?.size!! > 0) {
            Utils.showConfirmDialog(this, object : Utils.ADialogClicked {
                override fun onConfirm() {
                }

                override fun onCancel(dialog: Dialog?) {
                    DeleteAsyncTask(this@BackUpActivity).execute()
                    // Close the dialog after executing the task
                    if (dialog != null) {
                        dialog.dismiss()
                    }
                }

            }, resources.getString(R.string.back_up_dialog_title), resources.getString(R.string.back_up_dialog_message), resources.getString(R.string.yes), resources.getString(R.string.cancel))

        } else {
            Toast.makeText(this, getString(R.string.no_calllog_selected), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Shows the spinner on the UI thread before queueing the scan, and updateListView hides it
     * afterwards.
     */
    private fun loadBackUpListAsync() {
        progressBar!!.visibility = View.VISIBLE
        executor!!.execute {
            loadBackUpList()
        }
    }

    /**
     * Runs on the executor, so the rescan and the UI refresh always come in this order.
     */
    private fun loadBackUpList() {
        refreshBackUpList()

        updateListViewOnUiThread()
    }

    /**
     * Walks the adapter positions and restores each checked entry. An index is looked up only when
     * it does not exceed checkedStates' last index, so a shorter states list skips the trailing
     * rows. Each file is queued with the flag set to false, so the per-file toast is suppressed
     * and this method shows a single toast.
     */
    private fun restoreSelected(view: View) {
        for (index in 0 until adapter!!.itemCount) {
            if (index <= (adapter?.checkedStates?.lastIndex
                    ?: 0) && adapter?.checkedStates!![index] == true) {
                restoreFile(backUpList[index].filePath, false)
            }
        }
        progressBar!!.visibility = View.GONE
        Toast.makeText(this, getString(R.string.restored_successfully), Toast.LENGTH_SHORT).show()
    }

    /**
     * Lists every entry in the "/bks" external files directory without filtering, keeping name,
     * absolute path and lastModified. If the directory is unavailable or listing throws, the
     * exception is caught and the list returned is empty or partial.
     */
    private fun scanBackUpFiles(): ArrayList<FileBackUpList> {
        val stringToReturn = ArrayList<FileBackUpList>()
        try {

            val backUpDirectory: File? = getExternalFilesDir("/bks")
            backUpDirectory!!.listFiles()?.let {
                for (i in it.indices) {
                    stringToReturn.add(
                        FileBackUpList(
                            it[i].name,
                            it[i].absolutePath, it[i].lastModified()
                        )
                    )
                }
            }
            val appDirectory = getExternalFilesDir("/bks")!!.path
            val directory = File(appDirectory)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            Log.d("TAG", "onCreate1: " + e.message)
        }

        return stringToReturn
    }

    /**
     * Replaces the list reference instead of changing it in place, so the old adapter keeps its
     * own list until updateListView builds a new one.
     */
    private fun refreshBackUpList() {
        backUpList = scanBackUpFiles()
        Log.d("TAG", "getBackUpList: " + backUpList.size)
    }

    /**
     * Sorts, shows the list, and rebuilds the adapter and layout manager on every call, so
     * selection state from a previous adapter does not carry over. An empty list only hides the
     * RecyclerView and shows the empty layout.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun updateListView() {
        progressBar!!.visibility = View.GONE
        Log.d("TAG", "getBackUpList1: " + backUpList.size)
        // date2 is compared to date1, which gives newest first; lastModified values 100, 300 and
        // 200 end up ordered 300, 200, 100. The comparator throws if any dataTime is null.
        backUpList.sortWith(Comparator { date1, date2 ->
            date2.dataTime?.compareTo(date1.dataTime!!)!!
        })
        if (backUpList.size > 0) {
            recyclerView!!.visibility = View.VISIBLE
            emptyLayout?.visibility = View.GONE
            contentLayout?.visibility = View.VISIBLE
            countText?.visibility = View.VISIBLE
            summaryView?.visibility = View.VISIBLE
            // Uses the " : n" format, e.g. " : 4", unlike the bare number written by
            // onBackupResult.
            countText!!.text = " : " + backUpList.size.toString()
            adapter = FileBackUpAdapter(this@BackUpActivity, backUpList, this, this)
            val layoutManager = LinearLayoutManager(this@BackUpActivity)
            layoutManager.orientation = LinearLayoutManager.VERTICAL
            recyclerView!!.layoutManager = layoutManager

            recyclerView!!.adapter = adapter
            adapter?.notifyDataSetChanged()

            // Each change in the adapter's selection count updates the action mode title through
            // onSelectionChanged.
            adapter?.setCounterSelection { selectedCount ->
                onSelectionChanged(selectedCount)
            }
        } else {
            recyclerView!!.visibility = View.GONE
            emptyLayout!!.visibility = View.VISIBLE
        }
    }

    /**
     * Called when the action mode closes; invalidateOptionsMenu makes the menu rebuild after the
     * selection is cleared.
     */
    private fun clearSelection() {
        adapter?.logSelectionReset()
        adapter?.clearSelection()
        invalidateOptionsMenu()
    }

    /**
     * The restore runs in two hops: this queues restoreInBackground, which calls restoreFromFile,
     * and that queues the XML parse as another executor task.
     */
    private fun restoreFile(filePath: String, mFileNameFlag: Boolean) {
        progressBar!!.visibility = View.VISIBLE

        executor!!.execute {
            restoreInBackground(filePath, mFileNameFlag)
        }
    }

    /**
     * mFileNameFlag is true for a single restore started from a row's restore label and false for
     * the batch started by restoreSelected; only the true case hides the spinner and shows a toast
     * here.
     */
    private fun restoreInBackground(filePath: String, mFileNameFlag: Boolean) {
        try {
            Log.d("TAG", "restoreCallLogs1: $filePath")
            val myFilePath = File(filePath)
            restoreFromFile(myFilePath)

        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            Log.d("TAG", "onCreate1: " + e.message)
        }

        AppLovinSdkUtils.runOnUiThread {
            hideProgressAndToast(mFileNameFlag)
        }
    }

    private fun hideProgressAndToast(mFileNameFlag: Boolean) {
        if (mFileNameFlag) {
            progressBar!!.visibility = View.GONE
            Toast.makeText(this, getString(R.string.restored_successfully), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Does nothing outside action mode; otherwise the title reads like "Selection (2)".
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun setSelectionTitle(selectionCount: Int) {
        if (actionMode != null) {
            Log.d("TAG", "setPageTitle:2 $actionMode,$selectionCount")
            actionMode!!.title = "Selection ($selectionCount)"
        }
    }

    private fun onSelectionChanged(selectedCount: Int) {
        setSelectionTitle(selectedCount)
    }

    private fun shareSelectedFiles() {
        ShareToOtherAsyncTask(this).execute()
    }

    /**
     * The executor and progressBar must be set before loadBackUpListAsync, because it dereferences
     * both with !!. Every view field is looked up here, so all other methods assume this has
     * already run.
     */
    override fun initData() {
        logAnalyticsEvent(this@BackUpActivity, "BACKUP_PAGE")
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        executor = Executors.newSingleThreadExecutor()
        recyclerView = findViewById(R.id.recycler_file_back_up)
        emptyLayout = findViewById(R.id.layout_empty_file_back_up)
        countText = findViewById(R.id.tv_count_file_back_up)
        summaryView = findViewById(R.id.tv_summary_file_back_up)
        progressBar = findViewById(com.appnext.R.id.progress_circular)
        backupButton = findViewById(R.id.button_back_up_file)
        contentLayout = findViewById(R.id.layout_content_file_back_up)
        // adView is supplied by BaseActivity and placed in the banner container here.
        findViewById<LinearLayout>(R.id.layout_adView).addView(adView)
        restoreButton = findViewById(R.id.button_restore_file)
        // The callback is built once and reused each time a long press starts an action mode.
        actionModeCallback = ActionModeCallback(this, R.menu.menu_file_back_up_selection)
        loadBackUpListAsync()
        val filter = IntentFilter().apply {
            addAction("update_list")
        }
        // Receives "update_list" only through LocalBroadcastManager, i.e. from inside this app's
        // process.
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, filter)
        backupButton?.setOnClickListener { view ->
            confirmNewBackUp()
        }
        contentLayout?.setOnClickListener { view ->
            confirmNewBackUp()
        }
        restoreButton?.setOnClickListener {
            restoreSelected(it)
        }
    }

    /**
     * Sets the layout whose views initData then looks up by id, so it has to be in place before
     * initData runs.
     */
    override fun initViews() {
        setContentView(R.layout.activity_back_up)
    }

    /**
     * Matches the registration in initData so the receiver does not outlive the activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId ==
            android.R.id.home
        ) {
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    /**
     * Holds the activity directly and reaches its private views and actions through the companion
     * helpers.
     */
    private class ActionModeCallback(
        private val backUpActivity: BackUpActivity,
        private val menuResId: Int
    ) : ActionMode.Callback {
        private var selectAllBox: CheckBox? = null

        /**
         * Shows the restore button in place of the backup button while selecting. selectAllBox
         * stays null if the select_all item's action view is not a CheckBox.
         */
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            mode.menuInflater.inflate(menuResId, menu)
            getRestoreButton(backUpActivity)?.visibility = View.VISIBLE
            getBackupButton(backUpActivity)?.visibility = View.GONE
            selectAllBox = menu.findItem(R.id.select_all).actionView as? CheckBox
            Log.d("TAG", "onCreateActionMode124: $selectAllBox, ${R.id.select_all}")
            return true
        }

        /**
         * Returning false means the menu is not changed when the mode is prepared again.
         */
        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            return false
        }

        /**
         * Delete asks for confirmation first, and share hands off to ShareToOtherAsyncTask; any
         * other item is left unhandled.
         */
        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            return when (item.itemId) {
                R.id.delete -> {
                    Log.d("TAG", "delete: ")
                    confirmDeleteOf(backUpActivity)
                    true
                }

                R.id.share -> {
                    shareSelectedOf(backUpActivity)
                    true
                }

                else -> false
            }
        }

        /**
         * Undoes everything onCreateActionMode changed, resets the title to 0, clears the
         * adapter's selection and redraws the rows. This also runs when DeleteAsyncTask calls
         * finish on the mode.
         */
        override fun onDestroyActionMode(mode: ActionMode) {
            getRestoreButton(backUpActivity)?.visibility = View.GONE
            getBackupButton(backUpActivity)?.visibility = View.VISIBLE
            setSelectionTitleOf(backUpActivity, 0)
            clearSelectionOf(backUpActivity)
            selectAllBox?.isChecked = false
            selectAllBox?.isSelected = false
            selectAllBox?.visibility = View.GONE
            backUpActivity.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Starts the contextual mode and titles it as one selected item; marking the pressed row as
     * checked is left to the adapter.
     */
    override fun onItemLongClick(view: View?, position: Int) {
        Log.d("TAG", "OnItemLongClickListener: $position")
        actionMode = startActionMode(actionModeCallback)
        setSelectionTitle(1)
    }

    /**
     * View.findViewById returns the view itself when its own id matches, so the first branch runs
     * only when the clicked view is the row's restore label. Any other click opens
     * BackUpDetailActivity with the file's name, path and time; the time must be non-null.
     */
    override fun onItemClick(view: View?, position: Int) {
        if (view == view?.findViewById<TextView>(R.id.tv_restore_file)) {
            restoreFile(backUpList[position].filePath, true)
        } else {
            val intent = Intent(this, BackUpDetailActivity::class.java)
            intent.putExtra("file_name", backUpList[position].fileName)
            intent.putExtra("file_path", backUpList[position].filePath)
            intent.putExtra("file_datetime", backUpList[position].dataTime!!)
            startActivity(intent)
            hideAds()
        }
    }

    /**
     * Static forwarders that the nested ActionModeCallback and DeleteAsyncTask use to reach the
     * activity's private views and actions.
     */
    companion object {
        @JvmStatic
        private fun shareSelectedOf(activity: BackUpActivity){
            activity.shareSelectedFiles()
        }

        @JvmStatic
        private fun clearSelectionOf(activity: BackUpActivity){
            activity.clearSelection()
        }

        @JvmStatic
        private fun setSelectionTitleOf(activity: BackUpActivity, selectionCount : Int){
            activity.setSelectionTitle(selectionCount)
        }

        @JvmStatic
        private fun getRestoreButton(activity: BackUpActivity): Button? {
            return activity.restoreButton
        }

        @JvmStatic
        private fun getContentLayout(activity: BackUpActivity): RelativeLayout? {
            return activity.contentLayout
        }

        @JvmStatic
        private fun getEmptyLayout(activity: BackUpActivity): LinearLayout? {
            return activity.emptyLayout
        }

        @JvmStatic
        private fun getSummaryView(activity: BackUpActivity): TextView? {
            return activity.summaryView
        }

        @JvmStatic
        private fun getCountText(activity: BackUpActivity): TextView? {
            return activity.countText
        }

        @JvmStatic
        private fun getBackupButton(activity: BackUpActivity): Button? {
            return activity.backupButton
        }

        @JvmStatic
        private fun confirmDeleteOf(activity: BackUpActivity){
            activity.confirmDeleteSelected()
        }

        @JvmStatic
        private fun deleteFileOf(activity: BackUpActivity, backUpLog: FileBackUpList){
            activity.deleteBackUpFile(backUpLog)
        }
    }
    /**
     * Deletes the checked files off the main thread while a progress dialog is shown, then gives
     * the adapter the remaining items. The activity is held weakly, so the task does not keep a
     * destroyed activity alive; each step checks or dereferences the reference again.
     */
    class DeleteAsyncTask(backUpActivity: BackUpActivity) : AsyncTask<Void, Void, Boolean>() {

        private val activityRef = WeakReference(backUpActivity)
        private var progressDialog: ProgressDialog? = null
        /**
         * After the background work this holds the items that were not deleted, and onPostExecute
         * hands it to the adapter.
         */
        private var selectedFiles: MutableList<FileBackUpList>? = mutableListOf()

        /**
         * Dialog creation is wrapped in try/catch so a failure to show it does not stop the
         * deletion.
         */
        override fun onPreExecute() {
            super.onPreExecute()

            val activity = activityRef.get()
            if (activity != null) {
                // Show progress dialog before deleting files
                Log.d("TAG", "delete3: ")
                try {

                    progressDialog = ProgressDialog.show(
                        activityRef.get()!!,
                        null,
                        activityRef.get()!!.getString(R.string.please_wait)
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        /**
         * Returns false without deleting anything if the activity or its adapter is gone.
         * Otherwise it returns true, even when some deletes fail.
         */
        override fun doInBackground(vararg params: Void): Boolean {
            Log.d("TAG", "delete4: ")
            val activity = activityRef.get()
            selectedFiles = mutableListOf()
            selectedFiles = activity?.adapter?.items
            if (activityRef.get() != null && activityRef.get()?.adapter != null) {
                // A snapshot of the items keeps indices stable while selectedFiles shrinks. With
                // items [A, B, C] and checks [true, false, true], index 2 still finds C here after
                // A has been removed from selectedFiles.
                val fileList = mutableListOf<FileBackUpList>().run {
                    selectedFiles?.let { addAll(it) }
                    this
                }

                for (index in 0 until activityRef.get()!!.adapter!!.itemCount) {
                    Log.d("TAG", "delete5: $index,${activityRef.get()!!.adapter!!.checkedStates?.getOrNull(index)}")
                    if (index <= (activityRef.get()?.adapter?.checkedStates?.lastIndex
                            ?: 0) && activityRef.get()?.adapter?.checkedStates!![index] == true) {
                        Log.d("TAG", "delete6: ")
                        val selectedFile = fileList[index]

                        activityRef.get()?.let { activity ->
                            deleteFileOf(activity, selectedFile)
                        }

                        // Removal goes by equality, so the entry that matches the deleted file
                        // drops out of the remaining list.
                        selectedFiles?.remove(selectedFile)
                    }
                }
            } else {
                return false
            }

            return true
        }

        /**
         * Always dismisses the dialog, then on success updates the rows, title, count and
         * empty-versus-content layouts to match the number of files left, and closes the action
         * mode.
         */
        override fun onPostExecute(result: Boolean) {
            super.onPostExecute(result)

            // Dismiss the progress dialog after deleting files
            if (progressDialog != null) {
                try {
                    progressDialog!!.dismiss()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            if (result) {
                Toast.makeText(activityRef.get()!!, activityRef.get()!!.getString(R.string.deleted_successfully), Toast.LENGTH_SHORT).show()

                activityRef.get()!!.adapter!!.getItems()

                activityRef.get()!!.adapter!!.setItems(selectedFiles as ArrayList<FileBackUpList>)
                setSelectionTitleOf(activityRef.get()!!, selectedFiles!!.size)

                activityRef.get()?.onBackupResult(selectedFiles!!.size)

                // When nothing is left, the empty layout replaces the content, count and summary
                // views; otherwise those views are shown again.
                if (selectedFiles!!.size == 0) {
                    activityRef.get()?.let { getEmptyLayout(it) }?.visibility = View.VISIBLE
                    activityRef.get()?.let { getContentLayout(it) }?.visibility = View.GONE
                    activityRef.get()?.let { getCountText(it) }?.visibility = View.GONE
                    activityRef.get()?.let { getSummaryView(it) }?.visibility = View.GONE
                } else {
                    activityRef.get()?.let { getEmptyLayout(it) }?.visibility = View.GONE
                    activityRef.get()?.let { getContentLayout(it) }?.visibility = View.VISIBLE
                    activityRef.get()?.let { getCountText(it) }?.visibility = View.VISIBLE
                    activityRef.get()?.let { getSummaryView(it) }?.visibility = View.VISIBLE

                }

                activityRef.get()?.adapter?.notifyDataSetChanged()
                // Finishing the mode triggers onDestroyActionMode, which clears the selection and
                // restores the backup button.
                activityRef.get()?.actionMode?.finish()
            }
        }
    }
    /**
     * Opens the system share chooser for the given URIs as a multi-item send. NEW_TASK is set on
     * both the send intent and the chooser so it can start from a context that is not an activity.
     */
    fun shareRecordings(context: Context, uriList: ArrayList<Uri>) {
        Log.d("AftercallCustomView", "Test doRecordingAction333.." + context)
        // Allow file URIs in the share intent without a FileUriExposedException
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                val m = StrictMode::class.java.getMethod("disableDeathOnFileUriExposure")
                m.invoke(null)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        Log.d("AftercallCustomView","Test doRecordingAction222.."+uriList)
        try {
            val shareIntent = Intent(Intent.ACTION_SEND_MULTIPLE)
            // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the shared URIs it is
            // given.
            shareIntent.flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
            shareIntent.type = "text/*"
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList)
            val i = Intent.createChooser(shareIntent, context.resources.getString(R.string.label_share))
            i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(i)
        } catch (e: java.lang.Exception) {
            Log.d("AftercallCustomView", "Test doRecordingAction333.." + e.message)
            e.printStackTrace()
        }
        // The same StrictMode call through reflection is made again before the second share
        // intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                val m = StrictMode::class.java.getMethod("disableDeathOnFileUriExposure")
                m.invoke(null)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        Log.d("AftercallCustomView","Test doRecordingAction222.."+uriList)
        try {
            val shareIntent = Intent(Intent.ACTION_SEND_MULTIPLE)
            shareIntent.flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
            // A second chooser with the same URIs is started, this time with an audio MIME type;
            // failures in either attempt are only logged.
            shareIntent.type = "audio/*"
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList)
            val i = Intent.createChooser(shareIntent, context.resources.getString(R.string.label_share))
            i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(i)
        } catch (e: java.lang.Exception) {
            Log.d("AftercallCustomView", "Test doRecordingAction333.." + e.message)
            e.printStackTrace()
        }
    }
}
