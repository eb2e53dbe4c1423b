/*
 * Downloads a vehicle's route and line data for a time range on a background task and, on success,
 * opens the exploitation screen with the range and sensor names as extras. Creating a
 * ReportLauncher starts a ReportTask at once. The task shows a busy indicator, looks up the car,
 * runs RouteDownloader, and then calls back into the launcher's showTimelineAndReports for the
 * line download. The task's integer result decides in onPostExecute whether to start the next
 * activity or show one of several dialogs. Data reaches the next screen partly through static
 * fields of Exploitation_Activity.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renrovel.mobile_terminal_4.activities.Exploitation_Activity;
import com.renrovel.mobile_terminal_4.activities.Map_Activity;
import com.renrovel.mobile_terminal_4.helpers.AppUtils;
import com.renrovel.mobile_terminal_4.helpers.CarMarker_helper;
import com.renrovel.mobile_terminal_4.helpers.ServerApi;
import com.renrovel.mobile_terminal_4.model.ControllerLines;

import java.lang.ref.WeakReference;
import java.util.List;

import pl.renrovel.seris_smart_gps.R;

import valvirel.Vehicle;

public class ReportLauncher {

    public ReportLauncher(Activity activity, AccountSettings accountSettings, Vehicle carData, String carSerial, String carName, long timeFrom, long timeTo, boolean selectedGpsOrCan, boolean useGps) {
        // The task runs right away with the settings as its only parameter, and this launcher
        // becomes its owner so the background step can reach showTimelineAndReports.
        new ReportTask(activity, this, carData, carSerial, carName, timeFrom, timeTo, selectedGpsOrCan, useGps).execute(accountSettings);
    }

    // Downloads the data through the server API; true only when the response is 200 and no error was reported
    boolean showTimelineAndReports(Activity activity, AccountSettings accountSettings, String carSerial, long timeFrom, long timeTo) {
        ServerApi.ApiResult connectionCheck = new ServerApi.ApiResult();
        AppUtils utils = AppUtils.InstanceHolder.instance;
        ServerApi serverApi = ServerApi.ServerApiHolder.INSTANCE;
        // With no network the method returns false before any request or dialog, and the task
        // turns that into result 100.
        if (!utils.updateNetworkState(activity, connectionCheck)) {
            return false;
        }

        // repeatRequest runs the LinesFetchTask, and the returned code and error message drive the
        // branches below.
        ServerApi.ApiResult response = serverApi.repeatRequest(activity, accountSettings,
                new LinesFetchTask(this, activity, accountSettings, carSerial, timeFrom, timeTo));
        int code = response.code;
        boolean errorShown;
        // Codes 200, 400 with the relogin message, -6, -9 and -12 skip every dialog here, but they
        // still return false unless the code is exactly 200 and the permission check passes.
        if (code != 200
                && (code != 400 || !activity.getString(R.string.reloginRequired).equals(response.errorMessage))
                && code != -6 && code != -9 && code != -12) {
            // The remaining codes split three ways: 1 to 199 return false silently, negative codes
            // show an internal error with the code appended (for -3 the text ends in "-3"), and 0
            // or anything above 200 (for example 500) shows the server's error message.
            if (code <= 200 && code != 0) {
                if (code >= 0) {
                    errorShown = false;
                } else {
                    (new MessageDialog()).showSimpleDialog(activity, activity.getString(R.string.connection_error_resp), activity.getString(R.string.internalError_colon).concat(String.valueOf(response.code)), activity.getString(R.string.close));
                    errorShown = true;
                }
            } else {
                (new MessageDialog()).showSimpleDialog(activity, activity.getString(R.string.connection_error_resp), response.errorMessage, activity.getString(R.string.close));
                errorShown = true;
            }
        } else {
            errorShown = false;
        }
        // Even a 200 fails when checkPermissions returns true for the response, so a true result
        // needs all three conditions.
        return !errorShown && !serverApi.checkPermissions(activity, response) && response.code == 200;
    }

    /**
     * Holds all request parameters as final fields so the three AsyncTask phases share them; only
     * dataSource changes after construction.
     */
    public static class ReportTask extends AsyncTask<AccountSettings, Void, Integer> {
        /**
         * Held weakly so the task does not keep a closed activity alive; each phase checks it
         * again and gives up when it is gone or finishing.
         */
        public final WeakReference<Activity> activityRef;
        public final ReportLauncher owner;
        public final Vehicle carData;
        public final String carSerial;
        public final String carName;
        public final long timeFrom;
        public final long timeTo;
        public final boolean selectedGpsOrCan;
        public final boolean useGps;
        /**
         * Set in doInBackground and read on the main thread in onPostExecute for the USE_GPS extra
         * and the statistics.
         */
        public RouteDownloader.Result dataSource;
        public final AppUtils api = AppUtils.InstanceHolder.instance;

        public ReportTask(Activity activity, ReportLauncher owner, Vehicle carData, String carSerial, String carName, long timeFrom, long timeTo, boolean selectedGpsOrCan, boolean useGps) {
            activityRef = new WeakReference<>(activity);
            this.owner = owner;
            this.carData = carData;
            this.carSerial = carSerial;
            this.carName = carName;
            this.timeFrom = timeFrom;
            this.timeTo = timeTo;
            this.selectedGpsOrCan = selectedGpsOrCan;
            this.useGps = useGps;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            Activity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Shown before the background work; onPostExecute clears it only when the activity is
            // still usable.
            api.sendBusyOn(activity, activity.getString(R.string.downloadingData_dotDotDot));
        }

        @Override
        public Integer doInBackground(AccountSettings... accountSettings) {
            // result = -1 = success - dataSource is set
            // result = 0 = car not found or activity unavailable
            // result = 1 = mobile device
            // result = 3 = relogin needed
            // result = 100 = download failed
            int result = 0;
            AccountSettings myAccountSettings = accountSettings[0];
            // The car is looked up by serial in Map_Activity.allCars instead of using carData; if
            // there is no match, result stays 0.
            Vehicle carDataReference = api.findCarById(carSerial, Map_Activity.allCars);
            if (carDataReference != null) {
                // Mobile devices stop here with 1, before any RouteDownloader work.
                if (carDataReference.classification == CarMarker_helper.Classification.mobileDevice) {
                    return 1;
                }

                Activity activity = activityRef.get();
                if (activity == null || activity.isFinishing()) {
                    return 0;
                }
                // RouteDownloader gets the car, settings, range and source choice, and the result
                // of login() is kept for onPostExecute.
                dataSource = (new RouteDownloader(activity, carDataReference, myAccountSettings, carSerial, timeFrom, timeTo, selectedGpsOrCan)).login();

                // login() sets loginSucceeded when its request succeeded and no relogin is needed.
                if (!dataSource.loginSucceeded) {
                    return 3;
                }

                // Runs on the background thread; true maps to -1 and false to 100, so a missing
                // network and a server error both end as 100.
                result = owner.showTimelineAndReports(activity, myAccountSettings, carSerial, timeFrom, timeTo) ? -1 : 100;
            }
            return result;
        }

        @Override
        public void onPostExecute(Integer result) {
            Activity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // Cleared before the switch, so every result code, including 3, turns the busy
            // indicator off.
            api.sendBusyOff(activity);

            switch (result) {
                case -1:
                    List<ControllerLines> controllers = Exploitation_Activity.controllerLines;

                    // Success alone is not enough, because the static controller list must hold at
                    // least one entry; otherwise the no-activity dialog is shown.
                    if (controllers != null && controllers.size() > 0) {
                        Intent next = new Intent(activity, Exploitation_Activity.class);

                        Bundle bundle = new Bundle();
                        bundle.putString("CAR_SN", carSerial);
                        bundle.putString("CAR_NAME", carName);
                        bundle.putLong("TIME_FROM", timeFrom);
                        bundle.putLong("TIME_TO", timeTo);
                        bundle.putBoolean("SELECTED_GPS_OR_CAN", selectedGpsOrCan);
                        // USE_GPS takes its value from dataSource.success, not from the useGps
                        // field passed to the constructor.
                        bundle.putBoolean("USE_GPS", dataSource.success);
                        if (carData != null) {
                            List<Thermometer> thermometers = carData.thermometers;
                            if (thermometers != null) {
                                for (Thermometer thermometer : thermometers) {
                                    // One extra per thermometer, keyed by its number, so
                                    // thermometer 2 is stored under "SUM_T2" with its name; a
                                    // repeated number overwrites the earlier name.
                                    bundle.putString("SUM_T".concat(String.valueOf(thermometer.number)), thermometer.name);
                                }
                            }
                        }
                        next.putExtras(bundle);
                        // The downloader's error value is handed over through a static field
                        // rather than the bundle.
                        Exploitation_Activity.statistics = dataSource.error;

                        activity.startActivity(next);
                        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

                        // When useGps is set, a local FINISH_ACTIVITY broadcast is sent and this
                        // activity finishes after the transition.
                        if (useGps) {
                            Intent broadcastIntent = new Intent("FINISH_ACTIVITY_RECEIVER");
                            broadcastIntent.putExtra("MESSAGE", "FINISH_ACTIVITY");
                            (LocalBroadcastManager.getInstance(activity)).sendBroadcast(broadcastIntent);
                            activity.finishAfterTransition();
                        }
                    } else {
                        (new MessageDialog()).showSimpleDialogIfActive(activity, activity.getString(R.string.downloadingData), activity.getString(R.string.noActivityInSelectedPeriodOfTime), activity.getString(R.string.close));
                    }
                    break;
                // Reached when the serial matched no car or the activity was unusable during the
                // background step; the message ends in "0".
                case 0:
                    (new MessageDialog()).showSimpleDialogIfActive(activity, activity.getString(R.string.downloadingData), activity.getString(R.string.internalError_colon) + "0", activity.getString(R.string.close));
                    break;
                case 1:
                    (new MessageDialog()).showSimpleDialogIfActive(activity, activity.getString(R.string.downloadingData), activity.getString(R.string.noDataToGenerateReport), activity.getString(R.string.close));
                    break;
                case 3:
                    // relogin required, no dialog shown here
                    break;
                // Covers 100 and any other unexpected code, which is appended to the message, so a
                // failed download ends in "100".
                default:
                    (new MessageDialog()).showSimpleDialogIfActive(activity, activity.getString(R.string.downloadingData), activity.getString(R.string.connectionError_colon) + result, activity.getString(R.string.close));
            }
        }
    }

}
