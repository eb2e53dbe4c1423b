/*
 * Switches an alarm off or back on through the server from a Map_Activity. It first checks the
 * network, then builds a special/alarmOff/ or special/alarmOn/ request path from the chosen action
 * and the given url. It sends that path with retry and reports success or failure in a snackbar.
 */
package app.ui;

import androidx.core.content.ContextCompat;
import com.renrovel.mobile_terminal_4.activities.Map_Activity;
import com.renrovel.mobile_terminal_4.helpers.ServerApi;

import pl.renrovel.seris_smart_gps.R;

public final class AlarmRequestRunnable implements Runnable {
    public final Map_Activity activity;
    /**
     * String resource id of the chosen action, matched against R.string ids in run; any other
     * value makes run return after the network check without sending anything.
     */
    public final int actionId;
    public final String url;

    public AlarmRequestRunnable(Map_Activity activity, int actionId, String url) {
        this.activity = activity;
        this.actionId = actionId;
        this.url = url;
    }

    @Override
    public final void run() {
        Map_Activity activity = this.activity;
        int actionId = this.actionId;
        String url = this.url;
        ServerApi.ApiResult fail = new ServerApi.ApiResult();
        // When updateNetworkState returns false it has put the error text into fail, which the
        // dialog shows; no request is sent then.
        if (!activity.sharedHelper.updateNetworkState(activity, fail)) {
            new MessageDialog().showSimpleDialogIfActive(activity, activity.getString(R.string.networkNotAvailable), fail.errorMessage, activity.getString(R.string.close));
            return;
        }

        StringBuilder sb;
        String durationSeconds;
        switch (actionId) {
            case R.string.turnOffFor24h:
                sb = new StringBuilder("special/alarmOff/");
                // Off actions add a value query parameter, e.g. url "X" with the 24h action gives
                // action "special/alarmOff/X?value=86400", 86400 being 24 hours in seconds.
                url = url.concat("?").concat("value").concat("=");
                durationSeconds = "86400";
                url = url.concat(durationSeconds);
                break;
            case R.string.turnOffUntilFutherNotice:
                sb = new StringBuilder("special/alarmOff/");
                url = url.concat("?").concat("value").concat("=");
                // Same shape as the 24h case, only with a fixed larger value.
                durationSeconds = "315569260";
                url = url.concat(durationSeconds);
                break;
            case R.string.turnOnAgain:
                // Turning the alarm on sends the url with no query string.
                sb = new StringBuilder("special/alarmOn/");
                break;
            default:
                return;
        }
        sb.append(url);
        String action = sb.toString();
        ServerApi.ApiResult result = activity.clickHelper.getDataWithRetry(activity, (AccountSettings) Session.accountSettings.clone(), action, "sendTurnOffOnAlarm.".concat(action), true);
        // While a relogin is running no snackbar is shown; otherwise only code 200 counts as
        // success, and any other code gives the red failure snackbar.
        if (activity.clickHelper.reloginInProgress) {
            return;
        }
        (result.code == 200 ? MessageBar.makeSnackbar(activity.findViewById(R.id.mainView), activity.getString(R.string.changesHasBeenSucessfullySaved), 0) : MessageBar.makeStyledSnackbar(activity.findViewById(R.id.mainView), activity.getString(R.string.actionFailed), ContextCompat.getColor(activity, R.color.red3), 0)).show();
    }
}
