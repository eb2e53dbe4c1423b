package com.renrovel.mobile_terminal_4.activities;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.drawerlayout.widget.DrawerLayout;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.messaging.FirebaseMessaging;
import com.renrovel.mobile_terminal_4.helpers.CarMarker_helper;
import com.renrovel.mobile_terminal_4.helpers.ServerApi;
import com.uxcam.UXCam;

import app.ui.AppUpdateActivity;
import app.ui.BroadcastSender;
import app.ui.CallbackHub;
import app.ui.MapCallbacks;
import app.ui.MapControls;
import app.ui.MapMenuHandler;
import androidx.appcompat.widget.PopupMenu;
import app.ui.MapUpdateTask;
import app.ui.NotificationController;
import app.ui.NotificationHelper;
import app.ui.NotificationPackages;
import app.ui.PermissionRequestHelper;
import app.ui.RegionOverlay;
import app.ui.ResourceHandle;
import app.ui.SettingsHolder;
import app.ui.Vehicle;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import pl.renrovel.seris_smart_gps.R;

public class Map_Activity extends BaseClass_Activity implements GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener, GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraIdleListener, GoogleMap.OnPolygonClickListener, MapCallbacks.DataListener, MapCallbacks.ListAdapterCallback {

    public static List<Vehicle> vehicleList;

    public boolean isDrawerAvailable;   //will be set to false if the app doesn't have sufficient permissions

    public AppCompatTextView dayWorkLabel, temp4Label, distanceText2;

    public final ServerApi clickHelper = new ServerApi(this);
    public ExecutorService backgroundExecutor;
    public ExecutorService taskExecutor;
    public ExecutorService networkExecutor;
    public BroadcastReceiver updateReceiver;
    public boolean isReceiverRegistered = false;

    public GoogleMap googleMap;
    public MapControls dataAdapter;
    public RegionOverlay dataFetcher;
    public ResourceHandle markerHelper;
    public AppUpdateActivity routeHelper;

    public boolean bottomPanelVisible;

    public boolean isFuelShown;


