/*
 * Posts notifications through NotificationManager on three channels: one for server pushes, one
 * for task pushes, and a general one for local notices such as the video-visit reminder. On
 * Android O and later, each call first creates its channel. Creating a channel that already exists
 * only refreshes its name, so no separate setup step is needed. Push notices open
 * NotificationActivity with the server's push id and the organization id as extras, while local
 * notices open whatever intent the caller passes.
 */
package epic.mychart.android.library.utilities;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import epic.mychart.android.library.R;
import epic.mychart.android.library.pushnotifications.NotificationActivity;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.telemedicine.TelehealthWaitingRoomActivity;

/**
 * The SDK's notices in the notification shade: the pushes the server sends (tapping one opens
 * NotificationActivity with the push's id and organization) and its own notices.
 */
public final class NotificationHelper2 {
    /**
     * The system keeps channels by these id strings. Changing one makes a new channel, and users'
     * settings for the old one don't carry over.
     */
    private static final String CHANNEL_ID = "epic.mychart.android.library.notifications";
    private static final String TODO_CHANNEL_ID = "epic.mychart.android.library.notifications.todo";
    private static final String GENERAL_CHANNEL_ID = "epic.mychart.android.library.general";

    private NotificationHelper2() {
    }

    /**
     * A general server push. wprid is the push id handed to NotificationActivity, and flags go
     * unchanged to PendingIntent.getActivity.
     */
    public static void showNotification(Context context, String title, String text, int notificationId, String wprid, String orgId, int flags) {
        show(context, CHANNEL_ID, R.string.wp_notification_channel_name, title, text, notificationId, wprid, orgId, flags);
    }

    /** A push about the patient's tasks, on a channel of its own. */
    public static void showToDoNotification(Context context, String title, String text, int notificationId, String wprid, String orgId, int flags) {
        show(context, TODO_CHANNEL_ID, R.string.wp_notification_todo_channel_name, title, text, notificationId, wprid, orgId, flags);
    }

    private static void show(Context context, String channelId, int channelName, String title, String text, int notificationId, String wprid, String orgId, int flags) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. Below that, NotificationCompat ignores the channel id
        // given to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(channelId, context.getString(channelName), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The extras use plain string keys, so the receiving activity must read exactly these
        // names.
        Intent intent = new Intent(context, NotificationActivity.class)
                .putExtra("epic.mychart.android.library.device.notificationactivity#from", "PushNotifications")
                .putExtra("epic.mychart.android.library.utilities.NotificationUtil#pnidserver", wprid)
                .putExtra("epic.mychart.android.library.utilities.NotificationUtil#orgid", orgId);
        // The notification id doubles as the PendingIntent request code, so pushes with different
        // ids keep separate intents. With ids 5 and 6, each tap opens its own push's orgId. Under
        // one shared request code, FLAG_UPDATE_CURRENT would make the second overwrite the first's
        // extras.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, notificationId, intent, flags));
        // Posting under an id already shown replaces that notice in the shade.
        manager.notify(notificationId, builder.build());
    }

    /** A notice that opens the intent when tapped; a later notice with the same id replaces it. */
    public static void showNotification(Context context, String title, String text, int id, Intent intent, int pendingIntentFlags) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a notification service, nothing is posted.
        if (manager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The general channel is named after the app itself.
            manager.createNotificationChannel(new NotificationChannel(GENERAL_CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // As in show, the id also serves as the PendingIntent request code.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, GENERAL_CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, intent, pendingIntentFlags));
        manager.notify(id, builder.build());
    }

    /** While a video visit waits, a notice leads back to its waiting room. */
    public static void setReminderNotification(Context context, Appointment appointment) {
        // Nothing is posted for a null appointment or for one that is not a video visit.
        if (appointment == null || !appointment.isVideoVisit()) {
            return;
        }
        // The fixed resource id makes a new reminder replace the previous one. FLAG_UPDATE_CURRENT
        // reuses the PendingIntent but swaps in the newer appointment's extras, and FLAG_IMMUTABLE
        // states the mutability that Android 12 and later require. getProvider() must be non-null,
        // since its name fills the text.
        showNotification(context, context.getString(R.string.app_name),
                context.getString(R.string.wp_telehealth_reminder_notification, appointment.getProvider().getName()),
                R.id.wp_VideoCallNotification, TelehealthWaitingRoomActivity.createIntent(context, appointment), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
