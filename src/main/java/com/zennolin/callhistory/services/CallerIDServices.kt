/*
 * Screens calls on Android Q and later. Outgoing calls are allowed at once. For incoming calls the
 * number is taken from the handle and checked by BlockTask, with this service as the listener. The
 * result arrives in onBlockStateChanged, which either rejects the call or allows it. That callback
 * works on the latest call stored in callDetails, so a newer screened call replaces it.
 */
package com.zennolin.callhistory.services

import android.net.Uri
import android.os.Build
import android.telecom.Call
import android.telecom.CallScreeningService
import androidx.annotation.RequiresApi
import com.zennolin.callhistory.listener.BlockNumberListener
import com.zennolin.callhistory.models.BlockContactTime
import com.zennolin.callhistory.repository.BlockTimeRepository
import com.zennolin.callhistory.utils.BlockTask

@RequiresApi(Build.VERSION_CODES.Q)
class CallerIDServices : CallScreeningService(), BlockNumberListener {

    /**
     * Holds the most recently screened call, which onBlockStateChanged answers.
     */
    private var callDetails: Call.Details? = null

    override fun onScreenCall(d: Call.Details) {
        callDetails = d

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P)
            return

        if (d.callDirection == Call.Details.DIRECTION_INCOMING) {
            // The handle is a tel: URI. For example, "tel:%2B15551234567" decodes to
            // "+15551234567". If the handle is null, the text "null" has no "tel:", so
            // substringAfter returns "null".
            val number = Uri.decode(callDetails?.handle.toString()).substringAfter("tel:")
            BlockTask(this@CallerIDServices, this@CallerIDServices, number).execute()
        } else {
            // A response built with no settings lets the call through.
            respondToCall(d, CallScreeningService.CallResponse.Builder().build())
        }
    }

    override fun onBlockStateChanged(blocked: Boolean, number: String) {
        if (blocked && callDetails != null) {
            rejectCall(callDetails!!)

            val time = BlockContactTime(
                number = number,
                time = System.currentTimeMillis()
            )
            BlockTimeRepository(applicationContext).insertTime(time)
        } else if (callDetails != null) {
            respondToCall(callDetails!!, CallScreeningService.CallResponse.Builder().build())
        }
    }

    private fun rejectCall(callDetails: Call.Details) {

        // The call is rejected and disallowed without a notification, but it is still written to
        // the call log.
        val response = CallScreeningService.CallResponse.Builder()
            .apply {
                setRejectCall(true)
                setDisallowCall(true)
                setSkipCallLog(false)
                setSkipNotification(true)
            }
            .build()

        respondToCall(callDetails, response)
    }

}
