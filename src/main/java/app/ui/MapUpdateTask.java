/*
 * Runs one Map_Activity update action, chosen by the integer step given to the constructor, each
 * time run() is called. Steps 0 to 13 have their own branches; any other value falls to the
 * default branch, which does the same as step 10. Most branches act on the activity's views,
 * markers or adapters. Step 5 also adds to the selected car's route track under the activity's
 * vehiclesLock. Step 7 makes a server request, stores the returned channel in markerHelper, and
 * may sleep the running thread.
 */
package app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.renrovel.mobile_terminal_4.activities.AutoReports_Activity;
import com.renrovel.mobile_terminal_4.activities.Map_Activity;
import com.renrovel.mobile_terminal_4.helpers.CarMarker_helper;
import com.renrovel.mobile_terminal_4.helpers.ServerApi;
import com.renrovel.mobile_terminal_4.model.map.MapClass;
import com.renrovel.mobile_terminal_4.model.reports.routeAnimation.RouteAnimation;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

import pl.renrovel.seris_smart_gps.R;

import valvirel.Vehicle;

public final class MapUpdateTask implements Runnable
{
    /**
     * Chooses the branch in run(); it is fixed at construction, so the task does the same work
     * each time it runs.
     */
    public final int step;
    /**
     * Every branch reads or changes state through this activity or through Map_Activity's static
     * fields.
     */
    public final Map_Activity activity;

