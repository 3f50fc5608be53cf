package epic.mychart.android.library.utilities;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.telemedicine.TelehealthWaitingRoomActivity;

/**
 * The SDK's notices in the notification shade.
 */
public final class NotificationHelper2 {
    private static final String CHANNEL_ID = "epic.mychart.android.library.general";

    private NotificationHelper2() {
    }

    /** A notice that opens the intent when tapped; a later notice with the same id replaces it. */
    public static void showNotification(Context context, String title, String text, int id, Intent intent, int pendingIntentFlags) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, intent, pendingIntentFlags));
        manager.notify(id, builder.build());
    }

    /** While a video visit waits, a notice leads back to its waiting room. */
    public static void setReminderNotification(Context context, Appointment appointment) {
        if (appointment == null || !appointment.isVideoVisit()) {
            return;
        }
        showNotification(context, context.getString(R.string.app_name),
                context.getString(R.string.wp_telehealth_reminder_notification, appointment.getProvider().getName()),
                R.id.wp_VideoCallNotification, TelehealthWaitingRoomActivity.createIntent(context, appointment), PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
