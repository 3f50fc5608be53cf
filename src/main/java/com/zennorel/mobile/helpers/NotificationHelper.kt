/*
 * Posts local notifications that open AppLinkActivity when tapped, and registers the channel they
 * use. On API 26 and above, createChannel must run before sendLocalNotification, because the
 * system doesn't show a notification posted to a channel it doesn't know. sendLocalNotification
 * returns early when the user has turned notifications off. Otherwise it builds the notification
 * one of two ways, depending on the API level.
 */
package com.zennorel.mobile.helpers

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.zennorel.mobile.R
import com.zennorel.mobile.activities.AppLinkActivity

class NotificationHelper {
    companion object {
        private const val CHANNEL_ID = "org.zennorel.mobile"
        /**
         * This is the default ID passed to notify. Posting again with an ID that is already
         * showing replaces that notification rather than adding a second one.
         */
        private const val NOTIFICATION_ID = 975

        fun createChannel(context: Context) {
            // Channels exist only from API 26, so older devices skip registration entirely.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Registering again with the same CHANNEL_ID doesn't create a duplicate channel.
                // The user's own changes to the existing channel are kept.
                val mChannel = NotificationChannel(CHANNEL_ID, context.getString(R.string.zennorel_notification_channel_name), NotificationManager.IMPORTANCE_HIGH)
                mChannel.setShowBadge(false)
                mChannel.enableLights(true)
                mChannel.lightColor = Color.RED
                mChannel.enableVibration(true)
                mChannel.description = context.getString(R.string.zennorel_notification_channel_description)

                val mNotificationManager = context.getSystemService(NotificationManager::class.java)
                mNotificationManager.createNotificationChannel(mChannel)
            }
        }

        fun sendLocalNotification(context: Context, title : String, message: String, notificationId : Int = NOTIFICATION_ID) {
            if (!androidx.core.app.NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                return // Notifications are turned off completely
            }

            // On API 26 and above, the builder needs the channel ID and the channel's importance
            // governs how the notification is shown. setPriority only has an effect below API 26.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val intent = Intent(context, AppLinkActivity::class.java)
                intent.addCategory(Intent.CATEGORY_LAUNCHER)
                intent.action = Intent.ACTION_MAIN
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse one
                // PendingIntent. It targets AppLinkActivity as a launcher entry, so a tap opens
                // the app as the home-screen icon would.
                val contentPendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)

                val builder = NotificationCompat.Builder(context, CHANNEL_ID)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setSmallIcon(R.drawable.branding_notification_icon)
                    .setContentIntent(contentPendingIntent)

                context.getSystemService(NotificationManager::class.java).notify(notificationId, builder.build())
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                val intent = Intent(context, AppLinkActivity::class.java)
                intent.addCategory(Intent.CATEGORY_LAUNCHER)
                intent.action = Intent.ACTION_MAIN
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                val contentPendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)

                // Below API 26 the builder takes no channel and no priority is set, so these
                // notifications post at default priority. The tap intent is set on the built
                // Notification's field instead of through the builder.
                val not = NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.branding_notification_icon)
                    .setContentTitle(title)
                    .setContentText(message)
                    .build()
                not.contentIntent = contentPendingIntent

                val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                nm.notify(notificationId, not)
            }
        }
    }
}