    @Override
    public void onBackPressed() {
        // Without the storage permission onCreate returns early and the drawer and map state are
        // never set up, so back simply closes the activity.
        if (!isDrawerAvailable) {
            finish();
            return;
        }

        // Order of back handling: pop fragments first, then close an open drawer, then the direct
        // navigation finish dialog, then the bottom panel, and only then ask to close the app.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            DrawerLayout drawer = findViewById(R.id.drawer);
            View drawerListView = drawer.findDrawerWithGravity(Gravity.START);
            boolean isDrawerOpen = false;
            if (drawerListView != null) {
                isDrawerOpen = drawer.isDrawerOpen(drawerListView);
            }
            if (isDrawerOpen) {
                drawer.closeDrawers(false);
            } else {
                if (dataAdapter.finishMarkerShown) {
                    showFinaliseDirectNaviDialog();
                } else {
                    if (bottomPanelVisible) {
                        animateBottomPanel(false);
                    } else {
                        showCloseConfirmation();
                    }
                }
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sharedHelper.register(this);

        //======== UXCam integration =============
        UXCam.startWithKey("YOUR_UXCAM_APP_KEY");
        //========================================

        NotificationController msfbMessages = new NotificationController(this);

        FirebaseMessaging.getInstance().subscribeToTopic("news")
                .addOnCompleteListener(new CallbackHub(msfbMessages));

        FirebaseMessaging.getInstance().subscribeToTopic("androidNews")
                .addOnCompleteListener(new CallbackHub(msfbMessages));

        //==========================================================================

        dataAdapter = new MapControls(this);
        dataFetcher = new RegionOverlay(this);

        //firstly check if writing to external storage is permitted
        boolean isPermitted = MapCallbacks.hasPermissions
                (this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // When storage writing is not permitted, onCreate stops after requesting it; the
        // notification listener check and license loading do not run on this pass.
        if (!isPermitted) {

            isDrawerAvailable = false;

            String rationale = getString(R.string.writeExternalMemoryPermission);
            String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            PermissionRequestHelper phelper = PermissionRequestHelper.newInstance(this);

            // -1 is passed as the title id alongside the rationale text.
            int titleId = -1;
            String message = rationale == null ? phelper.getContext().getString(pub.devrel.easypermissions.R.string.rationale_ask) : rationale;
            String buttonPositive = phelper.getContext().getString(android.R.string.ok);
            String buttonNegative = phelper.getContext().getString(android.R.string.cancel);

            String[] perms_ = permissions.clone();
            // This repeats the permission check on the helper's context; if everything turns out
            // granted, the host is told all results are granted, because a new int array holds
            // only zeros, the value of PackageManager.PERMISSION_GRANTED.
            if (!MapCallbacks.hasPermissions(phelper.getContext(), perms_.clone())) {

                boolean showRationale = false;
                for (String perm : perms_.clone()) {
                    if (phelper.shouldShowRationale(perm)) {
                        showRationale = true;
                        break;
                    }
                }

                if (showRationale) {
                    // Request code 2 identifies this storage permission request in the result
                    // callback.
                    phelper.showRationaleDialog(message, buttonPositive, buttonNegative, titleId, 2, perms_.clone());
                } else {
                    phelper.requestPermissions(2, perms_.clone());
                }
            } else {
                // all already granted: report every permission as granted to the host
                MapCallbacks.dispatchPermissionsResult(2, perms_.clone(), new int[perms_.clone().length],
                    phelper.host);
            }
            return;

        } else {
            //and then if the app has the permission to receive notification
            if (!NotificationPackages.getEnabledListenerPackages(this).contains(getPackageName())) {

                try {
                    Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                    startActivityForResult(intent, 5);
                } catch (ActivityNotFoundException ex) {
                    // no notification listener settings screen on this device
                }

                return;

            } else {

                loadLicenses();

                //checking if the Map_Activity has been started by tapping on the notification
                Intent startingIntent = getIntent();
                // An intent extra from a notification or from the widget makes the fuel view show
                // on start.
                if (startingIntent != null)
                    if (startingIntent.hasExtra(NotificationHelper.notificationIdKey) || startingIntent.hasExtra("EXTRA_WIDGET"))
                        isFuelShown = true;
            }
        }
    }


    @Override
    public void onDestroy() {

        // Route state is reset and pending clear and parking tasks are cancelled before the
        // executors are shut down below.
        resetRouteState();

        clickHelper.reloginInProgress = false;
        cancelPendingClear();
        cancelParkingTask();

        // MapUpdateTask runs on a new thread and not on the executors, which are shut down a few
        // lines later.
        if (markerHelper != null)
            new Thread(new MapUpdateTask(this, 2)).start();

        if (updateReceiver != null) {
            // Unregistering happens only when registration actually happened, because
            // unregistering a receiver that was never registered is not permitted.
            if (isReceiverRegistered)
                BroadcastSender.getInstance(this).unregisterReceiver(updateReceiver);
        }

        if (backgroundExecutor != null)
            backgroundExecutor.shutdownNow();
        if (taskExecutor != null)
            taskExecutor.shutdownNow();
        if (networkExecutor != null)
            networkExecutor.shutdownNow();

        if (routeHelper != null)
            routeHelper.sensorManager.unregisterListener(routeHelper.updateReceiver);

        // super.onDestroy is called last, after all helpers and listeners have been released.
        super.onDestroy();
    }


    @Override
    public void onMapLongClick(LatLng latLng) {

        if (googleMap == null)
            return;

        Projection proj = googleMap.getProjection();

        Point clickPoint = googleMap.getProjection().toScreenLocation(latLng);
        // This local list shadows the static vehicleList; it stays null until the first vehicle
        // within the radius is found, and it is passed to MapMenuHandler even when null.
        List<Vehicle> vehicleList = null;
        /*
        the loop collects the vehicles able to switch the alarm whose markers lie within
        a circle of 70 pixels radius from the point of the long tap
         */
        for (Vehicle v : Map_Activity.vehicleList) {

            if (v.carEvent.isPositionCorrect) {

                boolean isCabinetWithAlarmPossibility = false;

                // For a truck with an attached object, the attached object's alarm flag decides on
                // its own; the vehicle's own canEnDisAlarm is checked only when that chain is
                // missing.
                if (v.classification == CarMarker_helper.Classification.truck && v.carEvent.attachetDevice != null && v.carEvent.attachetDevice.attachedIdObject != null)
                    isCabinetWithAlarmPossibility = v.carEvent.attachetDevice.attachedIdObject.canEnDisAlarm;
                else {
                    if (v.canEnDisAlarm)
                        isCabinetWithAlarmPossibility = true;
                }

                if (isCabinetWithAlarmPossibility) {

                    Point vClickPoint = proj.toScreenLocation(v.marker.getPosition());

                    int diffX = vClickPoint.x - clickPoint.x;
                    int diffY = vClickPoint.y - clickPoint.y;
                    int diff = diffY * diffY + diffX * diffX;

                    // Squared pixel distance is compared with 4900 (70 * 70), so no square root is
                    // needed; a marker 30 px right and 50 px down gives 900 + 2500 = 3400 and is
                    // kept. The sum of squares is never negative, so Math.abs has no effect.
                    if (Math.abs(diff) < 4900.0) {
                        if (vehicleList == null) {
                            vehicleList = new ArrayList<>();
                        }
                        vehicleList.add(v);
                    }
                }
            }
        }

        // The siren item is only made visible when at least one alarm-capable vehicle was hit and
        // sirens are enabled in the app settings; otherwise the menu keeps the inflated default.
        boolean isSirenPossible = vehicleList != null && vehicleList.size() > 0 && SettingsHolder.appSettings.sirensEnabled;

        Point pos = googleMap.getProjection().toScreenLocation(latLng);
        // The popup menu is anchored to an invisible view moved to the tap's screen position, so
        // the menu opens where the user pressed.
        View dummy = findViewById(R.id.dummyMapView);
        dummy.setX(pos.x);
        dummy.setY(pos.y);

        PopupMenu popupmenu = new PopupMenu(this, dummy, 0, androidx.appcompat.R.attr.popupMenuStyle, 0);
        popupmenu.getMenuInflater().inflate(R.menu.map_longclick_menu, popupmenu.getMenu());


        if (isSirenPossible) {
            popupmenu.getMenu().findItem(R.id.turnOffTheAlarmSiren).setVisible(true);
        }
        popupmenu.setOnMenuItemClickListener(new MapMenuHandler(this, vehicleList, latLng));
        popupmenu.show();

    }
}
