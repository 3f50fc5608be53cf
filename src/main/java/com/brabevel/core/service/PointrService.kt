/*
 * Foreground service driven by intents. A start intent carries notification parameters and puts
 * the service in the foreground, while an intent without them stops it. onBind returns null, so
 * the service can't be bound.
 */
package com.brabevel.core.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat

/** Keeps the SDK running in the foreground, with a notification, until it is told to stop. */
class PointrService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Stopping on missing parameters covers both the stop intent and the null intent that a
        // sticky restart delivers.
        val params = intent?.getSerializableExtra(EXTRA_PARAMS) as? PointrServiceParams
        if (params == null) {
            stopForeground(true)
            stopSelf()
            return START_NOT_STICKY
        }
        // Notification channels exist only from Android O. The channel takes the notification
        // title as its name, and creating it again with the same id does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                .createNotificationChannel(NotificationChannel(CHANNEL_ID, params.notificationTitle, NotificationManager.IMPORTANCE_LOW))
        }
        // Every start uses the same notification id, so a later start replaces the notification
        // instead of adding one.
        startForeground(NOTIFICATION_ID, NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(params.notificationTitle).setContentText(params.notificationText)
            .setSmallIcon(params.notificationIcon).build())
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY
    }

    companion object {
        private const val EXTRA_PARAMS = "params"
        private const val CHANNEL_ID = "pointr_service"
        private const val NOTIFICATION_ID = 8801

        @JvmStatic
        fun createStartIntent(context: Context, params: PointrServiceParams): Intent =
            Intent(context, PointrService::class.java).putExtra(EXTRA_PARAMS, params)

        /** An intent without parameters stops the service. */
        @JvmStatic
        fun createStopIntent(context: Context): Intent = Intent(context, PointrService::class.java)
    }
}
