/*
 * Adds an inbox-style expanded layout to a notification: applyTo wraps the marker's builder in a
 * platform InboxStyle, clears its big title, sets the summary when showSummary holds, then adds
 * the stored lines in list order.
 */
package app.ui;

import android.app.Notification;

import java.util.ArrayList;

public class InboxNotificationStyle extends NotificationStyle {

    public ArrayList<CharSequence> lines = new ArrayList<>();

    @Override
    public String getStyleClassName() {
        return "androidx.core.app.NotificationCompat$InboxStyle";
    }

    @Override
    public void applyTo(Marker4 marker) {
        Notification.InboxStyle style = new Notification.InboxStyle(((NotificationBuilder) marker).builder)
                .setBigContentTitle(null);
        if (showSummary)
            style.setSummaryText(summaryText);
        for (CharSequence _line : lines) {
            style.addLine(_line);
        }
    }
}
