/*
 * Runnable that builds a notification from the given title and message and posts it. The message
 * is repeated in a big-text style, so the expanded notification shows all of it.
 */
package org.zennorel.maps.ui.main

import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import org.zennorel.maps.R

internal class TriggerNotificationRunnable(
    private val context: Context,
    private val fragment: UCHMapsFragment,
    private val title: String,
    private val message: String
) : Runnable {
    override fun run() {
        // The channel id literal equals the fragment's CHANNEL_ID; on Android O and later a
        // notification is only shown on a channel that createNotificationChannel has registered.
        val builder = NotificationCompat.Builder(context, "org.zennorel.wayfinding")
            .setSmallIcon(R.drawable.app_icon)
            .setContentTitle(title)
            .setContentText(message)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))

        val mgr = NotificationManagerCompat.from(context)
        // The fragment's notifications use the same NOTIFICATION_ID, so a post from either place
        // replaces the one currently showing instead of adding another.
        mgr.notify(NOTIFICATION_ID, builder.build())
    }
}
