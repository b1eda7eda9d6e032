/*
 * Starts outgoing calls and chooses which phone account places them. startCall goes through
 * getHandleToUse only when the app is the default dialer. getHandleToUse picks a handle in a fixed
 * order: first an account named in the intent, then the SIM label remembered for the number in
 * Config, then the system's default outgoing account. If none of these gives a handle, it opens
 * SelectSIMDialog, which calls back once the user picks.
 */
package com.zennolin.callhistory.extensions

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.telecom.PhoneAccount
import android.telecom.PhoneAccountHandle
import android.telecom.TelecomManager
import com.zennolin.callhistory.activities.BaseActivity
import com.zennolin.callhistory.dialogs.SelectSIMDialog
import com.simplemobiletools.commons.extensions.telecomManager

fun BaseActivity.startCall(recipient: String) {
    if (isDefaultDialer()) {
        getHandleToUse(null, recipient) { handle ->
            launchCall(recipient, handle)
        }
    } else {
        // Without default-dialer status no account is chosen, and launchCall receives null.
        launchCall(recipient, null)
    }
}



@SuppressLint("MissingPermission")
fun BaseActivity.getHandleToUse(
    intent: Intent?,
    phoneNumber: String,
    callback: (PhoneAccountHandle) -> Unit
) {
    // Everything below runs only when the permission result is true; otherwise callback is never
    // invoked.
    handlePermission(15) {
        if (it) {
            // The device's default outgoing account, if one is set
            val defaultOutgoingPhoneAccount =
                telecomManager.getDefaultOutgoingPhoneAccount(PhoneAccount.SCHEME_TEL)

            if (intent?.hasExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE) == true) {
                val accountHandle =
                    intent.getParcelableExtra<PhoneAccountHandle>(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE)!!
                callback(accountHandle)
            } else {
                if (!getConfig().getCustomSim(phoneNumber).isNullOrEmpty()) {
                    // Example: a stored "SIM 1 (+15550100)" matches only an account whose label is
                    // exactly that string after decoding.
                    val storedLabel = Uri.decode(getConfig().getCustomSim(phoneNumber))
                    val availableSIMCards = getSimAccounts()
                    val firstOrNull = availableSIMCards.firstOrNull { it.label == storedLabel }
                    // With no current SIM matching the saved label, the last account is used; with
                    // no accounts, the default outgoing account or the chooser is used.
                    val useSIMCARD = firstOrNull?.handle ?: availableSIMCards.lastOrNull()?.handle
                        ?: defaultOutgoingPhoneAccount
                    if (useSIMCARD != null) {
                        callback(useSIMCARD)
                    } else {
                        SelectSIMDialog(this, phoneNumber, callback)
                    }
                } else if (defaultOutgoingPhoneAccount != null) {
                    callback(defaultOutgoingPhoneAccount)
                } else {
                    SelectSIMDialog(this, phoneNumber, callback)
                }
            }
        }
    }
}
