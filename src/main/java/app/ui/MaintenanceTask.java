/*
 * Runnable for the login screen that does one of two jobs, chosen by mode. In mode 0 it copies the
 * typed login and password into a new AccountSettings and passes it to the activity's license view
 * update. In any other mode it downloads a maintenance notice, using the production or development
 * address that the session's account settings select. It then parses the notice with Gson and, if
 * the status is "1", posts an ActionRunnable to the main thread.
 */
package app.ui;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.renrovel.mobile_terminal_4.MobileTerminalApp;
import com.renrovel.mobile_terminal_4.helpers.ServerApi;

import valvirel.LoginActivity;

public final class MaintenanceTask implements Runnable {
    // 0: log in with the entered credentials, otherwise: check for a planned server maintenance break
    public final int mode;
    public final LoginActivity owner;
    public MaintenanceTask(LoginActivity loginActivity, int i) {
        this.mode = i;
        this.owner = loginActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                LoginActivity loginActivity = this.owner;
                AccountSettings account = new AccountSettings();
                account.login = loginActivity.loginEdit.getText().toString();
                account.pass = loginActivity.passEdit.getText().toString();
                loginActivity.updateLicenseView(account, true, true);
                break;
            default:
                LoginActivity loginActivity2 = this.owner;
                int i = LoginActivity.DEFAULT_FLAG;
                // Session.accountSettings must already be set, because its isProdDev flag picks
                // the address.
                ServerApi.ApiResult apiResult = loginActivity2.sessionHelper.getDataByURL(MobileTerminalApp.appContext, Session.accountSettings.isProdDev ? "https://fleet.example/planned-maintenance-break-notification.json" : "https://fleet-dev.example/planned-maintenance-break-notification.json");
                // Any HTTP status other than 200 is logged, and the task ends without further
                // work.
                if (apiResult.code != 200) {
                    Logger2.error("(checkForServerMaintenance() error download: " + apiResult.code, null);
                    break;
                } else if (apiResult.data != null) {
                    LicenseEntry licenseEntry = null;
                    try {
                        // The raw response text is read from the RECEIVED_DATA entry of the result
                        // map.
                        licenseEntry = (LicenseEntry) new Gson().fromJson((String) apiResult.data.get("RECEIVED_DATA"), new ItemTypeToken(loginActivity2).getType());
                    } catch (JsonParseException e) {
                        // A parse failure leaves licenseEntry null, so nothing is posted.
                        Logger2.error("(checkForServerMaintenance():Gson parse) ", e);
                    }
                    if (licenseEntry != null && "1".equals(licenseEntry.getStatus())) {
                        // Posting to the main looper makes ActionRunnable run on the UI thread,
                        // whichever thread ran this task.
                        new Handler(Looper.getMainLooper()).post(new ActionRunnable(loginActivity2, licenseEntry));
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
