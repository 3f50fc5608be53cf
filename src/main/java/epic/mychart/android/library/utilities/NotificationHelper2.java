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

/**
 * Shows the pushes the server sends as notifications; tapping one opens NotificationActivity with
 * the push's id and organization.
 */
public final class NotificationHelper2 {
    private static final String CHANNEL_ID = "epic.mychart.android.library.notifications";
    private static final String TODO_CHANNEL_ID = "epic.mychart.android.library.notifications.todo";

    private NotificationHelper2() {
    }

    public static void showNotification(Context context, String title, String text, int notificationId, String wprid, String orgId, int flags) {
        show(context, CHANNEL_ID, R.string.wp_notification_channel_name, title, text, notificationId, wprid, orgId, flags);
    }

    /** A push about the patient's tasks, on a channel of its own. */
    public static void showToDoNotification(Context context, String title, String text, int notificationId, String wprid, String orgId, int flags) {
        show(context, TODO_CHANNEL_ID, R.string.wp_notification_todo_channel_name, title, text, notificationId, wprid, orgId, flags);
    }

    private static void show(Context context, String channelId, int channelName, String title, String text, int notificationId, String wprid, String orgId, int flags) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(channelId, context.getString(channelName), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(context, NotificationActivity.class)
                .putExtra("epic.mychart.android.library.device.notificationactivity#from", "PushNotifications")
                .putExtra("epic.mychart.android.library.utilities.NotificationUtil#pnidserver", wprid)
                .putExtra("epic.mychart.android.library.utilities.NotificationUtil#orgid", orgId);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, notificationId, intent, flags));
        manager.notify(notificationId, builder.build());
    }
}
