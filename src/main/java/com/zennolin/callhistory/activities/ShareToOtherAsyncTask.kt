/*
 * Builds content URIs for the backup files the user has checked, off the main thread, then ends
 * the selection action mode and passes the list to the activity's shareRecordings. The activity is
 * held through a WeakReference and read again at each step.
 */
package com.zennolin.callhistory.activities

import android.net.Uri
import android.os.AsyncTask
import androidx.core.content.FileProvider
import com.zennolin.callhistory.backup.FileBackUpList
import java.io.File
import java.lang.ref.WeakReference

class ShareToOtherAsyncTask(backUpActivity: BackUpActivity) :
    AsyncTask<String, Void, ArrayList<Uri>>() {
    private val activityRef = WeakReference<BackUpActivity>(backUpActivity)

    protected override fun onPreExecute() {
        super.onPreExecute()
    }

    protected override fun doInBackground(vararg params: String): ArrayList<Uri> {
        val newList = ArrayList<Uri>()
        val content = activityRef.get()
        val fileBackUpAdapter = content?.adapter
        val items: MutableList<FileBackUpList> = fileBackUpAdapter!!.getItems()
        for (i in items.indices) {
            val fileBackUpAdapter = content?.adapter
            val checkedStates = fileBackUpAdapter?.checkedStates
            // checkedStates is indexed by the same position as the adapter's items, so the two
            // must keep the same length and order.
            var checked = checkedStates?.get(i)
            if (checked!!) {
                val fileBackUpList = items[i]
                val recordingFile = File(fileBackUpList.getFilePath())
                // getUriForFile needs the package name plus ".provider" authority to match a
                // FileProvider declared in the manifest, and throws for a file outside that
                // provider's configured paths.
                newList.add(
                    FileProvider.getUriForFile(
                        activityRef.get()!!,
                        activityRef.get()?.getPackageName() + ".provider", recordingFile
                    )
                )
            }
        }
        return newList
    }

    protected override fun onPostExecute(newList: ArrayList<Uri>) {
        super.onPostExecute(newList)
        val content = activityRef.get()
        if (content?.actionMode != null) {
            if (activityRef.get() != null) {
                activityRef.get()?.actionMode?.finish()
            }
        }

        activityRef.get()?.shareRecordings(activityRef.get()!!, newList)
    }
}
