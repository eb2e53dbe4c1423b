/*
 * Turns an auto-report JSON message into a user notification and, when the auto-reports screen is
 * running, hands the report to that screen. The steps run in a fixed order: input check,
 * permission check, JSON parsing, the notification-settings check, building and posting the
 * notification, resetting the badge, and then the optional hand-off. Permissions are cached in the
 * static Session.accountSettings, so only the first call loads them. The hand-off shares state
 * through the static AutoReports_Activity.reportFilter field plus a local broadcast.
 */
package app.ui;

import androidx.core.content.ContextCompat;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.core.app.NotificationManagerCompat;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renrovel.mobile_terminal_4.MobileTerminalApp;
import com.renrovel.mobile_terminal_4.activities.AutoReports_Activity;
import com.renrovel.mobile_terminal_4.activities.Map_Activity;
import com.renrovel.mobile_terminal_4.helpers.AppUtils;
import com.renrovel.mobile_terminal_4.model.reports.autoreports.ReportType;

import pl.renrovel.seris_smart_gps.R;

/**
 * Shows the notification for a new auto-report.
 */
public class AutoReportNotifier
{
    public final Context context;

    public AutoReportNotifier(Context context)
    {
        this.context = context;
    }

    /**
     * Shows a notification for the auto-report given as JSON and passes the report
     * to the auto-reports screen when it is running.
     */
    public final void showAutoReportNotification(String reportJson)
    {
        // An empty string ends the call with no effect; a null argument would throw here instead.
        if (reportJson.isEmpty()) {
            return;
        }

        IdentityStore identityStore = new IdentityStore();

        // check whether user is entitled to use the Autoreports module
        if (Session.accountSettings == null) {
            // Ensures the settings object exists so the whoami field can be read and written below
            // without a null dereference.
            Session.accountSettings = new AccountSettings();
        }
        boolean permissionsMissing;
        if (Session.accountSettings.whoami == null) {
            // Permissions are loaded only while none are cached; a non-null result is stored in
            // Session, so later calls skip the load.
            Session.accountSettings.whoami = identityStore.loadPermissions(Session.accountSettings.whoami);
            if (Session.accountSettings.whoami == null) {
                permissionsMissing = true;
            }   else {
                permissionsMissing = false;
            }
        } else {
            permissionsMissing = false;
        }
        boolean isUserEntitledToUseAutoreportsModule;
        if ((Session.accountSettings != null && Session.accountSettings.whoami != null))
        {
            // Only a loaded permission set can grant the MANAGEMENT / AUTOREPORTS pair; without
            // one the method returns before parsing the JSON.
            isUserEntitledToUseAutoreportsModule = identityStore.isAllowed(Session.accountSettings.whoami.getPermissions(), "MANAGEMENT", "AUTOREPORTS");
        }
        else
        {
            // permissions could not be loaded, so the entitlement cannot be confirmed
            isUserEntitledToUseAutoreportsModule = false;
        }
        if (!isUserEntitledToUseAutoreportsModule)
        {
            return;
        }

        // Malformed JSON makes Gson throw a JsonSyntaxException, which is not caught here. A null
        // result, such as from the literal text null, silently ends the call.
        ReportFilter reportFilter = new Gson().fromJson(reportJson, new TypeToken<ReportFilter>(){}.getType());
        if (reportFilter == null) {
            return;
        }

        // the user is entitled - display the notification
        NotificationHelper.wakeUpScreen(context);

        // If this check fails, the method returns here, so the badge reset and the broadcast below
        // are also skipped.
        boolean notificationsEnabled = NotificationHelper.checkNotificationsEnabled(context, AutoReports_Activity.class);
        if (!notificationsEnabled) {
            return;
        }

        AppUtils appUtils = AppUtils.InstanceHolder.instance;
        // The notification id takes hex digits 1 to 7 of the report id's hash, so it falls between
        // 0 and 0x0FFFFFFF and always fits a positive int. For example, a hash starting with
        // a1b2c3d4 gives 1b2c3d4, which is 28492756. The same report id always maps to the same
        // id, so a repeat notification replaces the earlier one, and the id also serves as the
        // PendingIntent request code.
        int notificationId = Integer.parseInt(appUtils.computeHash("MD5", reportFilter.getObject().getDetails().getId()).substring(1, 8), 16);
        NotificationHelper notificationHelper = new NotificationHelper(context);

        String title = context.getString(R.string.newAutoreportIsReady);
        String exploitationIndexLabel = context.getString(R.string.exploitationSummary);
        String ridesReportLabel = context.getString(R.string.ridesDetails);
        String statsReportLabel = context.getString(R.string.statsIndex);
        String visitsReportLabel = context.getString(R.string.visitsReport);
        context.getString(R.string.exploitation);
        context.getString(R.string.rides);
        context.getString(R.string.stats);
        context.getString(R.string.visitsReport);

        ReportType.ReportTypeEnum reportTypeEnum = reportFilter.getObject().getType().getReportType();
        // A null report type, or one not in the switch, leaves the notification text empty.
        String message = "";
        if (reportTypeEnum != null)
        {
            switch (reportTypeEnum)
            {
                case EXPLOITATION_INDEX:
                    message = exploitationIndexLabel;
                    break;

                case RIDES_DETAILS:
                    message = ridesReportLabel;
                    break;

                case STATS_INDEX:
                    message = statsReportLabel;
                    break;

                case VISIT_REPORT:
                    message = visitsReportLabel;
                    break;
            }
        }

        String payload = reportFilter.getObject().getDetails().getId();
        // When system notifications are off, this only logs. Unlike the earlier check, the flow
        // still continues to the badge reset and the broadcast.
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled())
        {
            Logger2.error("createAutoreportNotification: areNotificationsEnabled() = false", null);
        }
        else
        {
            Intent notificationIntent = new Intent(context, Map_Activity.class);
            // single top | clear top
            notificationIntent.setFlags(603979776);
            notificationIntent.putExtra("messageType", "autoreports");
            notificationIntent.putExtra(NotificationHelper.notificationIdKey, notificationId);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
            // The channel must exist before the notification is posted on its channelId; on
            // Android 8 and later, a notification on a missing channel is not shown.
            notificationHelper.createChannel(notificationManager);
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification_autoreports_collapsed);
            views.setTextViewText(R.id.messageNotifyCollapsed_title, title);
            views.setTextViewText(R.id.messageNotifyCollapsed_text, message);
            Bundle notificationExtras = new Bundle();
            // The report id travels in the notification's extras, not in the intent that opens
            // Map_Activity.
            notificationExtras.putString(NotificationHelper.messageIdKey, payload);
            // update current, immutable
            PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, notificationIntent, 134217728 | PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, notificationHelper.channelId);
            builder.setContentTitle(title);
            builder.setContentText(message);
            int iconResId = notificationHelper.iconResId;
            builder.setSmallIcon(iconResId);
            builder.setColor(ContextCompat.getColor(context, R.color.seekBar));
            builder.setContentIntent(pendingIntent);
            builder.setCategory("msg");
            // These Android constants mean maximum priority, public lock-screen visibility and
            // default vibration only. The lights are blue, on for 500 ms and off for 5000 ms, and
            // sound is disabled explicitly.
            builder.setPriority(2);
            builder.setVisibility(1);
            builder.setDefaults(2);
            builder.setLights(-16776961, 500, 5000);
            builder.setSound(null);
            builder.setAutoCancel(true);
            builder.setCustomContentView(views);
            NotificationCompat.Style style = new NotificationCompat.DecoratedCustomViewStyle();
            builder.setStyle(style);
            builder.setExtras(notificationExtras);
            Notification notification = builder.build();
            // auto cancel
            notification.flags |= 0x10;
            // getSystemService may return null; in that case the notification is built but never
            // posted.
            if (notificationManager != null) {
                notificationManager.notify(notificationId, notification);
            }
        }

        // Reset unread count to 0
        MobileTerminalApp app = (MobileTerminalApp) context.getApplicationContext();
        app.setBadgeCount(0);

        // This point is reached whether or not a notification was posted above.
        boolean autoReportsUiActive = appUtils.isActivityRunning(AutoReports_Activity.class, context, false);

        // the auto-reports screen is running, so pass the new report to it
        boolean proceedWithIntent = autoReportsUiActive;
        if (proceedWithIntent)
        {
            // The static field must be written before the broadcast, because the broadcast carries
            // only a marker string and the receiver reads the report from this field.
            AutoReports_Activity.reportFilter = reportFilter;
            Intent intent = new Intent("ACTION_AUTO_REPORTS_RECEIVER");
            Bundle extras = new Bundle();
            extras.putString("MESSAGE", "BROADCAST_MSG_VALUE__SSE_AUTOREPORT");
            intent.putExtras(extras);

            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }
}
