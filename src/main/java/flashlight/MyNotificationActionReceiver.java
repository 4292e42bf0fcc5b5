/*
 * Turns the flashlight off when a broadcast arrives whose id extra equals notificationId. The tap
 * intent built by FlashNotifier carries exactly that value.
 */
package flashlight;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyNotificationActionReceiver extends BroadcastReceiver {
    public static String extraId = "id";
    public static int requestCode = 32;
    public static int notificationId;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra reads as -1, which matches only if notificationId is -1.
        int id = intent.getIntExtra(extraId, -1);
        if (id == notificationId) {
            Flashlight.getInstance(context).turnOff();
        }
    }
}
