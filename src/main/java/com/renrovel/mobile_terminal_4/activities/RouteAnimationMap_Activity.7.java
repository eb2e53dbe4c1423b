package com.renrovel.mobile_terminal_4.activities;

import android.annotation.SuppressLint;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.renrovel.mobile_terminal_4.helpers.ReverseGeocoder;
import com.renrovel.mobile_terminal_4.model.reports.routeAnimation.RouteAnimation$Event;
import com.renrovel.mobile_terminal_4.model.reports.routeAnimation.RouteAnimation$PinEventMarker;
import androidx.core.content.ContextCompat;
import app.ui.MapStateListener;
import app.ui.RouteAnimationCache;
import app.ui.Session;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.renrovel.seris_smart_gps.R;

public class RouteAnimationMap_Activity extends BaseClass_Activity implements GoogleMap.OnCameraIdleListener,
        GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnMarkerClickListener,

        MapStateListener {
    public static final String SUM_T1_KEY = "SUM_T".concat("1");
    public static final String SUM_T6_KEY = "SUM_T".concat("6");
    /**
     * One thread per available processor; the pool is shut down in onDestroy.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
    public GoogleMap googleMap;
    public Polyline routePolyline;
    public GoogleMap.CancelableCallback cameraCallback;
    public int bottomPadding, routeColor;

    public static RouteAnimationCache animationCache;
    public TextView chartCellTemp2;
    public TextView chartCellTemp6;
    public TextView carCellTemp1;
    public TextView carCellTemp5;
    public TextView detailView;
    public TextView headerView;
    public TextView addressLabel;
    public int selectedTabId;

    public static List<RouteAnimation$Event> events;
    public static List<RouteAnimation$PinEventMarker> pinEventMarkers;
    public long durationMillis;

    public final void applyChartCellColor(boolean selected, @NonNull View anchor) {
        @ColorInt int color = ContextCompat.getColor(this, selected ?
                R.color.routeAnimation_chart_cell_caption_selected : R.color.routeAnimation_cell_caption);
        TextView captionTV = null;
        TextView dataTV = null;
        switch (anchor.getId()) {
            case R.id.routeAnimation_chart_speed:
                captionTV = anchor.findViewById(R.id.routeAnimation_chart_cell_caption_speed);
                dataTV = anchor.findViewById(R.id.routeAnimation_chart_cell_speed);
                break;
            case R.id.routeAnimation_chart_eng_temp:
                captionTV = anchor.findViewById(R.id.routeAnimation_chart_cell_caption_eng_temp);
                dataTV = anchor.findViewById(R.id.routeAnimation_chart_cell_eng_temp);
                break;
            case R.id.routeAnimation_chart_fuelCAN:
                captionTV = anchor.findViewById(R.id.routeAnimation_chart_cell_caption_fuelCAN);
                dataTV = anchor.findViewById(R.id.routeAnimation_chart_cell_fuelCAN);
                break;
            case R.id.routeAnimation_chart_voltage:
                captionTV = anchor.findViewById(R.id.routeAnimation_chart_cell_caption_voltage);
                dataTV = anchor.findViewById(R.id.routeAnimation_chart_cell_voltage);
                break;
            case R.id.routeAnimation_chart_rpm:
                captionTV = anchor.findViewById(R.id.routeAnimation_chart_cell_caption_rpm);
                dataTV = anchor.findViewById(R.id.routeAnimation_chart_cell_rpm);
                break;
            case R.id.routeAnimation_chart_sats:
                captionTV = anchor.findViewById(R.id.routeAnimation_chart_cell_caption_sats);
                dataTV = anchor.findViewById(R.id.routeAnimation_chart_cell_sats);
                break;
        }

        // Temperature cells are matched after the switch; each id is distinct, so at most one
        // branch assigns the views.
        if (anchor.getId() == R.id.routeAnimation_chart_temp1) {
            captionTV = anchor.findViewById(R.id.routeAnimation_chart_cell_caption_temp1);
            dataTV = anchor.findViewById(R.id.routeAnimation_chart_cell_temp1);
        }

        if (anchor.getId() == R.id.routeAnimation_chart_temp2) {
            captionTV = anchor.findViewById(R.id.routeAnimation_chart_cell_caption_temp2);
            dataTV = anchor.findViewById(R.id.routeAnimation_chart_cell_temp2);
        }

        if (anchor.getId() == R.id.routeAnimation_chart_temp3) {
            captionTV = anchor.findViewById(R.id.routeAnimation_chart_cell_caption_temp3);
            dataTV = anchor.findViewById(R.id.routeAnimation_chart_cell_temp3);
        }

        if (anchor.getId() == R.id.routeAnimation_chart_temp4) {
            captionTV = anchor.findViewById(R.id.routeAnimation_chart_cell_caption_temp4);
            dataTV = anchor.findViewById(R.id.routeAnimation_chart_cell_temp4);
        }

        if (anchor.getId() == R.id.routeAnimation_chart_temp5) {
            captionTV = anchor.findViewById(R.id.routeAnimation_chart_cell_caption_temp5);
            dataTV = anchor.findViewById(R.id.routeAnimation_chart_cell_temp5);
        }

        if (anchor.getId() == R.id.routeAnimation_chart_temp6) {
            captionTV = anchor.findViewById(R.id.routeAnimation_chart_cell_caption_temp6);
            dataTV = anchor.findViewById(R.id.routeAnimation_chart_cell_temp6);
        }

        // An anchor not in the known set, or one missing its child views, is left unchanged.
        if (captionTV == null || dataTV == null) return;
        captionTV.setTextColor(color);
        dataTV.setTextColor(color);
    }

    @SuppressLint("SetTextI18n")
    public final void setFormattedValue(
            @Nullable Object source,
            @NonNull TextView result,
            String unit,
            String notAvailableMsg) {
        if (source == null) {
            result.setText(notAvailableMsg);
            return;
        }
        String data = "";
        // Only the exact boxed types Integer, Byte, Float and Double are formatted; any other type
        // returns without touching the view, so it keeps its previous text.
        if (source.getClass().equals(Integer.class) || source.getClass().equals(Byte.class)) {
            data = String.valueOf(source);
        } else if (source.getClass().equals(Float.class)) {
            // Locale.US forces a dot as the decimal separator, for example 12.345f becomes "12.3".
            data = String.format(Locale.US, "%.1f", (Float) source);
        } else if (source.getClass().equals(Double.class)) {
            data = String.format(Locale.US, "%.1f", (Double) source);
        } else {
            return;
        }
        result.setText(data.concat(unit));
    }

    /**
     * Визуально растягивает все точки трека на карте,
     * попутно учитывая отступ.
     */
    public final void zoomToRoute() {
        // Camera calls are skipped once the activity is finishing or destroyed.
        if (isActivityInvalid()) {
            return;
        }

        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        int counter = 0;
        // Bounds are built from every event; an empty list returns before build(), which would
        // throw on a builder with no points.
        for (RouteAnimation$Event event : events) {
            boundsBuilder.include(new LatLng(event.lat, event.lon));
            counter++;
        }
        if (counter == 0) {
            return;
        }

        int padding = routeRepository.dpToPx(30); // offset in pixels
        LatLngBounds bounds = boundsBuilder.build();
        final CameraUpdate cUpdate = CameraUpdateFactory.newLatLngBounds(bounds, padding);
        // Animates over 1000 ms with padding of 30 dp converted to pixels; cameraCallback is
        // notified when the move ends or is cancelled.
        googleMap.animateCamera(cUpdate, 1000, cameraCallback);
    }

    @Override
    public void onCameraIdle() {
    }

    @Override
    public void onCameraMoveStarted(int reason) {

    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_out_right);
    }

    @Override
    public void onDestroy() {
        // events and pinEventMarkers are static and shared, so they are cleared here rather than
        // left holding data for the next instance; shutdownNow interrupts any pending address
        // lookups.
        events.clear();
        pinEventMarkers.clear();
        animationCache = null;
        executor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        RouteAnimation$PinEventMarker tagData = findPinEventMarker(marker);
        // Returning false lets the map apply its default marker click handling; type 0 markers and
        // markers without a live Marker are not handled here.
        if (tagData == null
                || tagData.type == 0
                || tagData.marker == null) {
            return false;
        }
        // The placeholder text means the address has not been resolved yet, so a background lookup
        // is started on the executor with results posted to the main looper; the info window opens
        // right away with the placeholder.
        if (tagData.geoData.equals(getString(R.string.addressDetermination_dotDotDot))) {
            // адрес ещё не определён - запрашиваем его в фоне
            ReverseGeocoder geocoder = new ReverseGeocoder();
            geocoder.resolveAddressAsync(this, executor,
                    new MainLooperHandler(Looper.getMainLooper()),
                    1, 1, 3,
                    tagData.lat, tagData.lon,
                    tagData);
        }
        tagData.marker.showInfoWindow();
        return true;
    }

    /**
     * Отрисовывает полилинией участок трека, заканчивающийся в выбранной точке,
     * длиной не больше заданного в настройках отрезка времени.
     *
     * @param startIndex индекс точки, от которой полилиния рисуется назад по треку
     */

    public final void drawRouteSegment(int startIndex) {
        // The previous segment is removed before any check, so an invalid index leaves the map
        // with no route line instead of a stale one.
        if (routePolyline != null) {
            routePolyline.remove();
            routePolyline = null;
        }
        // Index 0 is rejected, so a segment always starts at index 1 or later; fewer than two
        // events draws nothing, and the old line has already been removed.
        if (events == null || events.size() < 2
                || startIndex > events.size() - 1 || startIndex < 1) {
            return;
        }
        PolylineOptions polyline = new PolylineOptions();
        RouteAnimation$Event startEvent;
        RouteAnimation$Event endEvent;
        // Window length is (trackLengthRouteAnimation + 1) quarter-hours in milliseconds, so a
        // setting of 0 gives 15 min (900000 ms) and 3 gives 60 min (3600000 ms).
        long segmentSize = (Session.settings.trackLengthRouteAnimation + 1) * 15 * 60000L;   // 60000 duration one minute
        endEvent = events.get(startIndex);
        int thickness = Session.settings.trackThicknessRouteAnimation;
        // A thickness of 0 becomes 1; a negative setting is only raised by one and stays
        // non-positive.
        if (thickness <= 0) {
            thickness++;
        }
        // Walks backwards from startIndex, adding points newest-first; the loop body always runs
        // at least once, so the selected point is always included.
        do {
            startEvent = events.get(startIndex);
            polyline.color(routeColor)
                    .width(thickness)
                    .geodesic(false);
            polyline.add(new LatLng(startEvent.lat, startEvent.lon));
            --startIndex;
        }
        while ((endEvent.date * 1000 - startEvent.date * 1000) <= segmentSize && startIndex >= 0);
        routePolyline = googleMap.addPolyline(polyline);
    }

    public final boolean isActivityInvalid() {
        return isFinishing() || isDestroyed();
    }

    public void routeAnimation_bottomMenuButtons_OnClick(View v) {
        routeRepository.hideSoftKeyboard(this, false, null);
        selectTab(v.getId());
        setChartCellsVisible(false);
        if (selectedTabId == R.id.routeAnimation_carBtn
                || selectedTabId == R.id.routeAnimation_chartBtn) {
            // Bottom padding keeps the marker visible above the panel of the car or chart tab
            // before the camera is moved.
            googleMap.setPadding(0, 0, 0, bottomPadding);
            animateCameraToMarker(true, 200);
        }
    }
}
