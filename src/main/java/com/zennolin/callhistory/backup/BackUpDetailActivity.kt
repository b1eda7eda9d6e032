/*
 * Shows the call records stored in one XML backup file and lets the user select and restore them.
 * initData reads the file path from the intent extras and queues parsing on a single background
 * thread. Each CallLog element becomes a CallLog object, which is posted to the UI thread,
 * appended to callLogs and shown through a rebuilt adapter. A long press opens an action mode
 * whose restore item hands the selection to the adapter. The companion helpers and the nested
 * callback reach the activity's private state through an explicit activity reference.
 */
package com.zennolin.callhistory.backup

import android.util.Log
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.appnext.R
import com.zennolin.callhistory.activities.BaseActivity
import com.zennolin.callhistory.backup.adapter.CallLogBackupAdapter
import com.zennolin.callhistory.callback.CallBackupCallback
import com.zennolin.callhistory.listener.RecyclerViewClickListener
import engine.app.analytics.logAnalyticsEvent
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element
import org.w3c.dom.Node

class BackUpDetailActivity : BaseActivity(), CallBackupCallback, RecyclerViewClickListener,
    CallLogBackupAdapter.CounterSelection {

    /**
     * This is assigned in initData, and showProgress and hideProgress dereference it with !!, so
     * parsing must not start before that assignment.
     */
    private var progressBar: ProgressBar? = null
    private var toolbar: Toolbar? = null

    private var fileNameView: TextView? = null

    /**
     * Only UI-thread runnables append to this list, and every adapter built in showCallLogList
     * wraps this same list object.
     */
    private var callLogs: ArrayList<CallLog> = ArrayList()
    private lateinit var recyclerView: RecyclerView
    private var actionModeCallback: ActionMode.Callback? = null
    private var actionMode: ActionMode? = null
    private lateinit var selectionCountView: TextView
    private var adapter: CallLogBackupAdapter? = null

    /**
     * A single-thread executor runs tasks one at a time in the order they were submitted. The
     * parse that parseBackupFileAsync queues therefore starts only after the startParsing task
     * that queued it has finished.
     */
    private lateinit var executor: ExecutorService


    /**
     * With a null path there is no file, so startParsing does nothing: no progress is shown and
     * the list stays empty.
     */
    private fun loadBackupFile(filePath: String?) {
        val file = if (filePath != null) File(filePath) else null
        Log.d("TAG", "setUI: " + callLogs.size)
        executor.execute {

            startParsing(
                file,
                this
            )
        }
    }

    /**
     * This runs on the executor thread, so the progress bar is changed through runOnUiThread. The
     * actual parse is queued as a second executor task.
     */
    private fun parseBackupFileAsync(file: File) {
        runOnUiThread {
            showProgress(this)
        }

        executor.execute {
            parseXmlFile(
                file,
                this
            )
        }
    }


    /**
     * Takes the first descendant element with the given tag and returns its first text child. For
     * example, <CallType>2</CallType> gives "2". A missing tag, an empty tag or a tag without a
     * text child gives "".
     */
    private fun getTagValue(tag: String, element: Element): String {
        val nodeList = element.getElementsByTagName(tag)
        val node = nodeList.item(0)
        if (node != null && node.hasChildNodes()) {
            var child = node.firstChild
            while (child != null) {
                if (child.nodeType == Node.TEXT_NODE) {
                    return child.nodeValue
                }
                child = child.nextSibling
            }
        }
        return ""
    }


    /**
     * Shows the result code in the count view and ends any open selection mode, which triggers
     * onDestroyActionMode.
     */
    override fun onBackupResult(resultCode: Int) {
        selectionCountView?.text = "" + resultCode
        actionMode?.finish()
    }

    /**
     * The adapter calls this through the counter registered in showCallLogList, keeping the action
     * mode title in step with the selection.
     */
    override fun onCountChanged(count: Int) {
        setSelectionTitle(count)
    }

    /**
     * The options menu is invalidated so it is rebuilt after the selection is cleared.
     */
    private fun refreshAdapter() {
        adapter?.clearSelection()
        invalidateOptionsMenu()
    }

    private fun setSelectionTitle(count: Int) {
        actionMode?.title = "Selection ($count)"
    }

    override fun onItemClick(view: View?, position: Int) {

    }

    /**
     * Starts selection mode with the callback built in initData, titled with a count of 1 for the
     * pressed row. It returns false, so the event is not reported as consumed.
     */
    override fun onItemLongClick(view: View?, position: Int): Boolean {
        actionMode = startActionMode(actionModeCallback)
        setSelectionTitle(1)
        return false
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * initData looks up views from this layout, so the layout must be set before initData runs.
     */
    override fun initViews() {
        setContentView(R.layout.activity_backup_detail)

    }

    override fun initData() {
        logAnalyticsEvent(this, "BACKUP_DETAILS")
        toolbar = findViewById(R.id.backup_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        fileNameView = findViewById(R.id.file_name)

        val intent = intent
        val bundle1 = intent.extras
        Log.d("TAG", "onCreate: " + bundle1?.get("file_path") + "," + bundle1?.get("file_name"))
        fileNameView?.text = bundle1?.get("file_name").toString()

        // The executor must exist before loadBackupFile submits to it, because the field is
        // lateinit.
        executor = Executors.newSingleThreadExecutor()


        recyclerView = findViewById(R.id.backup_recyclerview)
        selectionCountView = findViewById(R.id.selection_count)
        progressBar = findViewById(R.id.progress_circular)


        Log.d("TAG", "setUI 99: " + callLogs.size)
        loadBackupFile(bundle1?.get("file_path") as String)
        val layout = findViewById<LinearLayout>(R.id.bannerContainer)

        val adView: View? = getAdView()
        layout.addView(adView)
        actionModeCallback = ActionModeCallback(this, R.menu.backup_selection_menu)
    }

    companion object {

        /**
         * These companion helpers let the nested ActionModeCallback reach the activity's private
         * adapter and selection title through an explicit activity reference.
         */
        fun getAdapter(activity: BackUpDetailActivity): CallLogBackupAdapter? {
            return activity.adapter
        }

        fun refreshAdapterOf(activity: BackUpDetailActivity) {
            activity.refreshAdapter()
        }

        fun setSelectionTitleOf(activity: BackUpDetailActivity, count: Int) {
            activity.setSelectionTitle(count)
        }

        private fun startParsing(file: File?, activity: BackUpDetailActivity) {
            if (file != null) {
                activity.parseBackupFileAsync(file)
            }
        }


        private fun showProgress(activity: BackUpDetailActivity) {
            activity.progressBar!!.visibility = View.VISIBLE
        }

        /**
         * Runs on the executor thread. Each CallLog element supplies seven child tags, and
         * CallType must parse as an Int. An empty or non-numeric CallType throws, and the catch
         * then stops the loop. Records already posted stay in the list, and the progress bar is
         * hidden in every case.
         */
        private fun parseXmlFile(file: File, activity: BackUpDetailActivity) {
            try {
                val dbf = DocumentBuilderFactory.newInstance()
                dbf.isNamespaceAware = false
                dbf.isValidating = false
                val db = dbf.newDocumentBuilder()
                val doc = db.parse(file)
                Log.d("TAG", "testXML: $doc")
                val list = doc.getElementsByTagName("CallLog")
                println("----------------------------")
                Log.d(
                    "TAG",
                    "run13: " + list.length + "," + list.item(0)
                )
                for (temp in 0 until list.length) {
                    val dataMap = HashMap<String, String>()
                    val node = list.item(temp)
                    val element = node as Element
                    dataMap["_id"] =
                        activity.getTagValue("_id", element)
                    dataMap["Name"] =
                        activity.getTagValue("Name", element)
                    dataMap["Number"] =
                        activity.getTagValue("Number", element)
                    dataMap["CallType"] =
                        activity.getTagValue("CallType", element)
                    dataMap["CallDuration"] =
                        activity.getTagValue("CallDuration", element)
                    dataMap["CallDayTime"] =
                        activity.getTagValue("CallDayTime", element)
                    dataMap["CallUri"] =
                        activity.getTagValue("CallUri", element)
                    Log.d(
                        "TAG",
                        "testXML: " + dataMap["Name"] + "," + dataMap["CallDuration"]
                    )
                    val callLog =
                        CallLog(
                            dataMap["_id"],
                            dataMap["Name"],
                            dataMap["Number"],
                            dataMap["CallType"]!!.toInt(),
                            dataMap["CallDuration"],
                            dataMap["CallDayTime"],
                            dataMap["CallUri"]
                        )
                    // Each record is posted separately, so the list grows on the UI thread while
                    // parsing continues in the background.
                    activity.runOnUiThread {
                        activity.callLogs.add(callLog)
                        showCallLogList(activity)
                    }
                }
            } catch (e: Exception) {
                Log.d("TAG", "testXML1: " + e.message)
                e.printStackTrace()
            }
            activity.runOnUiThread { hideProgress(activity) }
        }

        /**
         * Every call builds a new adapter over the whole list and resets the count text to its
         * size. For example, after the third posted record the text reads "3". Any selection held
         * by the previous adapter is dropped.
         */
        private fun showCallLogList(activity: BackUpDetailActivity) {
            if (activity.callLogs.size > 0) {

                activity.recyclerView.visibility = View.VISIBLE
                activity.selectionCountView.text = "" + activity.callLogs.size
                activity.adapter = CallLogBackupAdapter(
                    activity, activity.callLogs,
                    activity, activity
                )
                activity.adapter!!.setCounterSelection(activity)
                val linearLayoutManager = LinearLayoutManager(activity)
                linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
                activity.recyclerView.layoutManager = linearLayoutManager
                activity.recyclerView.adapter = activity.adapter
                Log.d("asdsadas", "sdsasa" + "11")


            } else {
                activity.recyclerView.visibility = View.GONE
            }
        }

        private fun hideProgress(activity: BackUpDetailActivity) {
            activity.progressBar!!.visibility = View.GONE
        }
    }


    // Action Mode Callback
    private class ActionModeCallback(
        private val activity: BackUpDetailActivity,
        private val menuResId: Int
    ) : ActionMode.Callback {
        /**
         * The save item is hidden, so restore is the only action offered for backup entries.
         */
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            mode.menuInflater.inflate(menuResId, menu)

            menu.findItem(R.id.save_call_log).isVisible = false

            return true
        }

        /**
         * Returning false tells the framework the menu was not changed here.
         */
        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            return false
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {

            return when (item.itemId) {
                R.id.restore_call_log -> {

                    // Nothing happens if the adapter has not been built yet, because no record was
                    // parsed.
                    BackUpDetailActivity.getAdapter(activity)?.restoreSelected()
                    true
                }
                else -> false
            }
        }

        /**
         * Clears the adapter's selection, resets the title to zero and then finishes the stored
         * action mode reference.
         */
        override fun onDestroyActionMode(mode: ActionMode) {
            BackUpDetailActivity.refreshAdapterOf(activity)
            BackUpDetailActivity.setSelectionTitleOf(activity, 0)

            activity.getActionMode()?.finish()
        }

    }

    /**
     * The nested callback uses this to reach the currently stored action mode, which may be null.
     */
    fun getActionMode(): ActionMode? {
        return actionMode
    }
}
