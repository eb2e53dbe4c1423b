package com.renrovel.mobile_terminal_4.activities;

import android.app.Dialog;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.renrovel.mobile_terminal_4.helpers.CarMarker_helper;
import com.renrovel.mobile_terminal_4.model.reports.routeAnimation.RouteAnimation;

import app.ui.AttachedDevice;
import app.ui.CarState;
import androidx.core.content.ContextCompat;
import app.ui.Driver;
import app.ui.MapCallbacks;
import app.ui.MarkerTag;
import app.ui.RouteData;
import app.ui.SensorData;
import app.ui.SettingsHolder;

import java.util.ArrayList;
import java.util.List;

import pl.renrovel.seris_smart_gps.R;

public class Map_Activity
        extends BaseClass_Activity
        implements
        GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMapClickListener,
        GoogleMap.OnMapLongClickListener,
        GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraIdleListener,
        GoogleMap.OnPolygonClickListener,
        MapCallbacks.DataListener,
        MapCallbacks.ListAdapterCallback
   {
    // region static members
    public static Dialog thermometerDialog=null;

    // additional constructor attributes
    public final Handler mainHandler;
    public final Handler uiHandler;

    public GoogleMap googleMap;

    public int accentColor;
    public int inactiveColor;

    public AppCompatTextView headerTextView;
    public AppCompatTextView temp2Label, temp4Label, temp5Label;
    public AppCompatTextView addressText3;
    public AppCompatTextView geofenceLabel;

    public List<RouteAnimation.PinEventMarker> pinEventMarkers;
    public final Object pinLock = new Object();
    public RouteData routeTrack;

    public long lastRefreshTime;
    public Runnable pendingClearTask = null;

    public Runnable pendingParkingTask=null;
    /**
     * Removes only the runnable currently held; the field is not cleared, so a second call repeats
     * the removal harmlessly.
     */
    public void cancelPendingClear() {
        if (pendingClearTask != null) {
            mainHandler.removeCallbacks(pendingClearTask);
        }
    }

    /**
     * Parking tasks are posted on uiHandler, not mainHandler, so they must be removed from that
     * handler.
     */
    public void cancelParkingTask() {
        if (pendingParkingTask != null) {
            uiHandler.removeCallbacks(pendingParkingTask);
        }
    }
    // endregion end of region => static members -------------------------------

    //region thermooters , temperatures ----------------
    public final void showTemperatures(SensorData sensorData){
        setTemperatureText(sensorData.tempExists,sensorData.temp,headerTextView);
        setTemperatureText(sensorData.temp2Exists,sensorData.temp2,temp2Label);
        setTemperatureText(sensorData.temp3Exists,sensorData.temp3,addressText3);
        setTemperatureText(sensorData.temp4Exists,sensorData.temp4,temp4Label);
        setTemperatureText(sensorData.temp5Exists,sensorData.temp5,temp5Label);
        setTemperatureText(sensorData.temp6Exists,sensorData.temp6,geofenceLabel);
    }
   public final void setThermLabel( LinearLayout layout,int labelId,String labelName,View sourceLabel){
       // Local copy of the static dialog, checked for null and visibility before its views are
       // looked up.
       Dialog thermometerDialog= Map_Activity.thermometerDialog;
       if (thermometerDialog != null ) {
           if ( thermometerDialog.isShowing()) {
               layout.setVisibility(View.VISIBLE);
               // findViewById may return null if labelId is not in the dialog layout; the result
               // is used without a check.
               final TextView labelControl = (TextView) Map_Activity.thermometerDialog.findViewById(labelId);
               labelControl.setText(labelName);


               if (sourceLabel.getId() == R.id.lbTemp1 && labelControl.getId() == R.id.thermName1) {
               } else if (sourceLabel.getId() == R.id.lbTemp2 && labelControl.getId() == R.id.thermName2) {
               } else if (sourceLabel.getId() == R.id.lbTemp3 && labelControl.getId() == R.id.thermName3) {
               } else if (sourceLabel.getId() == R.id.lbTemp4 && labelControl.getId() == R.id.thermName4) {
               } else if (sourceLabel.getId() == R.id.lbTemp5 && labelControl.getId() == R.id.thermName5) {
               } else if (sourceLabel.getId() == R.id.lbTemp6) {
                   labelControl.getId();
               }
               // The color is applied whatever branch the id comparisons above take.
               labelControl.setTextColor(ContextCompat.getColor(this,R.color.text_black));
           }
       }
   }
    //endregion end of region => thermooters , temperatures ---------------------------------------

    public final void updateParkingMarkers(int viewMode) {
        switch (viewMode)
        {
            case 1:
                // An empty parking list leaves the existing markers untouched, unlike the default
                // branch, which clears them.
                if(routeTrack.parkingList.size()==0) return ;
                final String addressDetermination_dotDotDot=getString(R.string.addressDetermination_dotDotDot);
                final BitmapDescriptor stoppointIcon = BitmapDescriptorFactory.fromResource(R.drawable.wskaznik_postoj);
                final String day_shortcut = getString(R.string.day_shortcut);
                final String hour_shortcut = getString(R.string.hour_shortcut);
                final String minute_shortcut = getString(R.string.minute_shortcut);
                final String second_shortcut = getString(R.string.second_shortcut);
                // Single-element array so the flag can be reset per event inside the loop; it is
                // set true whenever the inner scan looks at any marker.
                final boolean[] isSamePoint = {false};
                // Reads, removals and appends on pinEventMarkers all happen under pinLock, so
                // other holders of the lock see the list and map markers change together.
                synchronized (pinLock) {
                    // New markers are collected separately and appended after the loop, so later
                    // events in this pass are compared only against markers that existed before
                    // it.
                    final List<RouteAnimation.PinEventMarker> eventList = new ArrayList<>();
                    for (final RouteAnimation.PinEventMarker event : routeTrack.parkingList) {
                        // Sprawdzamy, czy ten sam czas już istnieje na liście
                        isSamePoint[0] = false;
                        // Scans newest-first and stops at the first entry examined, so only the
                        // last marker in pinEventMarkers is ever compared against this parking
                        // event.
                        for(int i=pinEventMarkers.size()-1;i>=0;--i){
                            RouteAnimation.PinEventMarker pinPoint=pinEventMarkers.get(i);
                            // A different begin time means the newest marker is not this event; it
                            // is kept if it starts at or after parkings_timeFrom, otherwise it is
                            // removed from the map and the list.
                            if(pinPoint.begin!=event.begin){
                                if(pinPoint.begin>=SettingsHolder.settings.parkings_timeFrom){
                                    continue;
                                }
                                if(pinPoint.marker!=null){
                                    pinPoint.marker.remove();
                                }

                                pinEventMarkers.remove(i);
                            }
                            // Reached when the newest marker has the same begin time, or when an
                            // older marker was just dropped; in both cases no new marker is added
                            // for this event.
                            isSamePoint[0] =true;
                            break;
                        }
                        // Only reached when pinEventMarkers is empty or its newest marker begins
                        // at or after parkings_timeFrom with a different time.
                        if (!isSamePoint[0]) {
                            // Dodaj nowy
                            event.marker = googleMap.addMarker(
                                    new MarkerOptions()
                                            .position(new LatLng(event.lat, event.lon))
                                            .anchor(0.5f, 1.0f));
                            event.marker.setTag(new MarkerTag((byte) 2));
                            // Timestamps are in seconds and converted to milliseconds, e.g.
                            // 1700000000 becomes 1700000000000.
                            event.marker.setSnippet(sharedHelper.formatTimestamp(event.begin* 1000L));
                            event.geoData=addressDetermination_dotDotDot;
                            event.marker.setIcon(stoppointIcon);
                            // Z-index 1 puts parking pins above markers left at the default
                            // z-index of 0.
                            event.marker.setZIndex(1.0f);
                            event.marker.setTitle(getString(R.string.standing).concat(": ").concat(
                                    sharedHelper.formatTimeSince(event.time,
                                            " ",day_shortcut,hour_shortcut,minute_shortcut,second_shortcut)));
                            eventList.add(event);
                        }
                    }
                    if (eventList.size() > 0) {
                        pinEventMarkers.addAll(eventList);
                    }
                }
                break;
            default:
                // Any view mode other than 1 removes all event markers.
                removeEventMarkers(pinEventMarkers);
                break;
        }

    }

    public final void showDriverInfo(final int selectedInfoWindow,CarState carState,final AppCompatTextView driverName,
                                final AppCompatTextView workingTime ,final AppCompatTextView waitingTime
            ,final AppCompatTextView drivingTime,final AppCompatTextView restingTime
            ,final AppCompatTextView dayOfWork){
       // Only 1 selects driver1; every other value selects driver2.
       final Driver driver=(selectedInfoWindow==1)?carState.driver1:carState.driver2;
       // Without a driver for the chosen slot, all text views keep their previous contents.
       if(driver==null) return;
       // One color for all fields: accent when the driver is logged in, inactive otherwise.
       final int loggedinColor=(driver.loggedIn)?accentColor:inactiveColor;
       updateDriverStatusIcons(selectedInfoWindow, driver.loggedIn);
        final String day_shortcut = getString(R.string.day_shortcut);
        final String hour_shortcut = getString(R.string.hour_shortcut);
        final String minute_shortcut = getString(R.string.minute_shortcut);
        driverName.setText(driver.firstName.concat(" ").concat(driver.lastName));
        driverName.setTextColor(loggedinColor);

        workingTime.setText(
                sharedHelper.formatDuration( true, driver.dayWork, day_shortcut, hour_shortcut, minute_shortcut )
        );
        workingTime.setTextColor(loggedinColor);

        drivingTime.setText(
                sharedHelper.formatDuration( true, driver.dayDriving, day_shortcut, hour_shortcut, minute_shortcut )
        );
        drivingTime.setTextColor(loggedinColor);

        restingTime.setText(
                sharedHelper.formatDuration(  true, driver.dayRest, day_shortcut, hour_shortcut, minute_shortcut )
        );
        restingTime.setTextColor(loggedinColor);

        waitingTime.setText(
                sharedHelper.formatDuration(  true, driver.dayStandBy, day_shortcut, hour_shortcut, minute_shortcut )
        );
        waitingTime.setTextColor(loggedinColor);

        // A start time of 0 means no data and shows the no-data shortcut instead of a formatted
        // date.
        if(driver.startWorkingDay==0) {
            dayOfWork.setText(getString(R.string.start).concat(": ").concat(getString(R.string.noData_shortcut)));
        } else {
            // The start time is in seconds and multiplied to milliseconds before formatting.
            dayOfWork.setText(getString(R.string.start).concat(": ".concat(sharedHelper.formatTimestamp(driver.startWorkingDay * 1000L))));
        }
        dayOfWork.setTextColor(loggedinColor);

    }

    public final boolean isMobileDevice(CarState carState) {
        // A mobile-device classification is enough; otherwise the car counts as mobile only when
        // its event has an attached device with a mobile object.
        if(carState.classification== CarMarker_helper.Classification.mobileDevice){
            return true;
        }
        // carState.carEvent is dereferenced without a check, so it must be non-null when the
        // classification is not mobileDevice.
        final AttachedDevice attachedDevice = carState.carEvent.attachetDevice;
        return attachedDevice!=null && attachedDevice.attachedMobileObject!=null;
    }



}
