/*
 * Handles two broadcast actions, accept and decline, by logging an analytics event and then
 * forwarding to CallManager; any other action is ignored.
 */
package com.zennolin.callhistory.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.zennolin.callhistory.helpers.CallManager
import engine.app.analytics.logAnalyticsEvent

class CallActionReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            "com.quantum.callerid.action.accept_call" -> {
                // The event is logged before CallManager is called, so it is recorded even if that
                // call throws.
                logAnalyticsEvent(context, "FIREBASE_CALL_NOTIFICATION_ACCEPT")
                CallManager.onAccept()
            }

            "com.quantum.callerid.action.decline_call" -> {
                logAnalyticsEvent(context, "FIREBASE_CALL_NOTIFICATION_DECLINE")
                CallManager.onDecline()
            }
        }
    }
}
