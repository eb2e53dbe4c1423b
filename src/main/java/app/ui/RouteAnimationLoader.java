/*
 * Loads route data for one vehicle over a time range and, when there is something to show, opens
 * RouteAnimationMap_Activity. Constructing a RouteAnimationLoader starts a RouteLoadTask right
 * away. Its onPreExecute shows a busy indicator. Its doInBackground may log in through
 * RouteDownloader and then calls the loader's loadTracksFilesList. Its onPostExecute hides the
 * indicator and either starts the map activity or shows a dialog. State passes between the steps
 * through the task's loginResult field and through static fields of Map_Activity and
 * RouteAnimationMap_Activity.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renrovel.mobile_terminal_4.activities.Map_Activity;
import com.renrovel.mobile_terminal_4.activities.RouteAnimationMap_Activity;
import com.renrovel.mobile_terminal_4.helpers.AppUtils;
import com.renrovel.mobile_terminal_4.helpers.CarMarker_helper;
import com.renrovel.mobile_terminal_4.helpers.ServerApi;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

import okhttp3.OkHttpClient;
import pl.renrovel.seris_smart_gps.R;

import valvirel.Vehicle;

public class RouteAnimationLoader {

    public RouteAnimationLoader(Activity activity, AccountSettings accountSettings, Vehicle selectedCar,
                         String snCar, String carName, long timeFrom, long timeTo, boolean selectedGpsOrCan, boolean removeParentActivity) {
        // The task is executed inside the constructor, so the new object has already started work
        // when it is returned; accountSettings reaches doInBackground as its single vararg
        // element.
        new RouteLoadTask(activity, this, selectedCar, snCar, carName, timeFrom, timeTo, selectedGpsOrCan, removeParentActivity).execute(accountSettings);
    }


    public static class RouteLoadTask extends AsyncTask<AccountSettings, Object, Object> {
        /**
         * Held weakly so the running task does not keep a closed activity in memory; every phase
         * re-reads it and stops if it is gone or finishing.
         */
        public final WeakReference<Activity> activityRef;
        public final AppUtils routeHelper = AppUtils.InstanceHolder.instance;
        public final long timeFrom;
        public final long timeTo;
        /**
         * Written on the background thread in doInBackground and read in onPostExecute, which
         * AsyncTask runs after doInBackground returns.
         */
        public RouteDownloader.Result loginResult;
        public final boolean removeParentActivity;
        public final Vehicle selectedCar;
        public final String snCar;
        public final boolean selectedGpsOrCan;
        public final String carName;
        /**
         * Kept so doInBackground can call the private loadTracksFilesList of the loader that
         * started this task.
         */
        public final RouteAnimationLoader owner;

        public RouteLoadTask(Activity activity, RouteAnimationLoader routeAnimationLoader, Vehicle selectedCar, String snCar, String carName,
                      long timeFrom, long timeTo, boolean selectedGpsOrCan, boolean removeParentActivity) {
            activityRef = new WeakReference<>(activity);
            owner = routeAnimationLoader;
            this.selectedCar = selectedCar;
            this.snCar = snCar;
            this.carName = carName;
            this.timeFrom = timeFrom;
            this.timeTo = timeTo;
            this.selectedGpsOrCan = selectedGpsOrCan;
            this.removeParentActivity = removeParentActivity;
        }

        @Override
        public Object doInBackground(AccountSettings... accountSettings) {
            AccountSettings settings = accountSettings[0];
            // The vehicle is looked up by serial number in the shared Map_Activity.vehicles list;
            // if it is not found, nothing is loaded and false is returned.
            Vehicle car = routeHelper.findCarById(snCar, Map_Activity.vehicles);
            boolean logIn = false;
            if (car != null) {
                Activity activity;
                boolean needsSessionLogin = true;
                // Mobile devices skip the session login and get an empty Result. loginSucceeded
                // stays true, so they always go straight to the track list load.
                if (car.classification == CarMarker_helper.Classification.mobileDevice) {
                    loginResult = new RouteDownloader.Result();
                    needsSessionLogin = false;
                }

                activity = activityRef.get();
                if (activity == null || activity.isFinishing()) {
                    return false;
                }


                boolean loginSucceeded = true;
                if (needsSessionLogin) {
                    RouteDownloader sessionRequest = new RouteDownloader(activity, car, settings, snCar, timeFrom, timeTo, selectedGpsOrCan);
                    loginResult = sessionRequest.login();
                    loginSucceeded = loginResult.loginSucceeded;
                }

                // The activity is fetched again because the login above is a network call, and the
                // user may have left the screen while it ran.
                activity = activityRef.get();
                if (activity == null || activity.isFinishing()) {
                    return false;
                }

                // The track list is loaded only when the session login succeeded, or for mobile
                // devices.
                if (loginSucceeded) {
                    logIn = owner.loadTracksFilesList(activity, settings, snCar, timeFrom, timeTo);
                }
            }
            return logIn;
        }

        /**
         * When isLoggedIn is true, doInBackground has already assigned loginResult on both
         * paths, so reading .success and .error below does not hit null.
         */
        @SuppressWarnings("ConstantConditions")
        @Override
        public void onPostExecute(Object _isLoggedIn) {
            Activity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // The busy indicator is turned off only when the activity is still alive, because the
            // early return above skips this call.
            routeHelper.sendBusyOff(activity);

            // after successful login, route data must hold more than one event
            // this means there's something to show to the user
            boolean isLoggedIn = (Boolean) _isLoggedIn;
            if (isLoggedIn) {
                // A null list, or a list with one event, counts as no activity in the period and
                // leads to the dialog in the else branch.
                if (RouteAnimationMap_Activity.routeEvents != null && RouteAnimationMap_Activity.routeEvents.size() > 1) {

                    Intent showRouteIntent = new Intent(activity, RouteAnimationMap_Activity.class);
                    Bundle args = new Bundle();
                    args.putString("CAR_SN", snCar);
                    args.putString("CAR_NAME", carName);
                    args.putLong("TIME_FROM", timeFrom);
                    args.putLong("TIME_TO", timeTo);
                    args.putBoolean("SELECTED_GPS_OR_CAN", selectedGpsOrCan);
                    args.putBoolean("USE_GPS", loginResult.success);

                    // adding temperature data to intent
                    if (selectedCar != null && selectedCar.thermometers != null){
                        for (Thermometer thermometer : selectedCar.thermometers) {
                            // Each thermometer adds one extra keyed by its number; for example,
                            // thermometer number 2 named "Rear" becomes extra SUM_T2 with value
                            // Rear.
                            args.putString("SUM_T" + thermometer.number, thermometer.name);
                        }
                    }
                    showRouteIntent.putExtras(args);
                    // Passed through a static field rather than the intent, so
                    // RouteAnimationMap_Activity reads it from shared state when it starts.
                    RouteAnimationMap_Activity.animationHelper = loginResult.error;

                    // start route activity
                    activity.startActivity(showRouteIntent);
                    activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

                    if (removeParentActivity) {

                        // Other screens that listen for this local action can close themselves;
                        // afterwards this activity finishes once its transition ends.
                        Intent finishIntent = new Intent("FINISH_ACTIVITY_RECEIVER");
                        finishIntent.putExtra("MESSAGE", "FINISH_ACTIVITY");
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(finishIntent);
                        activity.finishAfterTransition();
                    }

                } else {
                    new MessageDialog().showSimpleDialogIfActive(activity, activity.getString(R.string.downloadingData), activity.getString(R.string.noActivityInSelectedPeriodOfTime), activity.getString(R.string.close));
                }
            }

        }

        @Override
        public void onPreExecute() {

            super.onPreExecute();
            Activity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                // Paired with sendBusyOff in onPostExecute so the indicator covers the whole
                // download.
                routeHelper.sendBusyOn(activity, activity.getString(R.string.downloadingData_dotDotDot));
            }
        }
    }


    /**
     * @param snCar      serial number of car
     */
    private boolean loadTracksFilesList(Activity activity, AccountSettings accountSettings, String snCar, long timeFrom, long timeTo) {
        AppUtils routeHelper = AppUtils.InstanceHolder.instance;
        OkHttpClient clientConfigHolder = ServerApi.clientConfig;
        ServerApi api = ServerApi.ServerApiHolder.INSTANCE;
        boolean success = false;

        // The track request is made only when a network is available. Otherwise the method
        // returns false.
        if (routeHelper.updateNetworkState(activity, new ServerApi.ApiResult())) {

            // The RouteCallback receives this loader, the activity and the request parameters;
            // repeatRequest returns the outcome as a code and an error message.
            ServerApi.ApiResult result1 = api.repeatRequest(activity, accountSettings, new RouteCallback(this, activity, accountSettings, snCar, timeFrom, timeTo));

            boolean retryableError = false;
            // Codes -6, -9, -12, and 400 when the message equals reloginRequired, are excluded
            // here, so they show no dialog. They still give false below because only 200 can
            // succeed.
            if (result1.code != HttpURLConnection.HTTP_OK
                    && !(result1.code == HttpURLConnection.HTTP_BAD_REQUEST && activity.getString(R.string.reloginRequired).equals(result1.errorMessage))
                    &&  !(result1.code == -6)
                    && !(result1.code == -9)
                    && !(result1.code == -12)) {
                // Negative codes show an internal error dialog with the code appended, so -3 shows
                // "…-3". Code 0 and positive codes up to 200 show nothing. Codes above 200, such
                // as 500, take the else branch and show the server's errorMessage.
                if (result1.code <= HttpURLConnection.HTTP_OK && result1.code != 0) {
                    if (result1.code < 0) {
                        new MessageDialog().showSimpleDialog(activity, activity.getString(R.string.connection_error_resp), activity.getString(R.string.internalError_colon) + result1.code, activity.getString(R.string.close));
                        retryableError = true;
                    }
                } else {
                    new MessageDialog().showSimpleDialog(activity, activity.getString(R.string.connection_error_resp), result1.errorMessage, activity.getString(R.string.close));
                    retryableError = true;
                }
            }

            // Success needs three things: no dialog above, a false result from checkPermissions,
            // and exactly code 200. A 400 with reloginRequired therefore shows no dialog but still
            // returns false.
            success = !retryableError && !api.checkPermissions(activity, result1) && result1.code == HttpURLConnection.HTTP_OK;
        }

        return success;
    }
}