    @Override
    public final void run()
    {
        Map_Activity map_Activity;
        List<Vehicle> vehicleList;
        switch (this.step)
        {
            case 0:
                map_Activity = this.activity;
                vehicleList = Map_Activity.vehicles;

                // Both extras are null, so the reports screen opens without a specific car.
                Intent intent = new Intent(map_Activity, AutoReports_Activity.class);
                intent.putExtra("CAR_SN", (String) null);
                intent.putExtra("CAR_NAME", (String) null);
                map_Activity.startActivity(intent);
                map_Activity.overridePendingTransition(R.animator.zoom_in, R.animator.zoom_out);
                return;
            case 1:
                map_Activity = this.activity;
                vehicleList = Map_Activity.vehicles;
                Vehicle vehicle = map_Activity.findSelectedPin();
                Integer c = 0;
                Map<String, Integer> locMap = Map_Activity.cachedIndexes;
                // If any check fails, c stays 0 and the badge is hidden. The firstDriverAccountId
                // check reads carEvent before the branch below chooses which account id to use.
                if (vehicle != null && locMap != null && !locMap.isEmpty() && !vehicle.carEvent.firstDriverAccountId.isEmpty())
                {
                    // A vehicle that is not a mobileDevice and has an attached mobile object shows
                    // the unread count of that object's driver account. Otherwise it shows its own
                    // account's count.
                    String accId = vehicle.classification != CarMarker_helper.Classification.mobileDevice && vehicle.carEvent.attachetDevice != null && vehicle.carEvent.attachetDevice.attachedMobileObject != null ?
                            vehicle.carEvent.attachetDevice.attachedMobileObject.carEvent.firstDriverAccountId :
                            vehicle.carEvent.firstDriverAccountId;

                    // Reads the shared cache under Session.indexLock. An account id with no entry
                    // gives null, which hides the badge below.
                    synchronized (Session.indexLock)
                    {
                        c = Map_Activity.cachedIndexes.get(accId);
                    }
                }

                TextView msgsNotify2 = map_Activity.findViewById(R.id.msgsNotify2);
                // A count of 3 sets the text to "3" and shows the badge. Zero or null sets it to
                // GONE, so it takes no layout space.
                if (c != null && c > 0)
                {
                    msgsNotify2.setText(String.valueOf(c));
                    msgsNotify2.setVisibility(View.VISIBLE);
                }
                else
                {
                    msgsNotify2.setVisibility(View.GONE);
                }
                return;
            case 2:
                this.activity.markerHelper.close();
                return;
            case 3:
                map_Activity = this.activity;
                vehicleList = Map_Activity.vehicles;

                // A throwaway View carrying the messagesBtn id lets the activity's normal button
                // handler run as if that button were pressed. true is passed as the extra flag.
                View tmpView = new View(map_Activity);
                tmpView.setId(R.id.messagesBtn);
                map_Activity.onButtonClick(tmpView, true);
                return;
            case 4:
                map_Activity = this.activity;
                vehicleList = Map_Activity.vehicles;

                // Each bottom navigation button is shown only when its menu builder returns a
                // non-null result.
                map_Activity.findViewById(R.id.bottomNaviReportsButton).setVisibility(map_Activity.getMenuItems() == null ? View.GONE : View.VISIBLE);
                map_Activity.findViewById(R.id.bottomNaviOrdersButton).setVisibility(map_Activity.buildOrderMenu() == null ? View.GONE : View.VISIBLE);
                return;
            case 5:
                map_Activity = this.activity;
                vehicleList = Map_Activity.vehicles;

                map_Activity.updateCarMarkers();

                // The flag is cleared before the camera is fitted. As a result, the fit happens
                // once per filter change and not on every refresh.
                if (map_Activity.filtersApplied)
                {
                    map_Activity.filtersApplied = false;
                    map_Activity.fitCameraToMarkers();
                }

                // The selected car view is not refreshed once the activity has marked the current
                // thread as stopped.
                if (!map_Activity.isThreadStopped(Thread.currentThread()))
                {
                    map_Activity.updateSelectedCar(true, false);
                }

                // A track point is added only when carTracks is 1 and selectedIndex is a valid
                // index into the shared vehicle list.
                if (map_Activity.carViewSettings.carTracks == 1 &&
                    map_Activity.selectedIndex >= 0 && map_Activity.selectedIndex < Map_Activity.vehicles.size())
                {
                    boolean update = false;
                    vehicle = Map_Activity.vehicles.get(map_Activity.selectedIndex);

                    // Append the car's current position to the track when it has moved
                    synchronized (map_Activity.vehiclesLock)
                    {
                        // A point is appended when the track is empty or the car's last recorded
                        // position differs in latitude or longitude. A car standing still
                        // therefore adds no duplicate points.
                        if (map_Activity.routeTrack.trackList.size() > 0)
                        {
                            RouteAnimation.LatLon obj = map_Activity.routeTrack.trackList.get(map_Activity.routeTrack.trackList.size() - 1);
                            if (obj.lat != vehicle.carEvent.lat || obj.lon != vehicle.carEvent.lon)
                            {
                                update = true;
                            }
                        }
                        else
                        {
                            update = true;
                        }

                        if (update)
                        {
                            MapClass.Track lat = new MapClass.Track();
                            // Seconds since the epoch, cast to int: 12,345,678 ms gives 12,345.
                            lat.date = (int)(System.currentTimeMillis() / 1000);
                            lat.lat = vehicle.carEvent.lat;
                            lat.lon = vehicle.carEvent.lon;

                            map_Activity.routeTrack.trackList.add(lat);
                        }
                    }

                    if (update)
                    {
                        // Drawing happens outside the lock and only when a point was added.
                        map_Activity.drawRouteTrack(map_Activity.carViewSettings.carTracks);
                    }
                }
                return;
            case 6:
                map_Activity = this.activity;
                vehicleList = Map_Activity.vehicles;

                // The dialog appears only when a reminder exists, is active, and has a message.
                if (Session.accountSettings.accountLicenseInfo.reminder != null && Session.accountSettings.accountLicenseInfo.reminder.isActive() && Session.accountSettings.accountLicenseInfo.reminder.getMessage() != null)
                {
                    // A single listener, built with code 8, serves all three listener arguments of
                    // the dialog.
                    MapDialogListener dialog = new MapDialogListener(map_Activity, 8);
                    (new MessageDialog())
                            .showMessageDialogAsync(map_Activity, map_Activity.getString(R.string.noRecordedPayment), Session.accountSettings.accountLicenseInfo.reminder.getMessage(),
                                    false, false, null, map_Activity.getString(R.string.close).toUpperCase(), null, dialog, dialog, dialog);
                }
                return;
            case 7:
                map_Activity = this.activity;
                // The token is requested only while it is not registered. The listener runs
                // later, when the Firebase task completes, and not before this method goes on.
                if (!map_Activity.isBearingShown)
                {
                    NotificationController notificationController = new NotificationController(map_Activity);
                    MapListener mapListener = new MapListener(map_Activity, 4);

                    FirebaseInstanceId.getInstance().getInstanceId().continueWith(idTask -> idTask.getResult().getToken())
                            .addOnCompleteListener(new RefreshHelper(notificationController, mapListener));
                }

                Thread.currentThread().getId();

                // repeatRequest performs the server call with an ExploitationTask as its callback.
                // Its result decides both branches below and is then passed to checkPermissions.
                ServerApi.ApiResult apiResult = map_Activity.clickHelper.repeatRequest(map_Activity, Session.accountSettings, new ExploitationTask(map_Activity));
                if (apiResult.code == HttpURLConnection.HTTP_OK)
                {
                    // On HTTP 200, the SSE_CHANNEL entry replaces markerHelper; step 2 later
                    // closes this handle.
                    map_Activity.markerHelper = (ResourceHandle)apiResult.data.get("SSE_CHANNEL");
                }
                else
                {
                    // On failure, a waiting pause comes first, then updatePending is cleared. When
                    // not loading, the failure path sleeps 3000 ms here and 5000 ms below,
                    // blocking the running thread for 8000 ms in total.
                    if (!map_Activity.isLoading)
                    {
                        map_Activity.sharedHelper.sleepQuietly(3000);
                    }

                    map_Activity.updatePending = false;
                }

                map_Activity.clickHelper.checkPermissions(map_Activity, apiResult);
                if (!map_Activity.isLoading)
                {
                    map_Activity.sharedHelper.sleepQuietly(5000);
                }
                return;
            case 8:
                map_Activity = this.activity;
                vehicleList = Map_Activity.vehicles;

                // Handles whatever notification data arrived with the activity's current intent.
                map_Activity.handleNotificationIntent(map_Activity.getIntent());
                return;
            case 9:
                map_Activity = this.activity;
                vehicleList = Map_Activity.vehicles;

                map_Activity.refreshData();
                return;
            case 10:
                // Scrolls the drawer list toward a fixed constant position. The default branch
                // does the same.
                activity.drawerList.smoothScrollToPosition(0x98967f);
                return;
            case 11:
                map_Activity = this.activity;
                vehicleList = Map_Activity.vehicles;

                // Jumps the list without animation, unlike the smooth scroll in step 10.
                map_Activity.listAdapterHelper.listView.setSelection(0x5f5e0ff);
                return;
            case 12:
                map_Activity = this.activity;
                vehicleList = Map_Activity.vehicles;

                // The adapter may not exist yet. When it does, its items are cleared and the view
                // is told to redraw.
                if (map_Activity.messagesAdapter != null)
                {
                    map_Activity.messagesAdapter.clearItems();
                    map_Activity.messagesAdapter.notifyDataSetChanged();
                }
                return;
            case 13:
                map_Activity = this.activity;
                vehicleList = Map_Activity.vehicles;

                map_Activity.drawerList.setSelection(0x5f5e0ff);
                return;
            default:
                activity.drawerList.smoothScrollToPosition(0x98967f);
        }
    }

    public MapUpdateTask(Map_Activity activity0, int step0)
    {
        this.step = step0;
        // The switch has only a default branch, so the activity is assigned for every step value.
        switch (step0)
        {
            default:
                this.activity = activity0;
        }
    }
}
