/*
 * Keeps the app's process alive as a foreground service with one status notification. onCreate and
 * onStartCommand both register the notification channel on Android O and later. onStartCommand
 * then promotes the service to the foreground, using a builder that is configured only once, on
 * first use. Tapping the notification opens MapperActivity in a fresh task. onDestroy removes the
 * notification and leaves the foreground state. START_STICKY asks the system to restart the
 * service after it is killed.
 */
package com.zennolin.callhistory.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import com.ironsource.sdk.mediation.R
import engine.app.ui.MapperActivity

class AllTimeRunningService : Service() {

    /**
     * Assigned only inside builderLazy, so it stays null until getLazyBuilder is first called.
     */
    private var notificationBuilder: NotificationCompat.Builder? = null
    /**
     * startForeground and cancel in onDestroy use the same id, so both refer to one notification.
     */
    private val notificationId = 1405
    private val channelId = "Call Logs Delete"

    private val notificationManagerLazy = lazy {
        getSystemService(NOTIFICATION_SERVICE) as NotificationManager
    }
    /**
     * The block's last expression is the builder returned by setContentIntent, so the lazy value
     * is the fully configured builder. It is set up once, on the first onStartCommand.
     */
    private val builderLazy = lazy {
        notificationBuilder = NotificationCompat.Builder(this, channelId)
        notificationBuilder?.setSmallIcon(R.drawable.ic_block_notification)
        notificationBuilder?.setOngoing(false)
        notificationBuilder?.setOnlyAlertOnce(true)
        notificationBuilder?.setAutoCancel(true)
        notificationBuilder?.setContentTitle(this.resources.getString(R.string.app_name))
        notificationBuilder?.setContentText("App running in background")
        notificationBuilder?.setContentIntent(createContentIntent())
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel() {
        // Registering a channel whose id already exists keeps the existing channel. That makes the
        // second call from onStartCommand harmless.
        val channel: NotificationChannel = NotificationChannel(
            channelId,
            "Call Logs Delete Service",
            NotificationManager.IMPORTANCE_DEFAULT
        )
        channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        notificationManager.createNotificationChannel(channel)
    }

    private fun createContentIntent(): PendingIntent {
        val notificationIntent = Intent(this, MapperActivity::class.java).apply {
            action = Intent.ACTION_MAIN
            addCategory(Intent.CATEGORY_LAUNCHER)
            putExtra("click_type", "deeplink")
            putExtra("click_value", "_splash_launch")
            // NEW_TASK together with CLEAR_TASK removes any existing task for the activity before
            // launching it.
            flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        // From Android 12 a PendingIntent must state its mutability. Older versions use
        // FLAG_UPDATE_CURRENT, which replaces the extras of a matching earlier intent with request
        // code 0.
        return if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.getActivity(
                this, 0, notificationIntent, PendingIntent.FLAG_MUTABLE
            )
        } else {
            PendingIntent.getActivity(
                this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT
            )
        }

    }

    override fun onCreate() {
        super.onCreate()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel()
        }
    }

    override fun onDestroy() {
        Log.d("Tessa ", "onDestroy: ")
        notificationManager.cancel(notificationId)
        stopForeground(true)
        super.onDestroy()
    }

    //Start foreground service
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel()
        }
        // The channel must exist before this on O and later, which is why it is created just
        // above.
        startForeground(notificationId, getLazyBuilder()?.build())
        return START_STICKY
    }


    private fun getLazyBuilder(): NotificationCompat.Builder? {
        return builderLazy.value
    }

    private val notificationManager: NotificationManager
        /**
         * Resolved on first access, which happens when the channel is created or the notification
         * is cancelled.
         */
        private get() = notificationManagerLazy.value
}
