/*
 * Keeps one shared set of call state in an object. The setters write it, and the actions here read
 * it and do nothing while no call is stored. getCallContact resolves the stored call's number to a
 * contact on a worker thread. rejectCall, onAccept and onDecline act on the stored Call directly.
 */
package com.zennolin.callhistory.helpers

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.ContactsContract
import android.telecom.Call
import android.telecom.InCallService
import com.zennolin.callhistory.models.CallContact

/**
 * Holds the call that CallService is handling and acts on it.
 */
object CallManager {
    private var call: Call? = null
    private var inCallService: InCallService? = null
    private var calls: List<Call> = emptyList()
    private var isCallActive = false

    fun setCall(value: Call?) {
        call = value
    }

    fun setInCallService(service: InCallService?) {
        inCallService = service
    }

    fun setCalls(value: List<Call>) {
        calls = value
    }

    fun setCallActive(active: Boolean) {
        isCallActive = active
    }

    /**
     * Looks the caller's number up in the contacts off the main thread and hands the result to
     * the callback on the main thread; null when there is no call.
     */
    fun getCallContact(context: Context, callback: (CallContact?) -> Unit) {
        // schemeSpecificPart drops the URI scheme from the handle, so a tel:555 handle gives 555.
        // Any missing link in the chain yields null.
        val number = call?.details?.handle?.schemeSpecificPart
        val main = Handler(Looper.getMainLooper())
        if (number == null) {
            // The callback is posted rather than called directly, so it always runs on the main
            // thread in both branches.
            main.post { callback(null) }
            return
        }
        Thread {
            // Starts with a blank name and photo, so a failed or empty lookup still hands back a
            // contact carrying the number.
            val contact = CallContact("", "", number)
            try {
                val uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number))
                val projection = arrayOf(ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.PHOTO_URI)
                context.contentResolver.query(uri, projection, null, null, null)?.use {
                    // Only the first matching contact is used; null columns become empty strings.
                    if (it.moveToFirst()) {
                        contact.name = it.getString(0) ?: ""
                        contact.photoUri = it.getString(1) ?: ""
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            main.post { callback(contact) }
        }.start()
    }

    /** A ringing call is rejected; any other state is disconnected. */
    fun rejectCall() {
        val current = call ?: return
        // reject(false, null) declines the call without sending a text message.
        if (current.state == Call.STATE_RINGING) {
            current.reject(false, null)
        } else {
            current.disconnect()
        }
    }

    fun onAccept() {
        // Answers with the video state the call arrived with, so a video call is answered as
        // video.
        call?.let { it.answer(it.details.videoState) }
    }

    fun onDecline() {
        rejectCall()
    }
}
