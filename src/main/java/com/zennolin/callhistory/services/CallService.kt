/*
 * Handles calls as the in-call service. Each added call is registered with CallManager together
 * with this service and the current call list. Its contact is then resolved, and a BlockTask is
 * run on the number with this service as the listener. A blocked result rejects the call through
 * CallManager and stores the number with the time. Removing a call clears the call and service
 * held by CallManager and marks it inactive.
 */
package com.zennolin.callhistory.services

import android.os.Build
import android.telecom.Call
import android.telecom.InCallService
import androidx.annotation.RequiresApi
import com.zennolin.callhistory.helpers.CallManager
import com.zennolin.callhistory.listener.BlockNumberListener
import com.zennolin.callhistory.models.BlockContactTime
import com.zennolin.callhistory.models.CallContact
import com.zennolin.callhistory.repository.BlockTimeRepository
import com.zennolin.callhistory.utils.BlockTask

@RequiresApi(Build.VERSION_CODES.M)
class CallService : InCallService(), BlockNumberListener {

    private var currentContact: CallContact? = null
    private val serviceId  = 1

    /**
     * Does nothing when the number is not blocked. When blocked, it rejects the call through
     * CallManager and stores the number with the current time in milliseconds.
     */
    override fun onBlockStateChanged(blocked: Boolean, number: String) {
        if (blocked) {
            CallManager.rejectCall()

            val time = BlockContactTime(
                number = number,
                time = System.currentTimeMillis()
            )
            BlockTimeRepository(applicationContext).insertTime(time)
        }
    }



    override fun onCallAdded(call: Call) {
        super.onCallAdded(call)
        // Inside apply, `this` is CallManager, so the service has to be named as this@CallService.
        CallManager.apply {
            setCall(call)
            setInCallService(this@CallService)
            setCalls(this@CallService.calls)

            getCallContact(applicationContext) {
                // it!! throws if the contact callback delivers null.
                println("CallService.onCallAdded ${it!!.name} ${it.number}")
                BlockTask(this@CallService, this@CallService, it.number).execute()
                currentContact = it
            }
        }
    }

    override fun onCallRemoved(call: Call) {
        super.onCallRemoved(call)
        CallManager.apply {
            // The call is cleared whichever call was removed, even if others are still in `calls`.
            setCall(null)
            setInCallService(null)
            setCallActive(false)
        }
    }

}
