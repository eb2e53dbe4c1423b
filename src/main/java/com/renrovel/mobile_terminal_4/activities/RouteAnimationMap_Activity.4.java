package com.renrovel.mobile_terminal_4.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Insets;
import android.os.Build;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.renrovel.mobile_terminal_4.helpers.ReverseGeocoder;
import com.renrovel.mobile_terminal_4.model.reports.routeAnimation.RouteAnimation.Event;
import com.renrovel.mobile_terminal_4.model.reports.routeAnimation.RouteAnimation.PinEventMarker;
import app.ui.MapStateListener;
import app.ui.RouteAnimationCache;
import app.ui.RouteEventFlags;
import app.ui.SummaryAnimatorListener;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.renrovel.seris_smart_gps.R;

public class RouteAnimationMap_Activity extends BaseClass_Activity implements
        GoogleMap.OnCameraIdleListener,
        GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnMarkerClickListener,
        MapStateListener {

    public static final String sumTKey5 = "SUM_T".concat("5");

    public static final String SUM_T6_KEY = "SUM_T".concat("6");

    public static RouteAnimationCache animationHelper;
    public static List<Event> routeEvents;

    public static List<PinEventMarker> pinEventMarkers;

    /**
     * One worker per available core. It runs the reverse geocoding requests off the main thread,
     * and results come back through the main looper handler.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());

    public int summaryBaseHeight; // normalna wysokość okna summary

    public int chartPeriod;

    public boolean playing;

    public View panelLayout;

    public SeekBar seekBar;
    public TextView kmTextView;
    public TextView carCellTemp4;

    public LineChart chart;
    public LineDataSet chartDataSet;

    public TextView chartCellSats;
    public TextView chartCellVoltage;

    public RouteEventFlags animationSettings;

    // ---------------------------------------------------------------------------------------------


    /**
     * Uaktualnienie położenia kursora na wykresie i przesunięcie widoku wykresu do wybranego punktu
     */
    public final void updateChartCursor(int period) {
        if (chartDataSet == null)
            return;
        // Only the x value matters for the cursor. A NaN y keeps the highlight from standing for a
        // real data value.
        Highlight lVal = new Highlight(period, Float.NaN, 0);
        chart.highlightValue(lVal, false);
        // Puts the chosen period at the centre of the visible range: period minus half the visible
        // x span. For example, a span of 20 at scaleX 2 shows 10 units, so period 50 gives a left
        // edge of 45.
        chart.centerViewTo(period, 0.5f, YAxis.AxisDependency.LEFT);
    }


    /**
     * The layout params are set again so the view is laid out with the new width.
     */
    public final void setViewWidth(View viewToUpdate, int newWidth){
        ViewGroup.LayoutParams params = viewToUpdate.getLayoutParams();
        params.width = newWidth;
        viewToUpdate.setLayoutParams(params);
    }


    public final void animateSummaryPanel(boolean aShow) {
        // wysokość okna summary
        int shifter = summaryBaseHeight;
        final ViewGroup.LayoutParams lp = panelLayout.getLayoutParams();
        int summaryNormalHeight = (int) getResources().getDimension(R.dimen.routeAnimation_summary_valuesbar_height);
        // When the base height still equals the normal dimension, the panel's collapsed target is
        // the whole screen height. From API 30 that height is reduced by the bottom system bar
        // inset. Otherwise the stored base height is used unchanged.
        if (summaryBaseHeight == summaryNormalHeight) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                getDisplay().getRealMetrics(displayMetrics);

                final WindowManager windowManager = getWindowManager();
                final WindowInsets windowInsets = windowManager.getCurrentWindowMetrics().getWindowInsets();
                Insets insets = windowInsets.getInsets(WindowInsets.Type.systemBars());


                // getRealMetrics includes the system bars, so the bottom inset is taken off to
                // keep the panel above the navigation bar.
                shifter = displayMetrics.heightPixels - insets.bottom;
            } else {
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                shifter = displayMetrics.heightPixels;
            }
        }
        // różnica wysokości okna summary
        int lDown = 0;
        if (aShow) {
            int summaryFullHeight = (findViewById(R.id.routeAnimation_buttons).getLayoutParams()).height;
            if(findViewById(R.id.routeAnimation_raw_position).getVisibility() == View.VISIBLE) {
                summaryFullHeight += (findViewById(R.id.routeAnimation_raw_position_inner).getLayoutParams()).height;
                lDown = (findViewById(R.id.routeAnimation_raw_position_inner).getLayoutParams()).height;;
            }

            // The target height for showing is the buttons row, plus the raw position row when it
            // is visible. The change is measured against the current height.
            lDown =  summaryFullHeight - lp.height;
            // Opening the summary stops playback, and collapsing it resumes playback.
            playing = false;
        } else {
            lDown =  shifter - lp.height;
            playing = true;
        }

        // Nothing to animate when the panel is already at the target height.
        if(lDown == 0)
            return;
        // The size of the change is kept positive. Direction is carried by lUp and by the listener
        // mode, 0 for growing and 1 for shrinking.
        boolean lUp = lDown > 0;
        if(!lUp)
            lDown *= -1;


        ValueAnimator animator;
        if (lUp) {
            animator = ValueAnimator.ofInt(lp.height, lp.height + lDown);
            animator.addUpdateListener(new SummaryAnimatorListener(this, 0));
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                }
            });

        } else {
            animator = ValueAnimator.ofInt(lp.height, lp.height - lDown);
            animator.addUpdateListener(new SummaryAnimatorListener(this, 1));
        }
        // Duration is in milliseconds.
        animator.setDuration(300);
        animator.start();
    }


    /**
     * Zapytanie o adres dla współrzędnych wybranego zdarzenia
     */
    public final void requestCurrentAddress() {
        // Every bound is checked before indexing routeEvents. A stale chartPeriod or seekBar
        // position past the list end must not reach get().
        if (chartPeriod != -1 && routeEvents != null && routeEvents.size() > 0 && chartPeriod < routeEvents.size() && seekBar.getProgress() < routeEvents.size()) {
            Event lEvent = routeEvents.get(chartPeriod);
            new ReverseGeocoder().resolveAddressAsync(this, executor, new MainLooperHandler(Looper.getMainLooper()), 1, 1, 0, lEvent.lat, lEvent.lon, null);
        }
        // Reset on every call, matched or not, so each selection asks for an address at most once
        // until chartPeriod is set again.
        chartPeriod = -1;
    }

    /**
     * Markers are matched by map id rather than by reference. Returns null for a null marker, a
     * missing list or no match.
     */
    public final PinEventMarker findPinEventMarker(Marker m) {
        if (m != null && pinEventMarkers != null)
            for (PinEventMarker ev : pinEventMarkers)
                if (ev.marker != null && m.getId().equals(ev.marker.getId()))
                    return ev;
        return null;
    }

}
