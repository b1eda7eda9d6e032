/*
 * Runs when its dialog is cancelled: it tries to delete the system contact matching the activity's
 * contactNumber and contactDisplayName. On success it toasts, finishes the activity and dismisses
 * the popup; otherwise it asks the user to save the contact first. activity and popupWindow must
 * be set before any callback runs.
 */
package com.zennolin.callhistory.activities

import android.app.Dialog
import android.util.Log
import android.widget.PopupWindow
import android.widget.Toast
import com.zennolin.callhistory.R
import com.q4u.autodelete.utils.Utils

class SaveContactDialogListener : Utils.ADialogClicked {
    lateinit var activity: CallDetailsActivity
    lateinit var popupWindow: PopupWindow

    override fun onConfirm() {
    }

    override fun onCancel(dialog: Dialog?) {

        val res = activity.deleteContactByName(activity, activity.contactNumber,
            activity.contactDisplayName)
        Log.d(
            "TAG",
            "displayPopupWindow: ${activity.contactNumber},${activity.contactDisplayName},$res"
        )
        if (res) {
            Toast.makeText(activity, R.string.deleted_successfully, Toast.LENGTH_SHORT).show()
            activity.finish()
            popupWindow.dismiss()

        } else Toast.makeText(activity, "Save the contact first", Toast.LENGTH_SHORT).show()
        dialog?.dismiss()
    }

}
