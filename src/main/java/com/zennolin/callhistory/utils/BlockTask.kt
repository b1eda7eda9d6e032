/*
 * Looks up one number in BlockRepository on a background thread and reports to the listener on the
 * main thread whether any rows came back. blockedOnly picks findContactsByNumber over
 * getContactsByNumber.
 */
package com.zennolin.callhistory.utils

import android.content.Context
import android.os.AsyncTask

import com.zennolin.callhistory.listener.BlockNumberListener
import com.zennolin.callhistory.models.BlockContact
import com.zennolin.callhistory.repository.BlockRepository

class BlockTask(context: Context, private val blockNumberListener: BlockNumberListener, private val number: String, private val blockedOnly: Boolean = false) : AsyncTask<Void, Void, List<BlockContact>?>() {
    private val repository: BlockRepository = BlockRepository(context)

    override fun doInBackground(vararg params: Void?): List<BlockContact>? {
        return if (blockedOnly) repository.findContactsByNumber(number) else repository.getContactsByNumber(number)

    }

    /**
     * A non-empty list reports true, an empty one false, always together with the number that was
     * looked up.
     */
    override fun onPostExecute(result: List<BlockContact>?) {
        super.onPostExecute(result)

        if (result!!.isNotEmpty()) {
            // The number exists in the database
            blockNumberListener.onBlockStateChanged(true, number)
        } else {
            // The number does not exist in the database
            blockNumberListener.onBlockStateChanged(false, number)
        }

    }
}
