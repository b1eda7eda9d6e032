/*
 * Shows a chooser that lists the device's call-capable SIM accounts as radio buttons and hands the
 * chosen account handle to a callback. The init block builds the buttons and the dialog. A click
 * runs handleSelection, which may remember the chosen label for the phone number in Config, then
 * calls back and dismisses. getHandleToUse later reads that remembered label so it can skip this
 * chooser.
 */
package com.zennolin.callhistory.dialogs

import android.annotation.SuppressLint
import android.telecom.PhoneAccountHandle
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.app.AlertDialog
import com.zennolin.callhistory.R
import com.zennolin.callhistory.activities.BaseActivity
import com.zennolin.callhistory.extensions.getConfig
import com.zennolin.callhistory.extensions.getSimAccounts
import com.zennolin.callhistory.models.SIMAccount
import com.simplemobiletools.commons.views.MyAppCompatCheckbox

@SuppressLint("MissingPermission")
class SelectSIMDialog(
    private val activity: BaseActivity,
    private val phoneNumber: String,
    private val callback: (handle: PhoneAccountHandle) -> Unit,
) {

    private val layoutView: View = activity.layoutInflater.inflate(R.layout.dialog_select_sim, null)
    private var dialog: AlertDialog? = null

    init {
        val radioGroup = layoutView.findViewById<RadioGroup>(R.id.sim_radio_group)

        activity.getSimAccounts().forEachIndexed { index, simAccount ->
            val radioButton = (activity.layoutInflater.inflate(
                R.layout.radio_button_with_bg,
                null
            ) as RadioButton).apply {
                text = simAccount.label
                // Ids are list positions starting at 0, so the first SIM gets id 0.
                id = index
                setOnClickListener { onAccountClicked(this@SelectSIMDialog, simAccount, it) }
            }
            radioGroup.addView(radioButton, RadioGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        }

        AlertDialog.Builder(activity)
            .create().apply {
                activity.setupDialog(layoutView, this)
                // The dialog is kept so that handleSelection can dismiss it after a pick.
                dialog = this
            }
    }

    private fun onAccountClicked(
        selectSIMDialog: SelectSIMDialog,
        simAccount: SIMAccount,
        view: View
    ) {
        selectSIMDialog.handleSelection(simAccount.handle, simAccount.label)
    }

    private fun handleSelection(handle: PhoneAccountHandle, label: String) {
        // The saved label is the full one built by getSimAccounts, including any " (number)"
        // suffix, and getHandleToUse compares it by exact equality.
        if (layoutView.findViewById<MyAppCompatCheckbox>(R.id.remember_sim_checkbox).isChecked) {
            activity.getConfig().saveCustomSim(phoneNumber, label)
        }

        callback(handle)
        dialog?.dismiss()
    }
}
