/*
 * Receives phone-state broadcasts after first passing them to OutgoingReceiver. For a ringing call
 * with a number, it starts one BlockTask with this receiver as its BlockNumberListener, guarded by
 * a callSingle preference that is cleared when the phone goes idle. When onBlockStateChanged
 * reports a block, the receiver ends the call, appends the number to the block call list in Prefs
 * and stores a BlockContactTime row. Android P and later end the call through TelecomManager;
 * earlier versions use ITelephony obtained by reflection. Later steps depend on the context kept
 * from the latest onReceive.
 */
package com.zennolin.callhistory.receivers

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Build
import android.telecom.TelecomManager
import android.telephony.TelephonyManager
import android.util.Log
import androidx.core.content.ContextCompat
import com.android.internal.telephony.ITelephony
import com.app.autocallrecorder.receiver.OutgoingReceiver
import com.zennolin.callhistory.listener.BlockNumberListener
import com.zennolin.callhistory.models.BlockContactTime
import com.zennolin.callhistory.models.RecentCall
import com.zennolin.callhistory.repository.BlockTimeRepository
import com.zennolin.callhistory.utils.BlockTask
import com.zennolin.callhistory.utils.Prefs

open class PhoneCallReceiver : OutgoingReceiver(), BlockNumberListener {
    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)

        Log.d("PhoneCallReceiver", "onReceive: ")

        // Stored before the checks so that saveRecentCall and onBlockStateChanged, which get no
        // context argument, can reach Prefs and the repositories.
        this.context = context

        if (intent == null)
            return
        if (TelephonyManager.ACTION_PHONE_STATE_CHANGED != intent.action)
            return

        if (intent.extras==null)
            return
        val state = intent.extras!!.getString(TelephonyManager.EXTRA_STATE)
        val number = intent.extras!!.getString(TelephonyManager.EXTRA_INCOMING_NUMBER)
        println("state ringing = [$state], receiverIntent 001 = [$number]")
        Log.d("TAG", "receiverIntent 001 = $number$state")
        // Idle resets the flag so the next ringing call can start a new BlockTask; without this
        // reset, no later ringing call would be checked.
        if (TelephonyManager.EXTRA_STATE_IDLE == state) {
            Log.d("TAG", "CALL FINISH 001 = $number$state")
            Prefs(context!!).callSingle = false
        }

        if (TelephonyManager.EXTRA_STATE_RINGING == state
            && number != null && number.isNotEmpty()
        ) {
            println("PhoneCallReceiver CallerIDServices BlockTask.onPostExecute isBlock multiii")
            val single = Prefs(context!!).callSingle!!

            // The flag is set before BlockTask starts, so further ringing broadcasts before idle
            // start no second check.
            if (!single) {
                println("PhoneCallReceiver CallerIDServices BlockTask.onPostExecute single")
                Prefs(context!!).callSingle = true
                BlockTask(context, this, number).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR)
            }
        }
    }

    /**
     * Rebuilds the whole list: each stored entry's number and start time is copied into a fresh
     * RecentCall, the new number is appended with the current time, and the list is written back,
     * so order is kept and the newest entry is last. Other fields are zeros or empty strings, and
     * all entries share one empty mDeletePlace list.
     */
    fun saveRecentCall(phNumber: String) {
        val calls: java.util.ArrayList<RecentCall> = java.util.ArrayList()
        val mDeletePlace: java.util.ArrayList<Int> = java.util.ArrayList()
        var calllog = Prefs(context!!).blockCallList
        if (calllog != null && calllog.size > 0) {
            println("AddressActivity.onClick gsjkdfhgjsdh 001")
            calls.clear()
            for (i in calllog.indices) {
                println("AddressActivity.onClick gsjkdfhgjsdh 002 " + calllog.get(i)?.phoneNumber!!)
                Log.d("TAG", "onBindViewHolder datatime1: " + calllog[i].startTS)
                val callData = RecentCall(
                    0,
                    calllog.get(i)?.phoneNumber!!,
                    "",
                    "",
                    calllog.get(i).startTS,
                    0,
                    0,
                    mDeletePlace,
                    0,
                    true
                )
                calls.add(callData)
            }
        }
        val callData = RecentCall(
            0,
            phNumber,
            "",
            "",
            System.currentTimeMillis(),
            0,
            0,
            mDeletePlace,
            0,
            true)
        calls.add(callData)
        println("RecentsHelper.getRecents 009 bbb " + System.currentTimeMillis().toInt())
        Prefs(context!!).blockCallList = calls
    }


    /**
     * Null until the first onReceive; saveRecentCall force-unwraps it, while onBlockStateChanged
     * skips its work when it is null.
     */
    private var context: Context? = null

    @SuppressLint("MissingPermission")
    open fun endIncomingCall(context: Context?, number: String) {
        val tm = context!!.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        var telephonyService: ITelephony?

        try {
            // Reflection calls the hidden getITelephony method; any failure leaves
            // telephonyService null, which matters only on the pre-P branch.
            val c = Class.forName(tm.javaClass.name)
            val m = c.getDeclaredMethod("getITelephony")
            m.isAccessible = true
            telephonyService = m.invoke(tm) as ITelephony  // Get the internal ITelephony object
        } catch (e: Exception) {
            e.printStackTrace()
            telephonyService = null
        }


        // From P onward, the call is ended and saved only when ANSWER_PHONE_CALLS is granted;
        // otherwise it keeps ringing and nothing is recorded here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val manager =
                context.getSystemService(Context.TELECOM_SERVICE) as TelecomManager
            if (ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.ANSWER_PHONE_CALLS
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                Log.d("TAG", "endCall: ")
                manager.endCall()
                saveRecentCall(number)
            }
        } else {
            // If reflection failed, the call is neither ended nor saved.
            if (telephonyService != null) {
                telephonyService.silenceRinger()  // Mute the ringer
                telephonyService.endCall()  // Hang up the ringing call
                saveRecentCall(number)
            }
        }
    }

    /**
     * Only a true result acts. The call is ended, and it is added to the block call list when
     * hanging up went ahead. A BlockContactTime with the current time is then queued for insertion
     * even if the call could not be ended.
     */
    override fun onBlockStateChanged(isBlock: Boolean, number: String) {
        println("PhoneCallReceiver CallerIDServices BlockTask.onPostExecute isBlock$isBlock"
        )
        if (isBlock) {
            context?.let {
                endIncomingCall(it, number)

                val dateAdded = System.currentTimeMillis()
                val contactTime = BlockContactTime(number, dateAdded)

                BlockTimeRepository(context!!).insertTime(contactTime)
            }
        }
    }
}
