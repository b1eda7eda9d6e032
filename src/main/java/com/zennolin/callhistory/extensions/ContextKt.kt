/*
 * Context helpers for call handling: they list call-capable SIM accounts with display labels and
 * give shortcuts to the audio service and the app Config.
 */
package com.zennolin.callhistory.extensions

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioManager
import android.net.Uri
import com.zennolin.callhistory.helpers.Config
import com.zennolin.callhistory.models.SIMAccount
import com.simplemobiletools.commons.extensions.telecomManager

@SuppressLint("MissingPermission")
fun Context.getSimAccounts(): ArrayList<SIMAccount> {
    val simCards = ArrayList<SIMAccount>()
    // Any exception ends the scan without notice and returns the accounts gathered so far, which
    // may be none.
    try {
        val accounts = telecomManager.callCapablePhoneAccounts
        accounts.forEachIndexed { index, account ->
            val phoneAccount = telecomManager.getPhoneAccount(account)
            var label = phoneAccount.label.toString()
            var address = phoneAccount.address.toString()
            // A tel: address is decoded and shown next to the label
            if (address.startsWith("tel:") && address.substringAfter("tel:").isNotEmpty()) {
                // Example: "tel:%2B15550100" decodes to "+15550100", and the label becomes "SIM 1
                // (+15550100)".
                address = Uri.decode(address.substringAfter("tel:"))
                label += " ($address)"
            }
            // Without a tel: prefix, substringAfter returns the whole string, so number is the raw
            // address.
            val number = address.substringAfter("tel:")

            // Ids count from 1, in the order the telecom service lists the accounts.
            simCards.add(SIMAccount(index + 1, phoneAccount.accountHandle, label, phoneNumber = number))
        }
    } catch (_: Exception) {
    }
    return simCards
}



fun Context.getAudioManager(): AudioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager

fun Context.getConfig() = Config.newInstance(applicationContext)
