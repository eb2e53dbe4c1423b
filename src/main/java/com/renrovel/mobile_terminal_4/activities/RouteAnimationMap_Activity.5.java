package com.renrovel.mobile_terminal_4.activities;
import android.view.View;
import android.widget.TextView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.renrovel.mobile_terminal_4.helpers.CarMarker_helper;
import com.renrovel.mobile_terminal_4.model.reports.routeAnimation.RouteAnimation;
import app.ui.MapStateListener;
import app.ui.DrawableNames;

import pl.renrovel.seris_smart_gps.R;

public class RouteAnimationMap_Activity extends BaseClass_Activity implements GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnMarkerClickListener, MapStateListener {

    public static final String sumTKey5 = "SUM_T".concat("5");

    public TextView chartCellTemp2;

    public GoogleMap googleMap;

    /**
     * Текущий маркер, который анимируется.
     */
    public Marker currentMarker;

    /**
     * Колбэк при перемещении камеры.
     */
    public GoogleMap.CancelableCallback cameraCallback;

    /**
     * Does nothing when no marker is being animated; cameraCallback may be null.
     */
    public final void animateCameraToMarker(final boolean useCurrentZoom, final int duration) {
        // The field is copied to a local so the null check and getPosition use the same marker
        // even if the field is reassigned in between.
        final Marker currentMarker = this.currentMarker;
        if (currentMarker == null) return;
        final LatLng position = currentMarker.getPosition();
        // With useCurrentZoom false the camera zooms to a fixed level of 18; with true it keeps
        // the map's current zoom and only recentres.
        final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                position,
                useCurrentZoom ?
                        googleMap.getCameraPosition().zoom : 18.0F);
        googleMap.animateCamera(cameraUpdate,
                duration, // продолжительность в мс
                cameraCallback);
    }

    /**
     * Обработчик клика по ячейкам графиков.
     * @param view ячейка
     */
    public void chart_cell_onClick(final View view) {

        // A tag of 1 makes the click a no-op; the cast assumes any non-null tag is an Integer,
        // otherwise a ClassCastException is thrown.
        if (view.getTag() != null) {
            Object tag = view.getTag();
            if ((int) tag == 1) {
                return;
            }
        }

        boolean speed = false;
        boolean rpm = false;
        boolean fuelCAN = false;
        boolean satellites = false;
        boolean power = false;
        boolean engineTemp = false;
        boolean temp1 = false;
        boolean temp2 = false;
        boolean temp3 = false;
        boolean temp4 = false;
        boolean temp5 = false;
        boolean temp6 = false;
        // Exactly one flag is set per recognised cell; an unknown view id returns without loading
        // anything.
        switch (view.getId()) {
            case R.id.routeAnimation_chart_speed:
                speed = true;
                break;
            case R.id.routeAnimation_chart_rpm:
                rpm = true;
                break;
            case R.id.routeAnimation_chart_fuelCAN:
                fuelCAN = true;
                break;
            case R.id.routeAnimation_chart_eng_temp:
                engineTemp = true;
                break;
            case R.id.routeAnimation_chart_temp1:
                temp1 = true;
                break;
            case R.id.routeAnimation_chart_temp2:
                temp2 = true;
                break;
            case R.id.routeAnimation_chart_temp3:
                temp3 = true;
                break;
            case R.id.routeAnimation_chart_temp4:
                temp4 = true;
                break;
            case R.id.routeAnimation_chart_temp5:
                temp5 = true;
                break;
            case R.id.routeAnimation_chart_temp6:
                temp6 = true;
                break;
            case R.id.routeAnimation_chart_sats:
                satellites = true;
                break;
            case R.id.routeAnimation_chart_voltage:
                power = true;
                break;
            default:
                return;
        }
        // run() executes the loader on the calling thread, so the chart loads synchronously on the
        // UI thread; no separate thread is started.
        new Thread(new RouteAnimationChartLoader(this, speed, rpm, fuelCAN, satellites, power, engineTemp, temp1,
                temp2, temp3, temp4, temp5, temp6, view)).run();
    }

    public final String getStatusText(final RouteAnimation.Event event) {
        // The switch is on the enum's declaration order, so reordering deviceStatus constants
        // changes which status is returned.
        switch (event.deviceStatus.ordinal()) {
            case 0:
                // In state 0, only driving, towing-or-fraud and stopping can count as moving, and
                // only when angle is not -1; every other case in state 0 falls through to stopped.
                if (event.drivingStatus == CarMarker_helper.DrivingStatus.driving ||
                        event.drivingStatus == CarMarker_helper.DrivingStatus.towingOrFraud ||
                        event.drivingStatus == CarMarker_helper.DrivingStatus.stopping) {
                    if (event.angle != -1) return DrawableNames.dropDrivingGreen;
                }
                return DrawableNames.dropStopGreen;
            case 1:
                return DrawableNames.dropStopGray;
            case 2:
                return DrawableNames.dropStopBlue;
            default:
                return DrawableNames.dropStopRed;
        }
    }
}
