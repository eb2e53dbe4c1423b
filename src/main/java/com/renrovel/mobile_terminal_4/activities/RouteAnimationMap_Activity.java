package com.renrovel.mobile_terminal_4.activities;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.renrovel.mobile_terminal_4.helpers.AppUtils;
import com.renrovel.mobile_terminal_4.model.reports.routeAnimation.RouteAnimation;
import app.ui.MapStateListener;
import app.ui.Vehicle;
import app.ui.RouteAnimationCache;
import app.ui.RouteSummaryAdapter;
import app.ui.MapSettings;
import app.ui.RouteEventFlags;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import pl.renrovel.seris_smart_gps.R;

public class RouteAnimationMap_Activity extends BaseClass_Activity
        implements GoogleMap.OnCameraIdleListener,
        GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnMarkerClickListener,
        MapStateListener {

    /**
     * Static fields live as long as the process, not the activity; they are shared by every
     * instance and are not cleared here.
     */
    public static List<RouteAnimation.PinEventMarker> pinEventMarkers;
    public static RouteAnimationCache animationCache;
    public static List<RouteAnimation.Event> events;
    /**
     * Keys are built as the prefix plus a digit; SUM_T1_KEY equals "SUM_T1", and the six keys run
     * from "SUM_T1" to "SUM_T6".
     */
    public static final String SUM_T1_KEY = "SUM_T".concat("1");
    public static final String SUM_T2_KEY = "SUM_T".concat("2");
    public static final String SUM_T3_KEY = "SUM_T".concat("3");
    public static final String SUM_T4_KEY = "SUM_T".concat("4");
    public static final String sumTKey5 = "SUM_T".concat("5");
    public static final String SUM_T6_KEY = "SUM_T".concat("6");
    public int selectedTabId;
    public TextView fuelTextView;
    public LineDataSet fuelDataSet;
    public String fuelUnit;
    public TextView addressText;
    public TextView hoursView;
    public TextView speedTextView;
    public TextView carCellTemp4;
    public int valuesBarHeight;
    public TextView valuesBarLabel;
    public LineDataSet valuesBarDataSet;
    public String valuesBarUnit;
    public TextView chartCellEngTemp;
    public TextView carCellTemp2;
    public TextView chartCellTemp2;
    public TextView sumTypeSixLabel;
    public LineDataSet sumTypeSixDataSet;
    public int routeColor;
    public TextView maxSpeedLabel;
    public LineDataSet maxSpeedDataSet;
    public String chartPeriodUnit;
    public TextView carCellEventTime;
    public long durationMillis;
    public TextView timeLabel;
    public LineDataSet startDataSet;
    public String startUnit;
    public boolean playing;
    public TextView sumTypeFiveLabel;
    public LineDataSet sumTypeFiveDataSet;
    public TextView sumTypeTwoLabel;
    public LineDataSet sumTypeTwoDataSet;
    public TextView altitudeLabel;
    public TextView satsView;
    public TextView carCellVoltage;
    public TextView chartCellSats;
    public long startTimeMillis;
    public View panelLayout;
    public ListView optionsList;
    public ProgressBar progressBar;
    public SeekBar seekBar;
    public TextView headerView;
    public LineChart chart;
    public LineDataSet chartDataSet;
    public GoogleMap.CancelableCallback cameraCallback;
    public GoogleMap googleMap;
    public Marker currentMarker;
    public Polyline routePolyline;
    public Vehicle animationController;
    public RouteSummaryAdapter mapController;
    public MapSettings dataLoader;
    public RouteEventFlags animationSettings;
    public String selectedSource;
    public HashMap<String, Bitmap> iconCache;
    public int chartPeriod;
    public TextView mileageLabel;
    public LineDataSet chartPeriodDataSet;
    public String pinUnit;
    public TextView sumTypeOneLabel;
    public LineDataSet sumTypeOneDataSet;
    public TextView adBlueView;
    public LineDataSet pinDataSet;
    public TextView engRpmView;
    public TextView carCellTemp5;
    public TextView sumTypeFourLabel;
    public LineDataSet sumTypeFourDataSet;
    public TextView chartCellVoltage;
    public TextView sumTypeThreeLabel;
    public LineDataSet sumTypeThreeDataSet;
    /**
     * Atomic because it may be changed from executor threads as well as the UI thread.
     */
    public final AtomicInteger loadCounter = new AtomicInteger();
    public final AppUtils routeRepository = AppUtils.InstanceHolder.INSTANCE;
    /**
     * The pool has one thread per available processor, so with four cores at most four tasks run
     * at once and the rest wait in the queue.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(
            Runtime.getRuntime().availableProcessors()
    );

    // Выбираем вкладку (кнопку)
    public final void selectTab(final int btnId) {
        // Определяем кнопку по переданному Id
        final ImageButton selectedButton = findViewById(btnId);
        // The previous id is read before selectedTabId is touched, so the old button can be
        // deselected even when btnId names the same button; it is then selected again below.
        final int prevId = selectedTabId;
        // Если ранее была выбрана кнопка, снимаем с нее выделение и отчищаем ссылку на нее
        if (prevId != 0) {
            final ImageButton prevButton = findViewById(prevId);
            if (prevButton != null) {
                prevButton.setSelected(false);
            }
            // Cleared here so that if btnId does not resolve to a view, no tab stays recorded as
            // selected and every tab is left deselected.
            selectedTabId = 0;
        }
        // Если установленная ссылка на кнопку не нулевая
        if (selectedButton != null) {
            // Выделяем новую кнопку, запоминаем на нее ссылку
            selectedTabId = selectedButton.getId();
            selectedButton.setSelected(true);
            // Переключаем панель на соответствующую выбранной кнопке
            final View rawPositionView = findViewById(R.id.routeAnimation_raw_position);
            final View geoDataView = findViewById(R.id.routeAnimation_geoData);
            final View carCellsView = findViewById(R.id.routeAnimation_car_cells_group_sv);
            final View chartCellsView = findViewById(R.id.routeAnimation_chart_cells_group_parent);
            final View settingsView = findViewById(R.id.routeAnimation_settings_lv);
            final View summaryView = findViewById(R.id.routeAnimation_summary_layout);
            // An id outside these four cases still keeps the button selected and still calls
            // adjustCellWidths, but leaves panel visibility and valuesBarHeight as they were.
            switch (selectedButton.getId()) {
                case R.id.routeAnimation_carBtn:
                    // getDimension returns pixels as a float; the cast drops the fraction, so
                    // 48.75 becomes 48. valuesBarHeight is set before adjustCellWidths runs, which
                    // may depend on it.
                    valuesBarHeight = (int) getResources().getDimension(R.dimen.routeAnimation_car_valuesbar_height);
                    // The car and chart tabs share the position and geo rows and differ only in
                    // which cell group is shown; exactly one of the four content panels is visible
                    // after each case.
                    rawPositionView.setVisibility(View.VISIBLE);
                    geoDataView.setVisibility(View.VISIBLE);
                    carCellsView.setVisibility(View.VISIBLE);
                    chartCellsView.setVisibility(View.GONE);
                    settingsView.setVisibility(View.GONE);
                    summaryView.setVisibility(View.GONE);
                    break;
                case R.id.routeAnimation_chartBtn:
                    valuesBarHeight = (int) getResources().getDimension(R.dimen.routeAnimation_chart_valuesbar_height);
                    rawPositionView.setVisibility(View.VISIBLE);
                    geoDataView.setVisibility(View.VISIBLE);
                    carCellsView.setVisibility(View.GONE);
                    chartCellsView.setVisibility(View.VISIBLE);
                    settingsView.setVisibility(View.GONE);
                    summaryView.setVisibility(View.GONE);
                    break;
                // The settings and summary tabs hide the position and geo rows, so only their own
                // panel fills the area.
                case R.id.routeAnimation_settingsBtn:
                    valuesBarHeight = (int) getResources().getDimension(R.dimen.routeAnimation_settings_valuesbar_height);
                    rawPositionView.setVisibility(View.GONE);
                    geoDataView.setVisibility(View.GONE);
                    carCellsView.setVisibility(View.GONE);
                    chartCellsView.setVisibility(View.GONE);
                    settingsView.setVisibility(View.VISIBLE);
                    summaryView.setVisibility(View.GONE);
                    break;
                case R.id.routeAnimation_summaryBtn:
                    valuesBarHeight = (int) getResources().getDimension(R.dimen.routeAnimation_summary_valuesbar_height);
                    rawPositionView.setVisibility(View.GONE);
                    geoDataView.setVisibility(View.GONE);
                    carCellsView.setVisibility(View.GONE);
                    chartCellsView.setVisibility(View.GONE);
                    settingsView.setVisibility(View.GONE);
                    summaryView.setVisibility(View.VISIBLE);
                    break;
            }
            // Runs after every switch with a found button, including a repeated press of the
            // current tab, so cell widths are recalculated for the newly visible group.
            adjustCellWidths();
        }
    }
}
