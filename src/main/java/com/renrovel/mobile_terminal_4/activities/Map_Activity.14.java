package com.renrovel.mobile_terminal_4.activities;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.renrovel.mobile_terminal_4.helpers.CarMarker_helper;
import com.renrovel.mobile_terminal_4.model.Car;
import com.renrovel.mobile_terminal_4.model.map.MapClass;
import com.renrovel.mobile_terminal_4.model.reports.routeAnimation.RouteAnimation;
import com.renrovel.mobile_terminal_4.viewPagers.CarViewPager;

import app.ui.AccountSettings;
import app.ui.AccountUtils;
import androidx.core.content.ContextCompat;
import app.ui.CarState;
import app.ui.DrawableNames;
import app.ui.MapCallbacks;
import app.ui.MapUpdateTask;
import app.ui.MessageAdapter;
import app.ui.RouteData;
import app.ui.Session;
import app.ui.SummaryAnimatorListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.renrovel.seris_smart_gps.R;

public class Map_Activity extends BaseClass_Activity implements GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener, GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraIdleListener, GoogleMap.OnPolygonClickListener,
        MapCallbacks.DataListener, MapCallbacks.ListAdapterCallback {

    public static List<CarState> vehicles;

    public AppCompatTextView dayWorkLabel;
    public AppCompatTextView temp5Label;
    public AppCompatTextView adBlueText;
    public AppCompatTextView distanceText;
    public GoogleMap googleMap;
    public static Map<String, Integer> cachedIndexes;

    public CameraPosition cameraPosition;

    public volatile boolean isNameShown;
    public boolean isCountShown;
    public int lastButtonId;
    public volatile boolean isTiltShown;
    public long lastRefreshTime;
    // lock used to synchronize updates to the event marker list
    public final Object eventMarkerLock = new Object();

    // The following variables are used for drawing the route
    public volatile boolean isRouteActive;
    // RouteTrack - an instance that represents the currently displayed route
    public RouteData routeTrack;
    public final Object routeLock = new Object();
    // carViewPager - the main view pager
    public CarViewPager carViewPager;
    public MessageAdapter messagesAdapter;

    public void setNaviPanelVisible(boolean isVisible) {
        // Get the Floating Action Button (FAB) for closing navigation
        FloatingActionButton fab = findViewById(R.id.closeNaviBtn_fab);

        // Get the layout responsible for showing the distance information
        FrameLayout naviLayout = findViewById(R.id.naviDistanceLayout);

        // Adjust visibility based on the isVisible flag
        if (isVisible) {
            // isCountShown tracks whether the distance panel is open and is cleared again in the
            // hidden branch.
            isCountShown = true;
            naviLayout.setVisibility(View.VISIBLE);

            // Update the distance text with a placeholder for waiting for GPS
            TextView distanceTxt = findViewById(R.id.navi_distance);
            // The distance text is reset each time the panel opens, so an old distance is not
            // shown before a new GPS fix.
            distanceTxt.setText(getString(R.string.waitingForGps));

            // Show the FAB
            fab.show();
        } else {
            naviLayout.setVisibility(View.GONE);
        }

        // Adjust camera padding based on the visibility state
        if (isVisible) {
            // While the navigation panel is shown the map uses no padding; when it is hidden a 50
            // dp top padding is restored.
            googleMap.setPadding(0, 0, 0, 0);
        } else {
            // If there is a current camera position, update camera bearing
            if (cameraPosition != null) {
                // Builds a copy with the same bearing, so the animation only re-applies the stored
                // position after the panel closes.
                CameraPosition newPosition = CameraPosition.builder(cameraPosition)
                        .bearing(cameraPosition.bearing)
                        .build();

                CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(newPosition);
                googleMap.animateCamera(cameraUpdate);
            }
            // Adjust top padding for the map
            googleMap.setPadding(0, sharedHelper.dpToPx(50), 0, 0);

            isCountShown = false;
        }

        // Set up the animation for sliding in or out the FAB
        ValueAnimator animator;
        if (isVisible) {
            // Slides the button from just off the left edge (its width negated) to 8 dp in; the
            // hide branch runs the same 700 ms range backwards.
            animator = ValueAnimator.ofInt(-fab.getWidth(), sharedHelper.dpToPx(8));
        } else {
            animator = ValueAnimator.ofInt(sharedHelper.dpToPx(8), -fab.getWidth());
            // hide() is called at the start of the slide-out, so the button may already be hidden
            // while the animation still moves it.
            fab.hide();
        }
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addUpdateListener(new SummaryAnimatorListener(fab));
        animator.setDuration(700);
        animator.start();
    }

    @Override
    public void onFinishRequested(int resultCode) {
        // Finish the activity when requested
        finish();
    }

    public final void toggleMessagesPanel(boolean isVisible, boolean autoClose, Runnable endCallback) {
        // Call showBottomPanel() to toggle the visibility of the messages panel
        // Provide R.id.messagesBtn as the button ID; the autoClose and endCallback parameters are passed as well
        showBottomPanel(R.id.messagesBtn, isVisible, autoClose, null, endCallback);
    }

    public final void updateDrawerUser(AccountSettings account) {

        // Find the TextView that displays the user's login
        TextView txt = findViewById(R.id.drawerLoggedAs);

        // Get the text for "Logged as"
        String loggedAs = getString(R.string.loggedAs);

        // Set the text with the user's login
        txt.setText(loggedAs.concat(": ").concat(account.login));

        // Find the TextView that displays the user's name
        txt = findViewById(R.id.drawerLoggedName);

        // Set the text with the user's name
        txt.setText(account.userName);

    }

    public final void removeEventMarkers(List<RouteAnimation.PinEventMarker> eventMarkers) {
        // Lock the event marker list for synchronized access
        synchronized (eventMarkerLock) {
            // Check if event marker list is not null and not empty
            if (eventMarkers != null && eventMarkers.size() != 0) {
                // Iterate through each PinEventMarker in the list
                for (RouteAnimation.PinEventMarker pinEventMarker : eventMarkers) {
                    // Get the associated marker from the PinEventMarker
                    Marker marker = pinEventMarker.marker;
                    // Check if the marker is not null (it exists on the map)
                    if (marker != null) {
                        // Remove the marker from the map
                        marker.remove();
                    }
                }
                // Clear the event marker list, removing all PinEventMarker entries
                eventMarkers.clear();
            }
        }
    }

    public final void drawRouteTrack(int trackStatus) {
        // If the display status is enabled
        if (trackStatus == 1) {
            // Remove the previously drawn polyline
            if (routeTrack.poly != null) {
                // Remove the current polyline from the map
                routeTrack.poly.remove();
                // Set reference to null to indicate it's been removed
                routeTrack.poly = null;
            }
            // Check if the main route list is empty
            if (routeTrack.trackList.size() == 0)
                return;
            // Create PolylineOptions
            PolylineOptions options = new PolylineOptions();
            // Resolve the track color
            int clr = ContextCompat.getColor(this, R.color.online_route_track_color);
            // Synchronize on the route lock while reading the track points
            synchronized (routeLock) {
                // Set the thickness of the track
                int weight = Session.trackSettings.trackThickness;
                // A thickness of zero or below is raised by one, so 0 becomes 1 and a negative
                // value moves one step toward zero; only values from 0 up end with a usable width.
                if (weight <= 0)
                    weight++;
                // Points are read under routeLock so the list is not changed while the polyline is
                // built; the size check above runs before the lock, so a concurrent clear can
                // still leave the polyline empty.
                for (int i = 0; i < routeTrack.trackList.size(); i++) {
                    // Every element of trackList is cast to MapClass.Track, so any other element
                    // type throws ClassCastException here while routeLock is held.
                    RouteAnimation.LatLon tr = (MapClass.Track) routeTrack.trackList.get(i);
                    // Set the color and width of the track
                    options.color(clr).width(weight).geodesic(false);
                    options.add(new LatLng(tr.lat, tr.lon));
                }
            }
            // Create a new polyline on the map with the configured options
            routeTrack.poly = googleMap.addPolyline(options);
        } else {
            // If the display status is not enabled, remove the polyline from the map
            if (routeTrack.poly != null) {
                // Remove the polyline
                routeTrack.poly.remove();
                // Set reference to null to indicate it's been removed
                routeTrack.poly = null;
            }
        }
    }

    public void resetRouteState() {
        // Workers are stopped before the flags are cleared, so no worker sees isRouteActive false
        // while still running.
        stopWorkers();
        isRouteActive = false;
        isTiltShown = false;
    }

    public void updateUnassignedCount() {
        // Sums the cached counts of all accounts that are not excluded and passes the total on.
        HashMap<String, CarState> allMappedCar = new HashMap<>();
        // Running total of cached counts; for indexes {"a": 3, "b": 2} with "b" excluded it ends
        // at 3.
        int outer = 0;
        // Check if there are vehicles with valid indexes.
        if (cachedIndexes != null && !cachedIndexes.isEmpty()) {
            for (CarState ms0 : vehicles) {
                if (ms0.carEvent != null) {
                    // An empty driver account id is skipped, but a null one throws here; only
                    // entries that have a carEvent are considered at all.
                    if (!ms0.carEvent.firstDriverAccountId.isEmpty()) {
                        allMappedCar.put(ms0.carEvent.firstDriverAccountId, ms0);
                    }
                }
            }
            // The total is summed only when at least one vehicle has a driver account, yet it is
            // taken over every non-excluded key of cachedIndexes, not just the mapped ones.
            if (!allMappedCar.isEmpty()) {
                // This is used to synchronize access to session-related data.
                synchronized (Session.sessionLock) {
                    // Iterate through vehicle indexes.
                    for (Map.Entry<String, Integer> pair : cachedIndexes.entrySet()) {
                        // Skip excluded accounts.
                        if (AccountUtils.isExcludedAccount(pair.getKey())) {
                            continue;
                        }
                        // Increment the counter.
                        outer += pair.getValue();
                    }
                }
            }
        }
        // Runs on every path, so with no cached indexes or no mapped driver the count passed on is
        // 0.
        runOnUiTask(outer);
    }

    public void postUiUpdate() {
        runOnUiThread(new MapUpdateTask(this, 1));
    }

    public final void loadRoute(int request) {
        if (request == 1) {
            // Start loading only if it is not already running
            if (!isNameShown) {
                // Set before the task starts so a repeated request 1 does nothing until the flag
                // is reset; resetRouteState leaves it unchanged.
                isNameShown = true;
                // Start an AsyncTask to load the data
                new NotesLoadTask(this, request, null).execute(new String[0]);
            }
        } else {
            // Otherwise clear markers
            updateMarkers(0);
        }
    }

    public final String getCarIconName(CarState ms, boolean default_status) {
        // ms.carEvent must not be null here, unlike in updateUnassignedCount where a null carEvent
        // is tolerated.
        int ordinal = ms.carEvent.deviceStatus.ordinal();
        String iconName;
        if (ordinal != 0) {
            // Status ordinal 1 picks the shut-down icon, 2 the no-signal icon and anything above 2
            // the broken icon; only ordinal 0 can reach the standard or directional icon.
            iconName = ordinal != 1
                    ? ordinal != 2 ? DrawableNames.dropStopRed
                    : DrawableNames.dropStopBlue
                    : DrawableNames.dropStopGray;
        } else {
            // With default_status set the directional check is skipped and the standard icon is
            // always returned.
            if (!default_status) {
                Car.Events carEvent = ms.carEvent;
                CarMarker_helper.DrivingStatus drivingStatus = carEvent.drivingStatus;
                // Moving cars with a known angle get the directional icon
                if ((drivingStatus == CarMarker_helper.DrivingStatus.driving
                        || drivingStatus == CarMarker_helper.DrivingStatus.towingOrFraud
                        || drivingStatus == CarMarker_helper.DrivingStatus.stopping)
                        && carEvent.angle != -1) {
                    return DrawableNames.dropDrivingGreen;
                }
            }
            iconName = DrawableNames.dropStopGreen;
        }
        return iconName;
    }

    public final void onButtonClick(final View btn, final boolean clearLogs) {
        // Close any visible labels or markers on the map
        sharedHelper.clearSelectionState(this, false, null);

        // Get the ID of the clicked button
        int btnId = btn.getId();

        // Store the current (last clicked) button ID
        int lastBtnId = this.lastButtonId;

        // Focus on the currently selected car
        CarState ms = focusSelectedCar(false);

        // Update the state of the button
        updateButtonState(btnId, clearLogs);

        // Handle different button clicks based on button IDs
        if (btnId == R.id.messagesBtn && lastBtnId != R.id.messagesBtn && ms != null) {
            // Clear previous data
            if (messagesAdapter != null) {
                // The adapter is emptied only when the messages panel is newly opened for a
                // selected car, so old messages do not show under the new car.
                messagesAdapter.clearItems();
                messagesAdapter.notifyDataSetChanged();
            }
            // Show messages
            toggleMessagesPanel(true, false, new MarkerRemoveRunnable(this, ms));
        } else if (btnId == R.id.notesBtn && lastBtnId != R.id.notesBtn && ms != null) {
            // Show notes and resolve address
            showNotes(true, false,
                    new GeocodeRunnable(this, ms.id, null));
        } else if (lastBtnId == R.id.messagesBtn || lastBtnId == R.id.notesBtn) {
            // Navigate to the driver tab if the driver button is clicked
            if (btnId == R.id.driverBtn) {
                // Page 0 of the car pager is selected before the panel closes.
                carViewPager.setCurrentItem(0);
            }
            // Hide messages and/or notes
            toggleMessagesPanel(false, true, null);
        }
    }

}
