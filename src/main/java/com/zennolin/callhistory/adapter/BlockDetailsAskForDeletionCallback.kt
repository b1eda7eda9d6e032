/*
 * Acts as the dialog callback for a BlockDetailsListAdapter: confirming does nothing, and
 * cancelling ends by making the adapter rebind every row.
 */
package com.zennolin.callhistory.adapter

import android.app.Dialog
import com.q4u.autodelete.utils.Utils

class BlockDetailsAskForDeletionCallback(private val adapter: BlockDetailsListAdapter): Utils.ADialogClicked {
    override fun onConfirm() {
    }

    override fun onCancel(dialog: Dialog) {
        for (i in 0 until adapter.blockList!!.size) {
                adapter.selectedFlags[i]!!
        }
        adapter.notifyDataSetChanged()
    }


}
