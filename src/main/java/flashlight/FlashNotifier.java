/*
 * Posts and removes notifications through the system NotificationManager. Each notification posted
 * by show cancels itself when tapped. The tap sends a one-shot broadcast to
 * MyNotificationActionReceiver, carrying that receiver's notificationId under its extraId key.
 */
package flashlight;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class FlashNotifier {
    Context context;
    NotificationManager manager;
    private Notification notification;

    public FlashNotifier(Context context) {
        this.context = context;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void show(int id, int icon, String title, String description) {
        Notification.Builder builder = new Notification.Builder(context);
        builder.setAutoCancel(true);
        builder.setContentTitle(title)
                .setContentText(description)
                .setSmallIcon(icon);
        Intent intent = new Intent(context, MyNotificationActionReceiver.class);
        // The extra carries the receiver's static notificationId, not the id argument, so the
        // receiver compares its field against that same static value.
        intent.putExtra(MyNotificationActionReceiver.extraId, MyNotificationActionReceiver.notificationId);
        // FLAG_ONE_SHOT lets this pending intent be sent only once.
        PendingIntent pIntent = PendingIntent.getBroadcast(context, MyNotificationActionReceiver.requestCode, intent, PendingIntent.FLAG_ONE_SHOT);
        builder.setContentIntent(pIntent);
        notification = builder.build();
        // Posting again with the same id replaces the notification already shown under that id.
        manager.notify(id, notification);
    }

    public void cancel(int id) {
        manager.cancel(id);
    }
}
