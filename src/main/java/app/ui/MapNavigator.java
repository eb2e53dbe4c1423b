/*
 * Drives a compass-style navigation mode on the activity's map. It checks GPS and sensors, places
 * a finish marker at targetLocation, then reacts to two event streams. Fused location updates,
 * started once the API client connects, move an arrow marker for the user, refresh the magnetic
 * declination and redraw a geodesic line to the target, with an optional distance label.
 * Rotation-vector or accelerometer-plus-magnetometer events give a heading that rotates the camera
 * and colours that line green or red. The fields currentLocation, declination and headingDelta
 * carry values between the two streams.
 */
package app.ui;

import androidx.core.content.ContextCompat;
import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.renrovel.mobile_terminal_4.activities.Map_Activity;

import pl.renrovel.seris_smart_gps.R;

/**
 * The same instance is passed both to the sensor manager and to the location API, so both kinds of
 * callbacks arrive here and work on these fields.
 */
public class MapNavigator implements SensorEventListener, LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    public final Map_Activity activity;
    // Kompas
    public final SensorManager sensorManager;
    public Sensor rotationSensor;
    public Sensor accelerometer, magnetometer;
    /**
     * Once set, later connection failures are ignored, so a resolution dialog is started at most
     * once.
     */
    public boolean resolutionPending;
    // ====== Dane z mapy
    public LatLng currentLocation;
    public LatLng targetLocation;
    public GoogleApiClient googleApiClient;
    /**
     * The two sensor flags are fixed in the constructor and choose which branch onSensorChanged
     * takes. finishMarkerShown turns true after the first successful start and gates
     * unregisterSensors.
     */
    public boolean finishMarkerShown, hasRotationSensor, hasAccelMagSensors;
    public MarkerHolder targetMarker;
    public MarkerHolder userMarker;
    public PolylineHolder routeLine;
    /**
     * Degrees between magnetic and true north, refreshed on each location fix and added to the
     * compass azimuth. It stays 0 until the first fix.
     */
    public float declination;
    // ====== Helpery
    public final float[] gravity = {0f, 0f, 9.8f};
    public final float[] geomagnetic = {0.5f, 0f, 0f};

    /**
     * The accelerometer and magnetometer are looked up only when there is no rotation-vector
     * sensor. With no sensor service, both flags stay false and startNavigation refuses to start.
     */
    public MapNavigator(Map_Activity activity) {
        this.activity = activity;
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) return;
        rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        hasRotationSensor = (rotationSensor != null);
        if (rotationSensor == null) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            hasAccelMagSensors = (accelerometer != null && magnetometer != null);
        }
    }

    /**
     * Navigation starts only with GPS on and at least one usable sensor set. Otherwise a dialog is
     * shown and nothing changes. It reads targetLocation, which must be set before the call.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    public void startNavigation() {
        // GPS check
        boolean gpsOn = false;
        LocationManager lm = activity != null ? (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE) : null;
        if (lm != null) gpsOn = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!gpsOn) {
            new MessageDialog().showMessageDialogAsync(activity, activity.getString(R.string.gpsError), activity.getString(R.string.pleaseEnableGpsReceiver), false, false, activity.getString(R.string.enable).toUpperCase(), activity.getString(R.string.close).toUpperCase(), null, new GpsSettingsClickListener(this), null, null);
            return;
        }
        if (!hasRotationSensor && !hasAccelMagSensors) {
            new MessageDialog().showSimpleDialogIfActive(activity, activity.getString(R.string.notSupported), activity.getString(R.string.rotationMagneticAccelMissing), activity.getString(R.string.close));
            return;
        }
        if (activity.bottomPanelShown) activity.animateBottomPanel(false);
        activity.findViewById(R.id.bottomNaviPanel).setVisibility(View.GONE);
        activity.findViewById(R.id.mapSearch).setVisibility(View.VISIBLE);
        // The client is disconnected and the old markers and line are cleared before reconnecting,
        // so a restart does not leave a second arrow or line behind. The reconnect leads to
        // onConnected, which rebuilds them.
        disconnectApi();
        removeMarkers();
        removePolyline();
        if (googleApiClient != null) googleApiClient.connect();
        // Sensors are unregistered before registering again, so the listener is not added twice.
        // unregisterSensors does nothing until finishMarkerShown has been set by an earlier start.
        unregisterSensors();
        activity.cameraPosition = activity.googleMap.getCameraPosition();
        // Resetting to 0 makes the first redrawn line green until a real heading arrives.
        headingDelta = 0;
        // The finish marker, the portrait lock and the panel appear only if sensor registration
        // succeeded.
        boolean sensorOk = registerSensors(true);
        if (sensorOk) {
            targetMarker = new MarkerHolder(targetLocation);
            targetMarker.marker = activity.googleMap.addMarker(new MarkerOptions().position(targetLocation).icon(BitmapDescriptorFactory.fromResource(R.drawable.mapa_finish_marker)).zIndex(1000f).anchor(0f, 1f));
            finishMarkerShown = true;
            // The current requested orientation is stored on the activity before forcing portrait,
            // so it can be restored later.
            activity.savedOrientation = activity.getRequestedOrientation();
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (!activity.isCountShown) activity.setNaviPanelVisible(true);
        }
    }

    /**
     * Runs after googleApiClient.connect() succeeds. Without fine-location permission it only
     * requests it and returns, so updates begin on a later connection.
     */
    @Override
    public void onConnected(Bundle bundle) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            return;
        }
        // The last known fix places the arrow at once instead of waiting up to a second for the
        // first update. It is skipped if no fix is cached or an arrow already exists.
        Location loc = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        if (loc != null && userMarker == null) {
            LatLng pos = new LatLng(loc.getLatitude(), loc.getLongitude());
            userMarker = new MarkerHolder(pos);
            userMarker.marker = addArrowMarker(pos);
            animateToMarker(userMarker.marker);
        }
        // The holder must exist before onLocationChanged will draw any line.
        if (routeLine == null) routeLine = new PolylineHolder();
        // High-accuracy updates are requested once per second, and never faster.
        LocationRequest req = new LocationRequest();
        req.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        req.setInterval(1000);
        req.setFastestInterval(1000);
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        } else {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, req, this);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (resolutionPending) return;
        if (result.hasResolution()) {
            try {
                resolutionPending = true;
                // Lets the system show its own resolution screen. The result comes back to the
                // activity under this request code.
                result.startResolutionForResult(activity, 0x3E9);
            } catch (IntentSender.SendIntentException e) {
                // If the resolution intent cannot be sent, a plain reconnect is tried.
                // resolutionPending is already true, so a further failure is ignored.
                googleApiClient.connect();
            }
        } else {
            resolutionPending = true;
        }
    }

    /**
     * Each fix updates the shared location and declination, keeps the camera on the arrow at the
     * current zoom, and rebuilds the line to the target.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location == null) return;
        currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
        // GeomagneticField expects the fix time in milliseconds, which is what Location.getTime
        // returns.
        GeomagneticField field = new GeomagneticField((float) currentLocation.latitude, (float) currentLocation.longitude, (float) location.getAltitude(), location.getTime());
        declination = field.getDeclination();
        if (userMarker != null) {
            if (userMarker.marker != null) {
                userMarker.marker.setPosition(currentLocation);
                if (userMarker.marker != null) {
                    CameraUpdate update = CameraUpdateFactory.newLatLngZoom(userMarker.marker.getPosition(), activity.googleMap.getCameraPosition().zoom);
                    activity.googleMap.animateCamera(update, activity.cameraCallback);
                }
            }
        } else {
            // The first fix without an arrow creates one and zooms in to it instead of panning.
            userMarker = new MarkerHolder(currentLocation);
            userMarker.marker = addArrowMarker(currentLocation);
            animateToMarker(userMarker.marker);
        }
        // The line is removed and added again on each fix because its first point moves. Its
        // colour comes from the headingDelta last set by the sensor path.
        if (routeLine != null && targetLocation != null) {
            int color = (headingDelta >= -5 && headingDelta <= 5) ? 0xFF00FF00 : 0xFFFF0000;
            removePolyline();
            // Five density-independent pixels in screen pixels. For example, density 2.0 gives
            // 10.5.
            float widthPx = (float) ((5 * activity.getResources().getDisplayMetrics().density) + 0.5f);
            PolylineOptions opts = new PolylineOptions();
            opts.color(color).width(widthPx).geodesic(true);
            opts.add(currentLocation);
            opts.color(color).width(widthPx).geodesic(true);
            opts.add(targetLocation);
            routeLine.poly = activity.googleMap.addPolyline(opts);
            if (activity.isCountShown) {
                double dist = 0.0;
                if (targetLocation != null && currentLocation != null) {
                    // Spherical law of cosines: acos(sin φ1·sin φ2 + cos φ1·cos φ2·cos Δλ) gives
                    // the central angle, and multiplying by 6371.01e3 turns it into metres.
                    double longitudeDelta = Math.toRadians(Math.abs(currentLocation.longitude - targetLocation.longitude));
                    double latitudeCosSin = Math.sin(Math.toRadians(targetLocation.latitude)) * Math.sin(Math.toRadians(currentLocation.latitude));
                    double latitudeCosMulti = Math.cos(Math.toRadians(targetLocation.latitude)) * Math.cos(Math.toRadians(currentLocation.latitude));
                    dist = Math.acos(latitudeCosSin + latitudeCosMulti * Math.cos(longitudeDelta)) * 6371.01e3;
                }
                String suffix = " " + activity.getString(R.string.meters_shortcut);
                double rounded;
                // Over 1000 m the value is shown in kilometres with two decimals. For example,
                // 1234.567 m gives round(123.4567) = 123, so 1.23 km. 500.4 m gives 500.0 m.
                // Exactly 1000 m stays in metres.
                if (dist > 1000) {
                    rounded = Math.round(dist / 1000.0 * 100) / 100.0;
                    suffix = " " + activity.getString(R.string.kilometers_hortcut);
                } else rounded = (dist < 0) ? 0.0 : Math.round(dist);
                String label = activity.getString(R.string.distance) + ": " + rounded + suffix;
                TextView distanceView = activity.findViewById(R.id.navi_distance);
                distanceView.setText(label);
            }
        }
    }

    /**
     * Builds a 4x4 rotation matrix from whichever sensor set is available, aligns it with the
     * screen rotation, and reads the azimuth. It then rotates the camera and recomputes
     * headingDelta.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] R = new float[16];

        boolean hasRotation = false;
        // A rotation-vector sensor is used alone. Events from any other sensor fall through to the
        // fallback branch only when hasAccelMagSensors is set.
        if (hasRotationSensor && event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            SensorManager.getRotationMatrixFromVector(R, event.values.clone());
            hasRotation = true;
        } else if (hasAccelMagSensors) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // Each reading is blended in at 5%. For example, a stored 9.8 and a new 9.0 give
                // 0.95·9.8 + 0.05·9.0 = 9.76, which smooths out jitter.
                final float alpha = 0.95f;
                gravity[0] = alpha * gravity[0] + 0.05f * event.values[0];
                gravity[1] = alpha * gravity[1] + 0.05f * event.values[1];
                gravity[2] = alpha * gravity[2] + 0.05f * event.values[2];
            } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                final float alpha = 0.95f;
                geomagnetic[0] = alpha * geomagnetic[0] + 0.05f * event.values[0];
                geomagnetic[1] = alpha * geomagnetic[1] + 0.05f * event.values[1];
                geomagnetic[2] = alpha * geomagnetic[2] + 0.05f * event.values[2];
            }
            // The matrix is recomputed on every accelerometer or magnetometer event from the
            // smoothed vectors of both.
            SensorManager.getRotationMatrix(R, null, gravity, geomagnetic);
            hasRotation = true;
        }
        if (!hasRotation) return;

        // Display.getDisplay on the activity exists only from API level 30 (R). Older levels go
        // through the window manager.
        Display display = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) ? activity.getDisplay() : activity.getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                axisX = SensorManager.AXIS_X;
                axisY = SensorManager.AXIS_Y;
                break;
            case Surface.ROTATION_90:
                axisX = SensorManager.AXIS_Y;
                axisY = SensorManager.AXIS_MINUS_X;
                break;
            case Surface.ROTATION_180:
                axisY = SensorManager.AXIS_MINUS_Y;
                break;
            case Surface.ROTATION_270:
                axisX = SensorManager.AXIS_MINUS_Y;
                axisY = SensorManager.AXIS_X;
                break;
            default:
                axisX = SensorManager.AXIS_X;
                axisY = SensorManager.AXIS_Y;
                break;
        }
        // Remaps the device axes to the current screen rotation, so the azimuth follows the top of
        // the screen in landscape too.
        SensorManager.remapCoordinateSystem(R, axisX, axisY, R);

        float[] orientation = new float[3];
        // orientation[0] is the azimuth in radians, from −π to π. Adding the declination turns the
        // magnetic heading into a true bearing.
        SensorManager.getOrientation(R, orientation);
        double azimuthNow = Math.toDegrees(orientation[0]);
        float bearing = (float) azimuthNow + declination;

        // The camera is not moved while the activity reports it is busy. When there is a fix it is
        // centred on the user at the current zoom. Otherwise only the bearing of the current view
        // changes.
        if (!activity.busy && activity.googleMap != null) {
            CameraPosition position = (currentLocation != null ? CameraPosition.builder().target(currentLocation).zoom(activity.googleMap.getCameraPosition().zoom).build() : activity.googleMap.getCameraPosition());
            position = CameraPosition.builder(position).bearing(bearing).build();
            activity.googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(position));
        }
        if (activity.isCountShown && targetLocation != null && currentLocation != null) {
            float[] results = new float[3];
            Location.distanceBetween(targetLocation.latitude, targetLocation.longitude, currentLocation.latitude, currentLocation.longitude, results);
            float bearToTarget = results[2];
            // Maps the −180..180 bearing onto 0..360. For example, −90 becomes 270.
            if (bearToTarget < 0) bearToTarget += 360.0f;
            // Adding 180 turns the bearing from target to user, which is what distanceBetween
            // returned in results[2], into the bearing from user to target. The result is
            // wrapped into -180..180. Heading 10, target bearing 190 and declination 0 give 10 -
            // 190 + 180 = 0, which is green. Heading 178 against a target bearing near 0 gives
            // 358, wrapped to -2, which is green too.
            double theta = azimuthNow - bearToTarget + 180.0 + declination;
            // The result lies in [−180, 180). For example, 540 gives floor(720/360) = 2 and
            // becomes −180, and 200 becomes −160.
            theta -= 360.0 * Math.floor((theta + 180.0) / 360.0);
            headingDelta = (int) Math.round(theta);
            if (routeLine != null && routeLine.poly != null) {
                // Within ±5 degrees the line is green, otherwise red. Only the colour changes
                // here, not the geometry.
                int color = (headingDelta >= -5 && headingDelta <= 5) ? 0xFF00FF00 : 0xFFFF0000;
                routeLine.poly.setColor(color);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * With naviReg false or no sensor manager, it returns false without registering. If
     * registering the rotation sensor does not succeed, both fallback sensors are registered. The
     * non-short-circuit & makes both calls run, and the result is true only if both succeed.
     */
    public boolean registerSensors(boolean naviReg) {
        if (sensorManager == null || !naviReg) return false;
        boolean ok = sensorManager.registerListener(this, rotationSensor, SensorManager.SENSOR_DELAY_GAME);
        if (!ok) ok = sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME) & sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME);
        return ok;
    }

    /**
     * Removes the markers from the map and drops the holders, so the next fix or start creates
     * fresh ones.
     */
    public void removeMarkers() {
        if (userMarker != null) {
            if (userMarker.marker != null) userMarker.marker.remove();
            userMarker = null;
        }
        if (targetMarker != null) {
            if (targetMarker.marker != null) targetMarker.marker.remove();
            targetMarker = null;
        }
    }

    /**
     * Keeps the holder itself so onLocationChanged can still draw into it. Only its polyline is
     * removed.
     */
    public void removePolyline() {
        if (routeLine != null && routeLine.poly != null) {
            routeLine.poly.remove();
            routeLine.poly = null;
        }
    }

    public void disconnectApi() {
        if (googleApiClient != null) googleApiClient.disconnect();
    }

    /**
     * Zooms to street level (18) over one second. A null marker is ignored.
     */
    public final void animateToMarker(Marker marker) {
        if (marker == null) return;
        float zoom = 18.0f;
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(marker.getPosition(), zoom);
        activity.googleMap.animateCamera(update, 1000, activity.cameraCallback);
    }

    /**
     * The arrow is centred on the position and its z-index is above the finish marker's 1000, so
     * it draws on top.
     */
    public final Marker addArrowMarker(LatLng pos) {
        return activity.googleMap.addMarker(new MarkerOptions().position(pos).icon(BitmapDescriptorFactory.fromResource(R.drawable.navigation_arrow)).zIndex(1001f).anchor(0.5f, 0.5f));
    }

    /**
     * Signed difference in whole degrees between the heading and the direction to the target. It
     * is set by onSensorChanged and read when redrawing the line.
     */
    public int headingDelta;
    /**
     * Axis constants for remapCoordinateSystem, chosen from the display rotation on each sensor
     * event.
     */
    public int axisX, axisY;

    public void unregisterSensors() {
        // Unregisters this listener from every sensor in one call, but only after a start has
        // shown the finish marker.
        if (sensorManager != null && finishMarkerShown) sensorManager.unregisterListener(this);
    }

}
