package com.renrovel.mobile_terminal_4.activities;

import android.graphics.DashPathEffect;
import android.widget.TextView;

import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.renrovel.mobile_terminal_4.model.reports.routeAnimation.RouteAnimation$Event;

import app.ui.MapStateListener;
import app.ui.RouteEventFlags;
import app.ui.Session;

import java.util.ArrayList;
import java.util.List;

public class RouteAnimationMap_Activity extends BaseClass_Activity
        implements GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnMarkerClickListener, MapStateListener {
    public GoogleMap googleMap;
    public static final String SUM_T1_KEY = "SUM_T".concat("1");
    public Polyline routePolyline;
    public static List<RouteAnimation$Event> routeEvents;
    public int routeColor;

    public TextView detailTextView;

    public TextView chartCellEngTemp;

    public long durationMillis;
    public RouteEventFlags animationSettings;

    public final void drawRoutePolyline(int segmentToHideAnimationMarker_x) {
        if (animationSettings.allRouteEnabled) {
            // The previous route line is removed first, so repeated calls never stack duplicate
            // polylines on the map.
            if (routePolyline != null) {
                routePolyline.remove();
                routePolyline = null;
            }

            // Two or more points are needed for a visible line; with fewer, any earlier polyline
            // stays removed and nothing is drawn.
            if (routeEvents == null || routeEvents.size() < 2) {
                return;
            }
            PolylineOptions polylineOptions = new PolylineOptions();

            int thickness = Session.settings.trackThicknessRouteAnimation;
            // A non-positive setting is raised by one, so 0 becomes width 1 but -3 only becomes
            // -2.
            if (thickness <= 0)
                thickness++;

            for (RouteAnimation$Event event : routeEvents) {
                // The same color and width are set again on each pass; the last values apply to
                // the whole polyline.
                polylineOptions.color(routeColor)
                        .width(thickness)
                        .geodesic(false);

                polylineOptions.add(new LatLng(event.lat, event.lon));
            }

            routePolyline = googleMap.addPolyline(polylineOptions);
        } else {
            // With full-route display off, only a segment is drawn, and the given index is passed
            // on unchanged.
            drawRouteSegment(segmentToHideAnimationMarker_x);
        }
    }

    // Дополнительные функции для chart
    public final void styleLineDataSet(LineDataSet set, int lineColor, int color) {
        if (set.colors == null) {
            set.colors = new ArrayList<>();
        }
        // The color list is cleared before adding, so the set ends with exactly one line color.
        set.colors.clear();
        set.colors.add(lineColor);
        set.mode = LineDataSet.Mode.LINEAR;
        set.drawCircles = false;
        set.drawValues = false;
        set.lineWidth = Utils.convertDpToPixel(2.0F);
        set.highLightColor = color;
        set.highlightLineWidth = Utils.convertDpToPixel(01.2F);
        // Dashes and gaps are 8 px each and the pattern starts 10 px in.
        set.highlightDashPathEffect = new DashPathEffect(new float[]{8, 8}, 10); // Паттерн пунктира
    }
}
