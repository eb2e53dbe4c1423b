/*
 * Groups notification helpers. Static methods check whether this app has notification-listener
 * access, briefly wake the screen and cancel a notification by id. An instance lazily builds one
 * high-importance channel and creates PendingIntents that reopen Map_Activity with chat extras.
 * The channel is cached in a field, so repeated createChannel calls register the same object.
 */
package app.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.PowerManager;
import androidx.core.app.NotificationManagerCompat;

import com.renrovel.mobile_terminal_4.activities.Map_Activity;
import com.renrovel.mobile_terminal_4.helpers.AppUtils;

import java.util.Set;

import pl.renrovel.seris_smart_gps.R;

public class NotificationHelper {

    public final Context context;
    public final String channelId;
    public final int iconResId;
    public NotificationChannel channel;

    /**
     * Both keys carry the session prefix and serve as intent extra names in buildPendingIntent.
     */
    public static final String notificationIdKey = Session.keyPrefix + "notificationID";
    public static final String messageIdKey = Session.keyPrefix + "messageID";

    public static boolean checkNotificationsEnabled(Context context, Class<?> messageActivityClass) {
        Set<String> packageNames = NotificationManagerCompat.getEnabledListenerPackages(context);
        // Access counts as granted only when this package appears among the enabled notification
        // listener packages.
        if (!packageNames.contains(context.getPackageName())) {
            Logger2.error("(checkShowNotificationsDisabledError) notification disabled", null);
            AppUtils helper = AppUtils.InstanceHolder.instance;
            // The permissions dialog is shown only when Map_Activity or the given message activity
            // is running. Otherwise the failure is only logged.
            if (helper.isActivityRunning(Map_Activity.class, context, true)
                    || helper.isActivityRunning(messageActivityClass, context, false)){
                MessageDialog n = new MessageDialog();
                String title = context.getString(R.string.permissions);
                String body = context.getString(R.string.notificationAccessPermission);
                String no = context.getString(R.string.close);
                ActivityDialogTask task = new ActivityDialogTask(n, context, title, body, false, false, no, null, null, null, null, null);
                n.runOnMainThread(task);
            }
            // False is returned whether or not the dialog was shown.
            return false;
        }
        return true;
    }

    public static void wakeUpScreen(Context appContext){
        PowerManager pm = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
        if (pm == null) return;
        boolean screenOn = pm.isInteractive(); // check if screen is on
        if (!screenOn) {
            PowerManager.WakeLock wl = pm.newWakeLock(
                    PowerManager.SCREEN_DIM_WAKE_LOCK |
                    PowerManager.ACQUIRE_CAUSES_WAKEUP,
                    appContext.getApplicationContext().getPackageName() + ":notificationLock");
            // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire. Releasing right away means the
            // 5000 ms timeout is only an upper bound, and no lock outlives this call.
            wl.acquire(5000);
            wl.release();
        }
    }

    public static void cancelNotification(Context context, int notificationId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // With no manager available, nothing is cancelled and no error is raised.
        if (notificationManager != null) notificationManager.cancel(notificationId);
    }

    public NotificationHelper(Context context) {
        this.context = context;
        // The channel id comes from a string resource, so every helper instance targets the same
        // channel.
        final String defaultChannelId = context.getString(R.string.a4mNotificationChannel);
        channelId = defaultChannelId;
        iconResId = R.drawable.atrax_mobile;
    }

    public final void createChannel(NotificationManager notificationManager) {
        // Notification channels exist only from API 26. On older versions this method does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is built once per helper and then reused on later calls.
            if (channel == null) {
                final int importance = NotificationManager.IMPORTANCE_HIGH;
                channel = new NotificationChannel(channelId, context.getString(R.string.notifications), importance);
                channel.setDescription(context.getString(R.string.defaultNotificationForAllChannels));
                channel.setShowBadge(false);
                channel.enableVibration(true);
                channel.enableLights(true);
                channel.setLightColor(Color.GRAY);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            }
            if (notificationManager != null) notificationManager.createNotificationChannel(channel);
        }
    }

    public final PendingIntent buildPendingIntent(String action, int notificationId, String messageRegisterId, String carID, int selectCarPage) {
        Intent intent = new Intent(context, Map_Activity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a running Map_Activity at the top of the stack instead
        // of stacking a new copy.
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        intent.setFlags(flags);
        intent.putExtra("messageType", "messageChat");
        intent.putExtra(notificationIdKey, notificationId);
        intent.putExtra("CAR_ID", carID);
        intent.putExtra("PAGE_SELECTED", selectCarPage);
        intent.putExtra(messageIdKey, messageRegisterId);
        intent.setAction(action);
        // Using the notification id as request code keeps PendingIntents for different
        // notifications distinct. For the same id, FLAG_UPDATE_CURRENT replaces the extras with
        // the newest values.
        int requestCode = notificationId;
        int pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        return PendingIntent.getActivity(context, requestCode, intent, pendingFlags);
    }

}
