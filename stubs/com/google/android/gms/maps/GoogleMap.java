/* Stand-in for the Google Maps SDK's GoogleMap (the SDK needs the Google Play services app): it draws nothing,
   keeps in memory the markers, polylines, polygons, camera, map type, padding and listeners it is given, and calls
   the listeners as the SDK does, on the main thread; click, longClick and clickMarker do what a user's tap does. */
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnInfoWindowCloseListener {
        void onInfoWindowClose(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnPolygonClickListener {
        void onPolygonClick(Polygon polygon);
    }

    /** The map fragment's view, whose size the projection spans (the screen's size until it is laid out). */
    public View view;
    public final List<Marker> markers = new ArrayList<>();
    public final List<Polyline> polylines = new ArrayList<>();
    public final List<Polygon> polygons = new ArrayList<>();
    public final UiSettings uiSettings = new UiSettings();
    public CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
    public int mapType = MAP_TYPE_NORMAL;
    public int paddingLeft, paddingTop, paddingRight, paddingBottom;
    public Marker infoWindowMarker;
    public View infoWindow;
    public InfoWindowAdapter infoWindowAdapter;
    public OnCameraIdleListener onCameraIdleListener;
    public OnCameraMoveStartedListener onCameraMoveStartedListener;
    public OnInfoWindowClickListener onInfoWindowClickListener;
    public OnInfoWindowCloseListener onInfoWindowCloseListener;
    public OnMapClickListener onMapClickListener;
    public OnMapLongClickListener onMapLongClickListener;
    public OnMarkerClickListener onMarkerClickListener;
    public OnPolygonClickListener onPolygonClickListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable cameraEnd;
    private CancelableCallback cameraCallback;
    private int nextId;

    public Marker addMarker(MarkerOptions options) {
        // A MarkerOptions with no position is accepted here, while the SDK throws
        // IllegalArgumentException for it.
        Marker m = new Marker(this, "m" + nextId++, options);
        markers.add(m);
        return m;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline p = new Polyline(this, options);
        polylines.add(p);
        return p;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon p = new Polygon(this, options);
        polygons.add(p);
        return p;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        boolean laidOut = view != null && view.getWidth() > 0 && view.getHeight() > 0;
        return new Projection(camera, laidOut ? view.getWidth() : dm.widthPixels, laidOut ? view.getHeight() : dm.heightPixels,
                paddingLeft, paddingTop, paddingRight, paddingBottom, dm.density);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    public void moveCamera(CameraUpdate update) {
        changeCamera(update, 0, null, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
    }

    public void animateCamera(CameraUpdate update) {
        // With no duration given, this stub ends the move after a 0 ms post, so it finishes on the
        // next turn of the main loop; the SDK animates over a default time.
        changeCamera(update, 0, null, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        changeCamera(update, 0, callback, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        changeCamera(update, durationMs, callback, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
    }

    /**
     * The camera takes its new position at once; the move-started listener hears of it on the next turn of the
     * main loop, and when the animation's time is up the callback finishes and the idle listener is called. A
     * move begun before that cancels the callback of the earlier one.
     */
    private void changeCamera(CameraUpdate update, int durationMs, CancelableCallback callback, int reason) {
        CameraPosition c = update.position.apply(this);
        // Zoom is held to a fixed 2 to 21 here, whereas the SDK's zoom limits vary with map type
        // and location.
        camera = new CameraPosition(c.target, Math.max(2f, Math.min(21f, c.zoom)), c.tilt, c.bearing);
        if (cameraEnd != null) {
            handler.removeCallbacks(cameraEnd);
            cameraEnd = null;
            if (cameraCallback != null) cameraCallback.onCancel();
        }
        handler.post(() -> {
            if (onCameraMoveStartedListener != null) onCameraMoveStartedListener.onCameraMoveStarted(reason);
        });
        cameraCallback = callback;
        cameraEnd = () -> {
            cameraEnd = null;
            cameraCallback = null;
            if (callback != null) callback.onFinish();
            if (onCameraIdleListener != null) onCameraIdleListener.onCameraIdle();
        };
        handler.postDelayed(cameraEnd, durationMs);
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        onCameraMoveStartedListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnInfoWindowCloseListener(OnInfoWindowCloseListener listener) {
        onInfoWindowCloseListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        onMapLongClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnPolygonClickListener(OnPolygonClickListener listener) {
        onPolygonClickListener = listener;
    }

    /** The map has nothing to render, so it counts as loaded on the next turn of the main loop. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        if (callback != null) handler.post(callback::onMapLoaded);
    }

    /** A tap on the map: it closes the open info window, then goes to the topmost clickable polygon holding the point, else to the map click listener. */
    public void click(LatLng point) {
        if (infoWindowMarker != null) infoWindowMarker.hideInfoWindow();
        Polygon hit = null;
        for (Polygon p : polygons)
            if (p.clickable && (hit == null || p.zIndex >= hit.zIndex) && contains(p.points, point)) hit = p;
        if (hit != null) {
            if (onPolygonClickListener != null) onPolygonClickListener.onPolygonClick(hit);
        } else if (onMapClickListener != null) onMapClickListener.onMapClick(point);
    }

    public void longClick(LatLng point) {
        if (onMapLongClickListener != null) onMapLongClickListener.onMapLongClick(point);
    }

    /** A tap on a marker: unless the listener takes it, the map opens its info window and centres the camera on it. */
    public void clickMarker(Marker marker) {
        if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) return;
        marker.showInfoWindow();
        changeCamera(CameraUpdateFactory.newLatLng(marker.position), 0, null, OnCameraMoveStartedListener.REASON_API_ANIMATION);
    }

    /** Even-odd rule on plain latitude and longitude. */
    private static boolean contains(List<LatLng> points, LatLng p) {
        boolean in = false;
        for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
            LatLng a = points.get(i), b = points.get(j);
            if ((a.latitude > p.latitude) != (b.latitude > p.latitude)
                    && p.longitude < (b.longitude - a.longitude) * (p.latitude - a.latitude) / (b.latitude - a.latitude) + a.longitude)
                in = !in;
        }
        return in;
    }
}
