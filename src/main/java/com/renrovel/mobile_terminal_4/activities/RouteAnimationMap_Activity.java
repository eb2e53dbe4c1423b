/*
 * Plays back a recorded vehicle route on a Google map: onCreate reads the car, period and summary
 * strings from the Intent, restores the saved display options and map mode, binds the four bottom
 * tabs and their value cells, caches marker icons and requests the map asynchronously. The seek
 * bar, the chart and the two step buttons all move one position, an index into the static
 * routeEvents list; showEvent fills the value cells from that event, and the polyline methods draw
 * either the whole route or a time-limited trail ending there. Reverse geocoding runs on the
 * executor and comes back through MainLooperHandler on the main thread, where arg1 sends the
 * address to the value row, the summary views or a pin marker's info window. The settings list
 * writes through the shared RouteEventFlags object, saves every flag to preferences, then toggles
 * pin visibility or redraws the route. routeEvents and pinEventMarkers are static, so all
 * instances share them; onDestroy empties both and stops the executor.
 */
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
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import valvirel.Vehicle;
import app.ui.RouteAnimationCache;
import app.ui.RouteSummaryAdapter;
import app.ui.MapSettings;
import app.ui.RouteEventFlags;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import android.graphics.DashPathEffect;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.github.mikephil.charting.utils.Utils;
import app.ui.Session;
import java.util.ArrayList;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.ViewGroup;
import android.widget.Button;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.uxcam.UXCam;
import app.ui.RouteAnimationCallback;
import androidx.core.content.ContextCompat;
import app.ui.DrawableNames;
import app.ui.ExpandTask;
import app.ui.IndexedClickListener;
import app.ui.Logger2;
import app.ui.MapLongClickListener;
import app.ui.MapReadyHandler;
import app.ui.MarkerIconRegistry;
import app.ui.RepeatTouchListener;
import app.ui.RouteMapLayoutListener;
import app.ui.RouteAnimationSettings;
import app.ui.RouteSeekListener;
import app.ui.SeekCallback;
import app.ui.SettingsHolder;
import app.ui.TabSelectCallback;
import app.ui.TabTouchListener;
import app.ui.MessageBar;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Insets;
import android.os.Build;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.WindowInsets;
import android.view.WindowManager;
import com.renrovel.mobile_terminal_4.helpers.ReverseGeocoder;
import com.renrovel.mobile_terminal_4.model.reports.routeAnimation.RouteAnimation.Event;
import com.renrovel.mobile_terminal_4.model.reports.routeAnimation.RouteAnimation.PinEventMarker;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.highlight.Highlight;
import app.ui.SummaryAnimatorListener;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.renrovel.mobile_terminal_4.helpers.CarMarker_helper;
import app.ui.Thermometers;
import android.annotation.SuppressLint;
import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.gms.maps.model.LatLngBounds;
import java.util.Locale;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.widget.CompoundButton;
import android.widget.ToggleButton;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import android.os.Message;

import pl.renrovel.seris_smart_gps.R;

public class RouteAnimationMap_Activity extends BaseClass_Activity
        implements GoogleMap.OnCameraIdleListener,
        GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnMarkerClickListener,
        OnChartValueSelectedListener {

    /**
     * Pin markers for stops, parkings, refuelings and losses, held statically; onMarkerClick and
     * the info window adapter look entries up by marker id, the options listener switches their
     * visibility by type, and onDestroy empties the list.
     */
    public static List<RouteAnimation.PinEventMarker> pinEventMarkers;
    /**
     * Intent extra keys SUM_T1 to SUM_T6; onCreate reads each into a string field and substitutes
     * an empty string when the extra is absent.
     */
    public static final String SUM_T1_KEY = "SUM_T".concat("1");
    public static final String SUM_T2_KEY = "SUM_T".concat("2");
    public static final String SUM_T3_KEY = "SUM_T".concat("3");
    public static final String SUM_T4_KEY = "SUM_T".concat("4");
    public static final String sumTKey5 = "SUM_T".concat("5");
    public static final String SUM_T6_KEY = "SUM_T".concat("6");
    /**
     * View id of the selected bottom tab button, or 0 when none is selected; selectTab keeps it in
     * step with the buttons' selected state, and adjustCellWidths, the tab click handler and
     * MainLooperHandler branch on it.
     */
    public int selectedTabId;
    public TextView fuelTextView;
    public LineDataSet fuelDataSet;
    public String fuelUnit;
    public TextView addressText;
    public TextView hoursView;
    public TextView speedTextView;
    public TextView carCellTemp4;
    public TextView engTempView;
    /**
     * Target panel height in pixels for the current tab, read from a dimension resource in
     * selectTab; animateSummaryPanel compares it with the summary dimension to tell that the
     * summary tab is active.
     */
    public int valuesBarHeight;
    public TextView valuesBarLabel;
    public LineDataSet valuesBarDataSet;
    public String valuesBarUnit;
    public TextView chartCellEngTemp;
    public TextView carCellTemp2;
    public TextView chartCellTemp2;
    public TextView sumTypeSixLabel;
    public LineDataSet sumTypeSixDataSet;
    /**
     * Track color resolved once in onCreate and used by both the whole-route and the trail
     * polyline.
     */
    public int routeColor;
    public TextView maxSpeedLabel;
    public LineDataSet maxSpeedDataSet;
    public String chartPeriodUnit;
    public TextView carCellEventTime;
    /**
     * Holds the TIME_FROM extra in milliseconds, the start of the shown period, which the toolbar
     * subtitle formats next to timeToMillis.
     */
    public long durationMillis;
    public TextView timeLabel;
    public LineDataSet startDataSet;
    public String startUnit;
    /**
     * Set to false by animateSummaryPanel(true) and to true by animateSummaryPanel(false), before
     * the height animation starts.
     */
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
    /**
     * While this is null, updateChartCursor returns without touching the chart.
     */
    public LineDataSet chartDataSet;
    /**
     * Колбэк при перемещении камеры.
     */
    public GoogleMap.CancelableCallback cameraCallback;
    public GoogleMap googleMap;
    /**
     * Текущий маркер, который анимируется.
     */
    public Marker currentMarker;
    /**
     * The single route line on the map; both drawing methods remove it before adding a new one, so
     * the map never shows two route lines from this class.
     */
    public Polyline routePolyline;
    /**
     * Vehicle matched by the CAR_SN extra in onCreate; createMarkerIcon uses it to draw the car
     * icon, or the car number when no icon exists.
     */
    public Vehicle animationController;
    public RouteSummaryAdapter mapController;
    /**
     * Map display config loaded and saved under routeAnimation_map_cfg; its mapMode is 0 for the
     * standard toggle and 1 for the other one.
     */
    public MapSettings dataLoader;
    /**
     * Display option flags; onCreate assigns the same object to chartTransformer, so changes made
     * by the options listener are seen here too.
     */
    public RouteEventFlags animationSettings;
    public String selectedSource;
    /**
     * Bitmaps keyed by DrawableNames constants and filled in onCreate; getStatusText returns keys
     * into this map and createMarkerIcon reads from it.
     */
    public HashMap<String, Bitmap> iconCache;
    /**
     * Event index whose address requestCurrentAddress should fetch; -1 means nothing is pending,
     * and requestCurrentAddress sets it back to -1 on every call.
     */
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
    public final AtomicInteger loadCounter = new AtomicInteger();
    /**
     * Set to 0 in onCreate at the same moment the panel's layout height is set to 0.
     */
    public final AtomicInteger panelHeight = new AtomicInteger();
    /**
     * Shared helper instance used here for orientation, preferences, date formatting, dp
     * conversion, the keyboard and the map type.
     */
    public final AppUtils routeRepository = AppUtils.InstanceHolder.instance;
    /**
     * Pool with one thread per available processor that runs the reverse-geocoding requests;
     * onDestroy calls shutdownNow, which drops queued requests and interrupts running ones.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(
            Runtime.getRuntime().availableProcessors()
    );

    // Выбираем вкладку (кнопку)
    public final void selectTab(final int btnId) {
        // Определяем кнопку по переданному Id
        final ImageButton selectedButton = findViewById(btnId);
        // The old tab is deselected before the new one is looked at, so when btnId matches no view
        // the result is no selected tab and selectedTabId stays 0.
        final int prevId = selectedTabId;
        // Если ранее была выбрана кнопка, снимаем с нее выделение и отчищаем ссылку на нее
        if (prevId != 0) {
            final ImageButton prevButton = findViewById(prevId);
            if (prevButton != null) {
                prevButton.setSelected(false);
            }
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
            // Each tab sets its own panel height and shows its own group of views; car and chart
            // tabs also show the raw position row and the address. An id outside these four leaves
            // visibility and valuesBarHeight unchanged.
            switch (selectedButton.getId()) {
                case R.id.routeAnimation_carBtn:
                    valuesBarHeight = (int) getResources().getDimension(R.dimen.routeAnimation_car_valuesbar_height);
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
            // Cell widths depend on which tab is now active, so they are recomputed after every
            // switch.
            adjustCellWidths();
        }
    }

    public static List<RouteAnimation.Event> routeEvents;

    public TextView detailTextView;

    /**
     * Callers pass the current seek bar index. With whole-route mode on, the old line is removed
     * before the size check, so a list with fewer than two events leaves the map with no route;
     * with it off, the work is passed to drawRouteSegment with the same index.
     */
    public final void drawRoutePolyline(int segmentToHideAnimationMarker_x) {
        if (animationSettings.allRouteEnabled) {
            if (routePolyline != null) {
                routePolyline.remove();
                routePolyline = null;
            }

            if (routeEvents == null || routeEvents.size() < 2) {
                return;
            }
            PolylineOptions polylineOptions = new PolylineOptions();

            int thickness = SettingsHolder.trackSettings.trackThicknessRouteAnimation;
            // Only one is added, so a stored thickness of 0 is drawn as 1 pixel.
            if (thickness <= 0)
                thickness++;

            for (RouteAnimation.Event event : routeEvents) {
                // Color, width and geodesic are set on every pass with the same values; only the
                // point list grows, in event order from first to last.
                polylineOptions.color(routeColor)
                        .width(thickness)
                        .geodesic(false);

                polylineOptions.add(new LatLng(event.lat, event.lon));
            }

            routePolyline = googleMap.addPolyline(polylineOptions);
        } else {
            drawRouteSegment(segmentToHideAnimationMarker_x);
        }
    }

    // Дополнительные функции для chart
    public final void styleLineDataSet(LineDataSet set, int lineColor, int color) {
        // Any existing colors are cleared so the set is drawn in exactly one line color.
        if (set.colors == null) {
            set.colors = new ArrayList<>();
        }
        set.colors.clear();
        set.colors.add(lineColor);
        set.mode = LineDataSet.Mode.LINEAR;
        set.drawCircles = false;
        set.drawValues = false;
        // Line width of 2 dp and highlight width of 1.2 dp are converted to pixels for the chart.
        set.lineWidth = Utils.convertDpToPixel(2.0F);
        // The second color is used only for the highlight (cursor) line.
        set.highLightColor = color;
        set.highlightLineWidth = Utils.convertDpToPixel(01.2F);
        set.highlightDashPathEffect = new DashPathEffect(new float[]{8, 8}, 10); // Паттерн пунктира
    }

    /**
     * Static cache reference that onDestroy sets to null.
     */
    public static RouteAnimationCache animationHelper;

    // Ключи extras со сводкой маршрута
    public TextView carCellSpeed;
    /**
     * Filled from the SUM_T3 extra, or an empty string when it is missing.
     */
    public String sumT3Extra;
    public int currentIndex;
    public TextView carCellKmCounter;
    /**
     * Filled from the SUM_T4 extra, or an empty string when it is missing.
     */
    public String sumT4Extra;
    public TextView chartCellTemp4;
    /**
     * Holds the TIME_TO extra in milliseconds, the end of the period in the subtitle.
     */
    public long timeToMillis;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_animation_map);  
        routeRepository.lockPortraitOrientation(this);
        
        UXCam.startWithKey("YOUR_UXCAM_APP_KEY");


        Intent intent = getIntent();
        String carTitle=intent.getStringExtra("CAR_NAME");

        String carID=getIntent().getStringExtra("CAR_SN");

        // Looks the vehicle up by the CAR_SN serial in Map_Activity's car list; the result feeds
        // the marker icon.
        animationController=routeRepository.findCarById(carID,Map_Activity.carList);

        // Both times default to 0 when the extras are missing; in this class they appear only in
        // the subtitle.
        durationMillis=intent.getLongExtra("TIME_FROM",0);
        timeToMillis=intent.getLongExtra("TIME_TO",0);
        // Each SUM_T extra falls back to an empty string, so none of these six fields is null when
        // onCreate goes on.
        String T1=intent.getStringExtra(SUM_T1_KEY); selectedSource=T1!=null?T1:"";
        String T2=intent.getStringExtra(SUM_T2_KEY); startUnit =T2!=null?T2:"";
        String T3=intent.getStringExtra(SUM_T3_KEY); sumT3Extra =T3!=null?T3:"";
        String T4=intent.getStringExtra(SUM_T4_KEY); sumT4Extra =T4!=null?T4:"";
        String T5=intent.getStringExtra(sumTKey5); chartPeriodUnit=T5!=null?T5:"";
        String T6=intent.getStringExtra(SUM_T6_KEY); pinUnit =T6!=null?T6:"";



        Toolbar toolbar = findViewById(R.id.routeAnimation_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        AppCompatTextView toolbarTitle = toolbar.findViewById(R.id.toolbar_customTitle);



                String title = getString(R.string.routeAnimation);

                // The snackbar appears for 3500 ms only when USE_GPS is true and
                // SELECTED_GPS_OR_CAN is false; the title suffix depends on USE_GPS alone and puts
                // the GPS or CAN label in parentheses after the route animation title.
                boolean selectedGPS_or_CAN = intent.getBooleanExtra("SELECTED_GPS_OR_CAN",false);
                boolean useGPS = intent.getBooleanExtra("USE_GPS",false);
                if((!selectedGPS_or_CAN) && useGPS){
                    MessageBar.makeSnackbar(findViewById(R.id.mainView), getString(R.string.carDontHaveCANUseGPS),3500).show();
                }
                title += " (";
                title += useGPS?getString(R.string.gps):getString(R.string.can);
                title +=")";

        toolbarTitle.setText(title);

        AppCompatTextView br = toolbar.findViewById(R.id.toolbar_customSubtitle);
        // The subtitle shows the car name, then the period on a second line in day-month-year
        // hours:minutes form; without CAR_NAME the subtitle keeps its layout text.
        if(carTitle!=null) {
            StringBuilder sb = new StringBuilder();
            sb.append(carTitle);
            sb.append("\n");
            sb.append(DateFormat.format("dd-MM-yyyy HH:mm", durationMillis).toString())
                    .append(" ")
                    .append("—")
                    .append(" ")
                    .append(DateFormat.format("dd-MM-yyyy HH:mm", timeToMillis));
            br.setText(sb.toString());
        }

        Button button = toolbar.findViewById(R.id.toolbar_button);
        button.setText(getString(R.string.back));
        // The back button and the four map buttons below share one listener class and are told
        // apart by their index, 0 here and 1 to 4 below.
        button.setOnClickListener(new IndexedClickListener(this,0));


        dataLoader=new MapSettings();
        
        // animationSettings, which the options listener reads as chartTransformer, is a freshly
        // created object, so the null check below always passes.
        animationSettings=chartTransformer=new RouteEventFlags();
        // The stored map mode is read into dataLoader before the map is requested.
        routeRepository.loadViewMode(this,
                "routeAnimation_map_cfg",dataLoader);

        if(animationSettings!=null){
            SharedPreferences prefs=getSharedPreferences("routeAnimation_options", Context.MODE_PRIVATE);

            // Defaults when nothing is stored: whole route, stops, parkings and every refueling
            // and loss pin on, track off.
            animationSettings.allRouteEnabled=prefs.getBoolean("allRouteEnabled",true);
            animationSettings.tailsEnabled=prefs.getBoolean("tailsEnabled",false);
            animationSettings.stopsEnabled=prefs.getBoolean("stopsEnabled",true);
            animationSettings.parkingsEnabled=prefs.getBoolean("parkingsEnabled",true);
            animationSettings.fuelRefuelingEnabled=prefs.getBoolean("fuelRefuelingEnabled",true);
            animationSettings.fuelLossesEnabled=prefs.getBoolean("fuelLossesEnabled",true);
            animationSettings.refuelingAdBlueEnabled=prefs.getBoolean("refuelingAdBlueEnabled",true);
            animationSettings.lossesAdBlueEnabled=prefs.getBoolean("lossesAdBlueEnabled",true);

            // The stored tailsEnabled value is overridden: track mode is on exactly when
            // whole-route mode is off, the same exclusion the options listener keeps.
            animationSettings.tailsEnabled=!animationSettings.allRouteEnabled?true:false;
        }


        // Fills the shared trackSettings, whose route animation thickness and length both polyline
        // methods read.
        routeRepository.loadMapSettings(this, SettingsHolder.trackSettings);

        panelLayout = findViewById(R.id.bottomSwipePanel);
        ViewGroup.LayoutParams lps = panelLayout.getLayoutParams();
        // The bottom panel starts collapsed at zero height, matching panelHeight set to 0 below.
        lps.height=0;
        panelLayout.setLayoutParams(lps);

     panelHeight.set(0);
       routeColor= ContextCompat.getColor(this, R.color.routeAnimation_route_track_color);

        // Car tab value cells; showEvent writes thermometers 1 to 6 into sumTypeFiveLabel,
        // carCellTemp2, maxSpeedLabel, carCellTemp4, carCellTemp5 and headerView.
        carCellEventTime = findViewById(R.id.routeAnimation_car_event_time);
        addressText = findViewById(R.id.routeAnimation_car_geo_pos);
        carCellSpeed = findViewById(R.id.routeAnimation_car_cell_speed);
        carCellKmCounter = findViewById(R.id.routeAnimation_car_cell_km_counter);
        carCellVoltage = findViewById(R.id.routeAnimation_car_cell_voltage);
        engRpmView = findViewById(R.id.routeAnimation_car_cell_rpm);
        fuelLevelView = findViewById(R.id.routeAnimation_car_cell_fuelCAN);
        satsView = findViewById(R.id.routeAnimation_car_cell_sats);
        engTempView = findViewById(R.id.routeAnimation_car_cell_eng_temp);
        adBlueView = findViewById(R.id.routeAnimation_car_cell_adblue);
        sumTypeFiveLabel = findViewById(R.id.routeAnimation_car_cell_temp1);
        carCellTemp2 = findViewById(R.id.routeAnimation_car_cell_temp2);
        maxSpeedLabel = findViewById(R.id.routeAnimation_car_cell_temp3);
        carCellTemp4 = findViewById(R.id.routeAnimation_car_cell_temp4);
        carCellTemp5 = findViewById(R.id.routeAnimation_car_cell_temp5);
        headerView = findViewById(R.id.routeAnimation_car_cell_temp6);

        // Chart tab value cells; showEvent writes rpm into detailTextView, fuel into detailView
        // and thermometers 1 to 6 into kmTextView, chartCellTemp2, addressLabel, chartCellTemp4,
        // mileageLabel and altitudeLabel.
        speedTextView = findViewById(R.id.routeAnimation_chart_cell_speed);
        detailTextView = findViewById(R.id.routeAnimation_chart_cell_rpm);
        kmTextView = findViewById(R.id.routeAnimation_chart_cell_temp1);
        chartCellTemp2=findViewById(R.id.routeAnimation_chart_cell_temp2);
        addressLabel = findViewById(R.id.routeAnimation_chart_cell_temp3);
        chartCellTemp4 = findViewById(R.id.routeAnimation_chart_cell_temp4);
        mileageLabel = findViewById(R.id.routeAnimation_chart_cell_temp5);
        altitudeLabel = findViewById(R.id.routeAnimation_chart_cell_temp6);
        detailView = findViewById(R.id.routeAnimation_chart_cell_fuelCAN);
        chartCellSats=findViewById(R.id.routeAnimation_chart_cell_sats);
        chartCellVoltage=findViewById(R.id.routeAnimation_chart_cell_voltage);
        chartCellEngTemp=findViewById(R.id.routeAnimation_chart_cell_eng_temp);

        seekBar = findViewById(R.id.routeAnimation_seekBar);
        progressBar = findViewById(R.id.routeAnimation_geo_progress);
        chart = findViewById(R.id.routeAnimation_chart);

        // Icons are decoded once here and kept under DrawableNames keys for getStatusText and
        // createMarkerIcon.
        iconCache = new HashMap<>();
        routeRepository.loadCarIconNames(RouteAnimationMap_Activity.this);
        MarkerIconRegistry.registerIcon(RouteAnimationMap_Activity.this, R.drawable.drop_stop_green, iconCache, DrawableNames.dropStopGreen);
        MarkerIconRegistry.registerIcon(RouteAnimationMap_Activity.this, R.drawable.drop_driving_green, iconCache, DrawableNames.dropDrivingGreen);
        MarkerIconRegistry.registerIcon(RouteAnimationMap_Activity.this, R.drawable.drop_stop_gray, iconCache, DrawableNames.dropStopGray);
        MarkerIconRegistry.registerIcon(RouteAnimationMap_Activity.this, R.drawable.drop_stop_blue, iconCache, DrawableNames.dropStopBlue);
        MarkerIconRegistry.registerIcon(RouteAnimationMap_Activity.this, R.drawable.drop_stop_red, iconCache, DrawableNames.dropStopRed);

        MarkerIconRegistry.registerIcon(this, R.drawable.car_2, iconCache, DrawableNames.car_2);
        MarkerIconRegistry.registerIcon(this, R.drawable.car_1, iconCache, DrawableNames.car_1);
        MarkerIconRegistry.registerIcon(this, R.drawable.car_18, iconCache, DrawableNames.car_18);

        MarkerIconRegistry.registerIcon(this, R.drawable.wskaznik_postoj, iconCache, DrawableNames.parkingIndicator);
        MarkerIconRegistry.registerIcon(this, R.drawable.wskaznik_zatrzymanie, iconCache, DrawableNames.stopIndicator);
        MarkerIconRegistry.registerIcon(this, R.drawable.wskaznik_finish, iconCache, DrawableNames.finishIndicator);
        MarkerIconRegistry.registerIcon(this, R.drawable.wskaznik_start, iconCache, DrawableNames.startIndicator);
        MarkerIconRegistry.registerIcon(this, R.drawable.wskaznik_tankowanie, iconCache, DrawableNames.refuelIndicator);
        MarkerIconRegistry.registerIcon(this, R.drawable.wskaznik_ubytek, iconCache, DrawableNames.fuelLossIndicator);
        MarkerIconRegistry.registerIcon(this, R.drawable.wskaznik_tankowanie_adblue, iconCache, DrawableNames.adBlueRefuelIndicator);
        iconCache.put(DrawableNames.adBlueLossIndicator, BitmapFactory.decodeResource(getResources(), R.drawable.wskaznik_ubytek_adblue));



        FloatingActionButton fab = findViewById(R.id.mapShowSettings);
        fab.setOnClickListener(new IndexedClickListener(this,1));
       fab = findViewById(R.id.mapShowAllRoute);
        fab.setOnClickListener(new IndexedClickListener(this,2));
        fab = findViewById(R.id.mapZoomIn);
        fab.setOnClickListener(new IndexedClickListener(this,3));
        fab = findViewById(R.id.mapZoomOut);
        fab.setOnClickListener(new IndexedClickListener(this,4));

        // One touch listener and one long-click listener serve all four tab buttons.
        TabTouchListener l = new TabTouchListener(this,new TabSelectCallback(this));
        findViewById(R.id.routeAnimation_carBtn).setOnTouchListener(l);
        findViewById(R.id.routeAnimation_chartBtn).setOnTouchListener(l);
        findViewById(R.id.routeAnimation_summaryBtn).setOnTouchListener(l);
        findViewById(R.id.routeAnimation_settingsBtn).setOnTouchListener(l);

        MapLongClickListener lc = new MapLongClickListener(RouteAnimationMap_Activity.this);
        findViewById(R.id.routeAnimation_carBtn).setOnLongClickListener(lc);
        findViewById(R.id.routeAnimation_chartBtn).setOnLongClickListener(lc);
        findViewById(R.id.routeAnimation_summaryBtn).setOnLongClickListener(lc);
        findViewById(R.id.routeAnimation_settingsBtn).setOnLongClickListener(lc);


        // When no tab has been selected yet (id 0) the default branch opens the car tab; a known
        // id reopens that tab.
        switch (selectedTabId){
            case R.id.routeAnimation_carBtn:
                selectTab(R.id.routeAnimation_carBtn);
                break;
            case R.id.routeAnimation_chartBtn:
                selectTab(R.id.routeAnimation_chartBtn);
                break;
            case R.id.routeAnimation_summaryBtn:
                selectTab(R.id.routeAnimation_summaryBtn);
                break;
            case R.id.routeAnimation_settingsBtn:
                selectTab(R.id.routeAnimation_settingsBtn);
                break;
            default:
                selectTab(R.id.routeAnimation_carBtn);
                break;
        }

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.routeAnimation_mapa);

        // cameraCallback is set before getMapAsync and is passed to every animateCamera call in
        // this class.
        if (mapFragment != null) {
            cameraCallback=new RouteAnimationCallback(this);
            mapFragment.getMapAsync(new MapReadyHandler(this));
        } else {
            Logger2.error("(initGoogleMaps) map fragment = null",null);
        }

        seekBar.setProgress(0);
        chartPeriod=-1;
        // The seek bar spans event indices 0 to size-1, so 120 events give a maximum of 119; with
        // fewer than two events it gets a maximum of 1 and no change listener is attached.
        if(routeEvents!=null && routeEvents.size()>=2){
            seekBar.setMax(routeEvents.size()-1);
            seekBar.setOnSeekBarChangeListener(new RouteSeekListener(this));
        }else{
            seekBar.setMax(1);
        }

	    panelLayout.addOnLayoutChangeListener(new RouteMapLayoutListener(this));

        // Row order sets each row's position; the options listener treats the checkbox tag as an
        // index into the adapter items and picks the option by its label text.
        ArrayList<RouteAnimationSettings.SettingItem> data=new ArrayList<>();
        data.add(new RouteAnimationSettings.SettingItem(this,animationSettings.allRouteEnabled,0, R.string.wholeRoute));
        data.add(new RouteAnimationSettings.SettingItem(this,animationSettings.tailsEnabled,0, R.string.showTrack));
        data.add(new RouteAnimationSettings.SettingItem(this,animationSettings.parkingsEnabled,R.drawable.wskaznik_postoj, R.string.parkings));
        data.add(new RouteAnimationSettings.SettingItem(this,animationSettings.stopsEnabled,R.drawable.wskaznik_zatrzymanie, R.string.stops));
        data.add(new RouteAnimationSettings.SettingItem(this,animationSettings.fuelRefuelingEnabled,R.drawable.wskaznik_tankowanie, R.string.refuelings));
        data.add(new RouteAnimationSettings.SettingItem(this,animationSettings.fuelLossesEnabled,R.drawable.wskaznik_ubytek, R.string.losses));
        data.add(new RouteAnimationSettings.SettingItem(this,animationSettings.refuelingAdBlueEnabled,R.drawable.wskaznik_tankowanie_adblue, R.string.adBlueRefuelings));
        data.add(new RouteAnimationSettings.SettingItem(this,animationSettings.lossesAdBlueEnabled,R.drawable.wskaznik_ubytek_adblue, R.string.adBlueLosses));


        RouteAnimationSettings ddd=new RouteAnimationSettings(this);
        // The inner adapter class is created through the outer RouteAnimationSettings instance.
        RouteAnimationSettings.SettingsAdapter dsrc=ddd.new SettingsAdapter(data,new RouteOptionCheckListener());

        optionsList = findViewById(R.id.routeAnimation_settings_lv);
        optionsList.setAdapter (dsrc);
        optionsList.setTextFilterEnabled( false );

        ImageButton ib = findViewById(R.id.routeAnimation_seek_left);
        // One repeating touch listener drives both seek buttons; SeekStepClickListener picks the
        // direction from the view id.
        RepeatTouchListener rtl=new RepeatTouchListener(this,400,500,new SeekStepClickListener(),new SeekCallback(this));
        ib.setOnTouchListener(rtl);
        ib = findViewById(R.id.routeAnimation_seek_right);
        ib.setOnTouchListener(rtl);

// Called from the main thread, runOnUiThread runs the task at once instead of queuing it.
runOnUiThread(new ExpandTask(this, 0));

        // Starts with the speed chart selected, as if its cell had been clicked.
        chart_cell_onClick(findViewById(R.id.routeAnimation_chart_speed));

    }

    public int summaryBaseHeight; // normalna wysokość okna summary
    public TextView kmTextView;

    // ---------------------------------------------------------------------------------------------


    /**
     * Uaktualnienie położenia kursora na wykresie i przesunięcie widoku wykresu do wybranego punktu
     */
    public final void updateChartCursor(int period) {
        // Nothing can be highlighted until the chart data set exists.
        if (chartDataSet == null)
            return;
        // x is the event index, y NaN leaves the match to x alone, and 0 picks the first data set.
        Highlight lVal = new Highlight(period, Float.NaN, 0);
        // Passing false keeps onValueSelected from firing, so a cursor move started by the seek
        // bar does not call setProgress again.
        chart.highlightValue(lVal, false);
        // Centers horizontally on the event and vertically at 0.5 on the left axis.
        chart.centerViewTo(period, 0.5f, YAxis.AxisDependency.LEFT);
    }


    /**
     * Sets only the layout width of a view; adjustCellWidths uses it for every value cell.
     */
    public final void valueLabel1(View viewToUpdate, int newWidth){
        ViewGroup.LayoutParams params = viewToUpdate.getLayoutParams();
        params.width = newWidth;
        viewToUpdate.setLayoutParams(params);
    }


    /**
     * Animates the bottom panel height over 300 ms. With aShow true the target is the button row
     * plus the raw position row when that row is visible; with aShow false it is valuesBarHeight,
     * or the screen height when the summary tab is active.
     */
    public final void animateSummaryPanel(boolean aShow) {
        // wysokość okna summary
        int shifter = valuesBarHeight;
        final ViewGroup.LayoutParams lp = panelLayout.getLayoutParams();
        int summaryNormalHeight = (int) getResources().getDimension(R.dimen.routeAnimation_summary_valuesbar_height);
        // The summary tab is recognised by its height; on API 30 and later the target is the real
        // display height minus the bottom system bar inset, on older versions the display metrics
        // height.
        if (valuesBarHeight == summaryNormalHeight) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                getDisplay().getRealMetrics(displayMetrics);

                final WindowManager windowManager = getWindowManager();
                final WindowInsets windowInsets = windowManager.getCurrentWindowMetrics().getWindowInsets();
                Insets insets = windowInsets.getInsets(WindowInsets.Type.systemBars());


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

            // Example: buttons 60 px, raw row 40 px and visible, panel now 400 px, so lDown is 100
            // - 400 = -300 and the panel shrinks.
            lDown =  summaryFullHeight - lp.height;
            playing = false;
        } else {
            lDown =  shifter - lp.height;
            playing = true;
        }

        // When the panel already has the target height there is no animation.
        if(lDown == 0)
            return;
        // The sign picks the direction and is then dropped; both branches end at the target, as in
        // 400 - 300 = 100.
        boolean lUp = lDown > 0;
        if(!lUp)
            lDown *= -1;


        ValueAnimator animator;
        if (lUp) {
            animator = ValueAnimator.ofInt(lp.height, lp.height + lDown);
            // Listener modes 0 and 1 tell growing from shrinking updates apart.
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
        animator.setDuration(300);
        animator.start();
    }


    /**
     * Zapytanie o adres dla współrzędnych wybranego zdarzenia
     */
    public final void requestCurrentAddress() {
        // Runs only when chartPeriod is a valid event index and the seek bar position lies inside
        // the list; chartPeriod goes back to -1 afterwards in every case, so each pending index is
        // geocoded at most once.
        if (chartPeriod != -1 && routeEvents != null && routeEvents.size() > 0 && chartPeriod < routeEvents.size() && seekBar.getProgress() < routeEvents.size()) {
            Event lEvent = routeEvents.get(chartPeriod);
            // The geocoder posts its result through a main-looper handler, and the codes passed
            // here choose which MainLooperHandler branch shows it.
            new ReverseGeocoder().resolveAddressAsync(this, executor, new MainLooperHandler(Looper.getMainLooper()), 1, 1, 0, lEvent.lat, lEvent.lon, null);
        }
        chartPeriod = -1;
    }

    /**
     * Linear search comparing marker ids; returns null for a null marker, a null list or no match.
     */
    public final PinEventMarker findPinEventMarker(Marker m) {
        if (m != null && pinEventMarkers != null)
            for (PinEventMarker ev : pinEventMarkers)
                if (ev.marker != null && m.getId().equals(ev.marker.getId()))
                    return ev;
        return null;
    }

    /**
     * Moves the camera to the animated marker over duration milliseconds, keeping the current zoom
     * or going to zoom 18; nothing happens while no marker exists.
     */
    public final void animateCameraToMarker(final boolean useCurrentZoom, final int duration) {
        final Marker currentMarker = this.currentMarker;
        if (currentMarker == null) return;
        final LatLng position = currentMarker.getPosition();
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

        // A cell whose tag is the Integer 1 ignores clicks; tags on these cells must be Integers
        // for the cast to work.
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
        // Exactly one flag is set from the clicked cell id; any other view returns without loading
        // a chart.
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
        // The loader gets all twelve flags, only one of them true, plus the clicked cell.
        new Thread(new RouteAnimationChartLoader(this, speed, rpm, fuelCAN, satellites, power, engineTemp, temp1,
                temp2, temp3, temp4, temp5, temp6, view)).run();
    }

    /**
     * Returns the iconCache key for an event's drop marker by the position of deviceStatus in its
     * enum: 0 gives the green driving drop only for driving, towing-or-fraud or stopping with a
     * known angle (not -1), otherwise the green stop drop; 1 gives gray, 2 blue, anything else
     * red. Reordering the enum constants changes the colors.
     */
    public final String getStatusText(final RouteAnimation.Event event) {
        switch (event.deviceStatus.ordinal()) {
            case 0:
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

    public TextView
            fuelLevelView, thermometer5View, addressLabel;

    public TextView
            speedValueView, mileageValueView;
    public TextView
            detailView;

    /**
     * Fills the car and chart tab cells from one event and can start a reverse-geocoding request
     * for its position. A position past the end, or a list of fewer than two events, leaves every
     * cell unchanged.
     */
    public final void showEvent (int position, boolean reverseGeocode)
    {
        if (routeEvents == null || routeEvents.size() < 2 || position >= routeEvents.size())
        {
            return;
        }

        final RouteAnimation.Event event = routeEvents.get(position);

        // event.date is in seconds and is multiplied by 1000 for milliseconds, so 90 becomes
        // 90000.
        carCellEventTime.setText(
                routeRepository.formatDateTime(
                        event.date * 1_000L));

        // The progress bar takes the address text's place until MainLooperHandler shows a result.
        progressBar.setVisibility(View.VISIBLE);
        addressText.setVisibility(View.GONE);

        if (reverseGeocode)
        {
            ReverseGeocoder rgc = new ReverseGeocoder();

            rgc.resolveAddressAsync(this, executor, new MainLooperHandler(Looper.getMainLooper()), 1, 1, 0,
                    event.lat, event.lon, null);
        }

        // --- распределяем параметры по полям ---
        setFormattedValue(event.speed, carCellSpeed,
                getString(R.string.kilometerPerHour_shortcut), "—"); // скорость

        setFormattedValue(event.kmCounter, carCellKmCounter,
                getString(R.string.kilometers_hortcut), "—"); // одометр

        setFormattedValue(event.mainVoltage, carCellVoltage,
                getString(R.string.voltage_shortcut), "—"); // основное напряжение питания

        setFormattedValue(event.engRPM, engRpmView,
                getString(R.string.roundPerMinute_shortcut), "—"); // обороты двигателя

        setFormattedValue(event.fuelLevel, fuelLevelView,
                getString(R.string.liter_shortcut), "—"); // уровень топлива

        setFormattedValue(event.sats, satsView, "", "—"); // количество спутников

        setFormattedValue(event.adBlueLevel, adBlueView,
                getString(R.string.liter_shortcut), "—"); // уровень AdBlue

        setFormattedValue(event.engineTemp, engTempView,
                "℃", "—"); // температура двигателя

        // Without thermometer data all six values are null, which setFormattedValue shows as a
        // dash.
        Thermometers th = event.thermometers;

        Float th1 = (th != null) ? th.therm1Temp : null;
        Float th2 = (th != null) ? th.therm2Temp : null;
        Float th3 = (th != null) ? th.therm3Temp : null;
        Float th4 = (th != null) ? th.therm4Temp : null;
        Float th5 = (th != null) ? th.therm5Temp : null;
        Float th6 = (th != null) ? th.therm6Temp : null;

        setFormattedValue(th1, sumTypeFiveLabel, "℃", "—"); // термометр 1
        setFormattedValue(th2, carCellTemp2, "℃", "—"); // термометр 2
        setFormattedValue(th3, maxSpeedLabel, "℃", "—"); // термометр 3
        setFormattedValue(th4, carCellTemp4, "℃", "—"); // термометр 4
        setFormattedValue(th5, carCellTemp5, "℃", "—"); // термометр 5
        setFormattedValue(th6, headerView, "℃", "—"); // термометр 6

        // --- те же параметры во втором наборе полей ---
        setFormattedValue(event.speed, speedTextView,
                getString(R.string.kilometerPerHour_shortcut), "—"); // скорость
        setFormattedValue(event.engRPM, detailTextView,
                getString(R.string.roundPerMinute_shortcut), "—"); // обороты
        setFormattedValue(event.fuelLevel, detailView,
                getString(R.string.liter_shortcut), "—"); // уровень топлива
        setFormattedValue(event.sats, chartCellSats, "", "—"); // спутники
        setFormattedValue(event.mainVoltage, chartCellVoltage, getString(R.string.voltage_shortcut), "—"); // напряжение
        setFormattedValue(event.engineTemp, chartCellEngTemp, "℃", "—"); // температура двигателя

        setFormattedValue(th1, kmTextView, "℃", "—");
        setFormattedValue(th2, chartCellTemp2, "℃", "—");
        setFormattedValue(th3, addressLabel, "℃", "—");
        setFormattedValue(th4, chartCellTemp4, "℃", "—");
        setFormattedValue(th5, mileageLabel, "℃", "—");
        setFormattedValue(th6, altitudeLabel, "℃", "—");
    }

    /**
     * Bottom map padding applied when the car or chart tab is chosen.
     */
    public int bottomPadding;
    public TextView chartCellTemp6;
    public TextView carCellTemp1;

    /**
     * Colors a chart cell's caption and value in the selected or normal caption color. The views
     * are found by the anchor's id; an id with no branch leaves both null and nothing changes.
     */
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

        // The thermometer cells are matched by separate ifs after the switch; the ids differ, so
        // at most one branch applies.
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

        if (captionTV == null || dataTV == null) return;
        captionTV.setTextColor(color);
        dataTV.setTextColor(color);
    }

    /**
     * Writes a number and its unit into a view. null shows notAvailableMsg; Integer and Byte print
     * as they are, Float and Double with one decimal and a dot separator through Locale.US, so
     * 12.34f with ℃ becomes 12.3℃. Any other type, such as Long or String, returns without
     * touching the view, which keeps its old text.
     */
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
        if (source.getClass().equals(Integer.class) || source.getClass().equals(Byte.class)) {
            data = String.valueOf(source);
        } else if (source.getClass().equals(Float.class)) {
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
        // Skips camera work once the activity is finishing or destroyed.
        if (isActivityInvalid()) {
            return;
        }

        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        int counter = 0;
        for (RouteAnimation.Event event : routeEvents) {
            boundsBuilder.include(new LatLng(event.lat, event.lon));
            counter++;
        }
        // An empty route returns here, since LatLngBounds.Builder.build throws when no point was
        // included.
        if (counter == 0) {
            return;
        }

        // A padding of 30 dp keeps the outermost points off the map edges; the camera then
        // animates over 1000 ms.
        int padding = routeRepository.dpToPx(30); // offset in pixels
        LatLngBounds bounds = boundsBuilder.build();
        final CameraUpdate cUpdate = CameraUpdateFactory.newLatLngBounds(bounds, padding);
        googleMap.animateCamera(cUpdate, 1000, cameraCallback);
    }

    /**
     * Both camera listeners are kept empty; they exist to satisfy the implemented interfaces.
     */
    @Override
    public void onCameraIdle() {
    }

    @Override
    public void onCameraMoveStarted(int reason) {

    }

    public static final String TAG = "RouteAnimationMap_Activity";

    // A tap on the chart moves the seek bar, and so the marker, to that event and asks for its address.
    @Override
    public void onValueSelected(Entry e, Highlight h) {
        // e.x is the event index; the cast drops any fraction.
        seekBar.setProgress((int) e.x);
        requestCurrentAddress();
    }

    @Override
    public void onNothingSelected() {
    }

    @Override
    public void onBackPressed() {
        // Finishes directly without calling super, then applies the slide-out animation for the
        // exit.
        finish();
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_out_right);
    }

    @Override
    public void onDestroy() {
        // The static lists are emptied rather than replaced, so any other holder of the same list
        // objects sees them empty too.
        if (routeEvents != null) routeEvents.clear();
        if (pinEventMarkers != null) pinEventMarkers.clear();
        animationHelper = null;
        // shutdownNow drops queued geocoding tasks and interrupts running ones; results that still
        // arrive are dropped by the isActivityInvalid check in MainLooperHandler.
        executor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false for unknown markers, type 0 pins or pins without a marker leaves the
        // click to the map's default handling; true means the click is handled here.
        RouteAnimation.PinEventMarker tagData = findPinEventMarker(marker);
        if (tagData == null
                || tagData.type == 0
                || tagData.marker == null) {
            return false;
        }
        // geoData must be non-null here; it still holds the address-determination text until a
        // result arrives.
        if (tagData.geoData.equals(getString(R.string.addressDetermination_dotDotDot))) {
            // адрес ещё не определён - запрашиваем его в фоне
            ReverseGeocoder geocoder = new ReverseGeocoder();
            // tagData goes with the request so the handler can store the address on this pin and
            // reopen its info window.
            geocoder.resolveAddressAsync(this, executor,
                    new MainLooperHandler(Looper.getMainLooper()),
                    1, 1, 3,
                    tagData.lat, tagData.lon,
                    tagData);
        }
        // The window opens at once with the current text and is shown again when the address
        // arrives.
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
        if (routePolyline != null) {
            routePolyline.remove();
            routePolyline = null;
        }
        // startIndex must lie between 1 and size-1; index 0 or an out-of-range value removes the
        // old line and draws nothing.
        if (routeEvents == null || routeEvents.size() < 2
                || startIndex > routeEvents.size() - 1 || startIndex < 1) {
            return;
        }
        PolylineOptions polyline = new PolylineOptions();
        RouteAnimation.Event startEvent;
        RouteAnimation.Event endEvent;
        // Window length in ms is (trackLength + 1) × 15 minutes, so a setting of 0 gives 15
        // minutes and 3 gives 60 minutes, 3,600,000 ms.
        long segmentSize = (SettingsHolder.trackSettings.trackLengthRouteAnimation + 1) * 15 * 60000L;   // 60000 duration one minute
        endEvent = routeEvents.get(startIndex);
        int thickness = SettingsHolder.trackSettings.trackThicknessRouteAnimation;
        if (thickness <= 0) {
            thickness++;
        }
        // Walks backwards from startIndex and adds points newest first. The check runs after each
        // point is added, so the first point beyond the window is still drawn: with a 30-minute
        // window and events every 20 minutes from index 5, points 5, 4 and 3 are drawn, the last
        // 40 minutes back.
        do {
            startEvent = routeEvents.get(startIndex);
            polyline.color(routeColor)
                    .width(thickness)
                    .geodesic(false);
            polyline.add(new LatLng(startEvent.lat, startEvent.lon));
            --startIndex;
        }
        while ((endEvent.date * 1000 - startEvent.date * 1000) <= segmentSize && startIndex >= 0);
        routePolyline = googleMap.addPolyline(polyline);
    }

    /**
     * True once finish() has been called or the activity is destroyed; zoomToRoute and
     * MainLooperHandler check it first.
     */
    public final boolean isActivityInvalid() {
        return isFinishing() || isDestroyed();
    }

    /**
     * Tab click handler: hides the keyboard, switches tab, calls animateSummaryPanel(false) to
     * size the panel for that tab, and for the car and chart tabs pads the map bottom by
     * bottomPadding and re-centers on the marker at the current zoom over 200 ms.
     */
    public void routeAnimation_bottomMenuButtons_OnClick(View v) {
        routeRepository.hideKeyboard(this, false, null);
        selectTab(v.getId());
        animateSummaryPanel(false);
        if (selectedTabId == R.id.routeAnimation_carBtn
                || selectedTabId == R.id.routeAnimation_chartBtn) {
            googleMap.setPadding(0, 0, 0, bottomPadding);
            animateCameraToMarker(true, 200);
        }
    }

    public int selectedViewId;
    /**
     * Same value as SUM_T6_KEY.
     */
    public static final String sumT6Key = "SUM_T".concat("6");

    /**
     * Окно с информацией о маркере точки события.
     */
    public class RouteInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        public RouteInfoWindowAdapter() {}

        @Override
        public View getInfoContents(Marker paramMarker) {
            RouteAnimation.PinEventMarker pinEventMarker;
            View localView;
            // Only pin markers get custom contents; for any other marker the null return keeps the
            // map's default info window.
            pinEventMarker = findPinEventMarker(paramMarker);
            if (pinEventMarker == null) {
                return null;
            }else {
                localView = getLayoutInflater().inflate(R.layout.route_animation_custom_callout, null);
                ((TextView) localView.findViewById(R.id.routeAnimation_callout_title)).setText(pinEventMarker.marker.getTitle());
                ((TextView) localView.findViewById(R.id.routeAnimation_callout_snippet)).setText(pinEventMarker.marker.getSnippet());
                // The address line is set only when geoData is known; otherwise the layout's own
                // text stays.
                if (pinEventMarker.geoData != null) {
                    TextView view = (TextView) localView.findViewById(R.id.routeAnimation_callout_geo);
                    view.setText(pinEventMarker.geoData);
                }
            }
            return localView;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Null keeps the default window frame, so only the contents come from getInfoContents.
            return null;
        }
    }

    /**
     * Sizes the value cells of the car or chart tab so a row of them fills the panel width.
     */
    public final void adjustCellWidths() {
        int cellWidth = (int) getResources().getDimension(R.dimen.routeAnimation_value_min_cell_width);
        if (selectedTabId == R.id.routeAnimation_carBtn || selectedTabId == R.id.routeAnimation_chartBtn) {
            float screenWidth = (float) panelLayout.getWidth();
            // When at least three minimum-width cells fit, the width grows so a whole number of
            // cells fills the row: a 1080 px panel with a 200 px minimum fits 5.4 cells, cut to 5,
            // giving 216 px each. With fewer than three the minimum width stays.
            float cellCount = screenWidth / (float) cellWidth;
            if (cellCount >= 3) {
                cellWidth = (int) (screenWidth / (int)cellCount);
            }
            valueLabel1(carCellEventTime, cellWidth);
            // The address cell takes the width the event time cell leaves, 1080 - 216 = 864 px in
            // that example.
            valueLabel1(findViewById(R.id.routeAnimation_lay_geo_pos),  Math.round(screenWidth - (float) cellWidth));
        }
        // The settings and summary tabs match no case, so their cells keep their widths.
        switch (selectedTabId) {
            case R.id.routeAnimation_carBtn:
                valueLabel1(findViewById(R.id.routeAnimation_car_status), cellWidth);
                valueLabel1(findViewById(R.id.routeAnimation_car_speed), cellWidth);
                valueLabel1(findViewById(R.id.routeAnimation_car_km_counter), cellWidth);
                valueLabel1(findViewById(R.id.routeAnimation_car_voltage), cellWidth);
                valueLabel1(findViewById(R.id.routeAnimation_car_rpm), cellWidth);
                valueLabel1(findViewById(R.id.routeAnimation_car_fuelCAN), cellWidth);
                valueLabel1(findViewById(R.id.routeAnimation_car_sats), cellWidth);
                valueLabel1(findViewById(R.id.routeAnimation_car_eng_temp), cellWidth);
                valueLabel1(findViewById(R.id.routeAnimation_car_adblue), cellWidth);
                valueLabel1(findViewById(R.id.routeAnimation_car_temp1), cellWidth);
                valueLabel1(findViewById(R.id.routeAnimation_car_temp2), cellWidth);
                valueLabel1(findViewById(R.id.routeAnimation_car_temp3), cellWidth);
                valueLabel1(findViewById(R.id.routeAnimation_car_temp4), cellWidth);
                valueLabel1(findViewById(R.id.routeAnimation_car_temp5), cellWidth);
                valueLabel1(findViewById(R.id.routeAnimation_car_temp6), cellWidth);
                return;
            case R.id.routeAnimation_chartBtn:
                valueLabel1(findViewById(R.id.routeAnimation_chart_speed), cellWidth);
                valueLabel1(findViewById(R.id.routeAnimation_chart_rpm), cellWidth);
                valueLabel1(findViewById(R.id.routeAnimation_chart_fuelCAN), cellWidth);
                valueLabel1(findViewById(R.id.routeAnimation_chart_sats), cellWidth);
                valueLabel1(findViewById(R.id.routeAnimation_chart_voltage), cellWidth);
                valueLabel1(findViewById(R.id.routeAnimation_chart_eng_temp), cellWidth);
                valueLabel1(findViewById(R.id.routeAnimation_chart_temp1), cellWidth);
                valueLabel1(findViewById(R.id.routeAnimation_chart_temp2), cellWidth);
                valueLabel1(findViewById(R.id.routeAnimation_chart_temp3), cellWidth);
                valueLabel1(findViewById(R.id.routeAnimation_chart_temp4), cellWidth);
                valueLabel1(findViewById(R.id.routeAnimation_chart_temp5), cellWidth);
                valueLabel1(findViewById(R.id.routeAnimation_chart_temp6), cellWidth);
                return;
        }
    }

    /**
     * Создание иконки для маркера точки события с учетом поворота и иконки автомобиля.
     *
     * @param event
     *            точка события
     * @param resourceIconName
     *            ключ основной иконки в кэше
     * @return BitmapDescriptor для маркера
     */
    public final BitmapDescriptor createMarkerIcon(RouteAnimation.Event event, String resourceIconName) {
        // resourceIconName must be a key present in iconCache, as the keys from getStatusText are.
        Bitmap baseIcon = iconCache.get(resourceIconName);

        // Angles of 0 or less, including -1, leave the icon unrotated.
        if (event.angle > 0) {
            Matrix matrix = new Matrix();
            // Rotation is about the center and the new bitmap keeps the original size, so corners
            // that turn outside it are cut off.
            matrix.setRotate((float) event.angle, (float) (baseIcon.getWidth() / 2), (float) (baseIcon.getHeight() / 2));
            Bitmap rotatedBitmap = Bitmap.createBitmap(baseIcon.getWidth(), baseIcon.getHeight(), baseIcon.getConfig());
            Canvas canvas = new Canvas(rotatedBitmap);
            // Flags 7 combine Paint.ANTI_ALIAS_FLAG, FILTER_BITMAP_FLAG and DITHER_FLAG (1, 2 and
            // 4) for a smoother rotated image.
            Paint paint = new Paint(7);
            canvas.drawBitmap(baseIcon, matrix, paint);
            baseIcon = rotatedBitmap;
        }

        // The car bitmap, or the car number when there is no bitmap, is drawn centered on the drop
        // icon.
        Bitmap carIcon = CarMarker_helper.getCarIcon(this, animationController, iconCache);
        int x = baseIcon.getWidth() / 2;
        int y = baseIcon.getHeight() / 2;
        // Drawing into a new ARGB_8888 bitmap leaves the cached base icon unchanged.
        Bitmap combinedIcon = Bitmap.createBitmap(baseIcon.getWidth(), baseIcon.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(combinedIcon);
        canvas.drawBitmap(baseIcon, 0.0f, 0.0f, null);

        if (carIcon == null) {
            routeRepository.drawCarNumber(animationController, canvas, x, y);
        } else {
            canvas.drawBitmap(carIcon, (float) (x - (carIcon.getWidth() / 2)), (float) (y - (carIcon.getHeight() / 2)), null);
        }
        return BitmapDescriptorFactory.fromBitmap(combinedIcon);
    }

    /**
     * Передает параметры точки вспомогательному классу вместе с пулом потоков и handler.
     */
    public final void resolveAddress(Handler handler, int what, int arg1, int arg2, double latitude, double longitude) {
        new ReverseGeocoder().resolveAddressAsync(this, this.executor, handler, what, arg1, arg2, latitude, longitude, null);
    }

    /**
     * Слушатель переключения типа карты.
     */
    public class MapTypeCheckListener implements CompoundButton.OnCheckedChangeListener {
        public MapTypeCheckListener() {}

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean arg1) {
            // Reacts only to user presses; the setChecked call on the other toggle does not pass
            // this check, since that toggle is not pressed.
            if (compoundButton.isPressed()) {
                int checkedId = compoundButton.getId();
                ToggleButton other;
                View dialogRootView = compoundButton.getRootView();

                // The two toggles act as a pair: pressing either checks it, unchecks the other,
                // stores mapMode (0 for standard, 1 for the other toggle), saves the config and
                // applies it to the map.
                if (checkedId == R.id.mapSettings_standard) {
                    other = (ToggleButton) dialogRootView.findViewById(R.id.mapSettings_satellite);
                    dataLoader.mapMode = 0;
                } else {
                    other = (ToggleButton) dialogRootView.findViewById(R.id.mapSettings_standard);
                    dataLoader.mapMode = 1;
                }
                compoundButton.setChecked(true);
                other.setChecked(false);
                routeRepository.saveViewMode(RouteAnimationMap_Activity.this, "routeAnimation_map_cfg", dataLoader);
                routeRepository.setMapType(googleMap, dataLoader.mapMode);

            }
        }
    }

    /**
     * Слушатель кнопок ручной прокрутки шкалы времени.
     */
    public class SeekStepClickListener implements View.OnClickListener {
        public SeekStepClickListener() {}

        @Override
        public void onClick(View v) {
            // Steps one event left or right, ignores steps below 0 or past the seek bar maximum,
            // and then moves the chart cursor to the new index.
            int pos;
            if (v.getId() == R.id.routeAnimation_seek_left) {
                pos = seekBar.getProgress() - 1;
                if (pos < 0) {
                    return;
                }
                seekBar.setProgress(pos);
            } else {
                pos = seekBar.getProgress() + 1;
                if (pos > seekBar.getMax()) {
                    return;
                }
                seekBar.setProgress(pos);
            }
            updateChartCursor(pos);
        }
    }

    /**
     * Same object as animationSettings, assigned together in onCreate; the options listener reads
     * and writes the flags through this name.
     */
    public RouteEventFlags chartTransformer;
    public int selectedButtonId;

    // UI elements
    //---------------------------------------------------------------------------------------------------
    // Handles reverse-geocoding results; arg1 selects the target view
    //
    public class MainLooperHandler extends android.os.Handler {

        public MainLooperHandler(Looper looper) {
            super(looper);
        }

        // Handle received message
        @Override
        public void handleMessage(Message message) {
            // Results that arrive after finish() are dropped.
            if(isActivityInvalid()) { return; }
            String geoCode = "";
            // Only code 1 carries an address, under the bundle key revgeo; any other code leaves
            // an empty string.
            switch(message.what){
                case 1:
                    geoCode = message.getData().getString("revgeo");
            }
            View view;
            // arg1 picks the target: 0 the value row address, 1 the summary start address, 2 the
            // summary stop address, 3 the pin marker passed in obj, 4 a refresh of the summary
            // list.
            switch(message.arg1){
                case 0:
                    // Undoes what showEvent set up: hides the progress bar and shows the address.
                    progressBar.setVisibility(View.GONE);
                    addressText.setVisibility(View.VISIBLE);
                    view = addressText;
                    ((TextView)view).setText(geoCode);
                    break;
                case 1:
                    view = findViewById(R.id.summary_startAddress);
                    // The summary views may be absent from the current layout, in which case the
                    // result is dropped.
                    if(view == null) return;
                    ((TextView)view).setText(geoCode);
                    break;
                case 2:
                    view = findViewById(R.id.routeAnimation_summary_stop_geo);
                    if(view == null) return;
                    ((TextView) view).setText(geoCode);
                    break;
                case 3:
                    // Address for a pin marker: refresh its info window
                    RouteAnimation.PinEventMarker eventMarker =
                            (RouteAnimation.PinEventMarker)message.obj;
                    if(eventMarker != null) {
                        eventMarker.geoData = geoCode;
                        if(eventMarker.marker != null) eventMarker.marker.showInfoWindow();
                    }
                    break;
                case 4:
                    // Refresh the summary list while the summary tab is selected
                    if(mapController != null)
                        if(selectedTabId == R.id.routeAnimation_summaryBtn)
                            mapController.notifyDataSetChanged();
                    break;
            }
        }
    }

    //---------------------------------------------------------------------------------------------------
    public class NoOpAdapterListener implements RouteSummaryAdapter.AnimationCallback {
        public NoOpAdapterListener() {}
    }

    /**
     * Applies a settings row toggle: updates the adapter item, the shared flags and the stored
     * preferences, then either pin visibility or the route line.
     */
    public class RouteOptionCheckListener implements CompoundButton.OnCheckedChangeListener {
        public RouteOptionCheckListener() {}

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

            // Ignores changes not caused by a user press, such as programmatic setChecked calls.
            if (!compoundButton.isPressed()) return;

            boolean needRedraw = false;
            boolean needDisplayPins = false;
            TextView textView = (TextView) ((View) compoundButton.getParent()).findViewById((R.id.item_txt));
            // The checkbox tag must be an Integer row index; the matching adapter item is updated
            // only when the index is in range.
            int tag = (int) compoundButton.getTag();
            RouteAnimationSettings.SettingsAdapter adapter =
                    (RouteAnimationSettings.SettingsAdapter) optionsList.getAdapter();

            if (adapter.items != null && tag < adapter.items.size()) {
                adapter.items.get(tag).checked = isChecked;
            }

            // The option is found by comparing the row label with string resources, so each of the
            // eight labels must stay distinct.
            if (textView.getText().equals(getText(R.string.wholeRoute))) {

                // Whole route and track exclude each other
                chartTransformer.allRouteEnabled = isChecked;
                chartTransformer.tailsEnabled = !isChecked;
                // setItemChecked finds the other row by its string resource, and the list is
                // redrawn so the flip shows.
                adapter.setItemChecked(R.string.showTrack,
                        !isChecked);
                adapter.notifyDataSetChanged();
                needRedraw = true;
            } else if (textView.getText().equals(getText(R.string.showTrack))) {
                chartTransformer.tailsEnabled = isChecked;
                // When ON - switch OFF whole route button
                chartTransformer.allRouteEnabled = !isChecked;
                adapter
                        .setItemChecked(R.string.wholeRoute,
                                !isChecked);
                adapter.notifyDataSetChanged();
                needRedraw = true;
            } else if (textView.getText().equals(getText(R.string.parkings))) {
                chartTransformer.parkingsEnabled = isChecked;
                needDisplayPins = true;
            } else if (textView.getText().equals(getText(R.string.stops))) {
                chartTransformer.stopsEnabled = isChecked;
                needDisplayPins = true;
            } else if (textView.getText().equals(getText(R.string.refuelings))) {
                chartTransformer.fuelRefuelingEnabled = isChecked;
                needDisplayPins = true;
            } else if (textView.getText().equals(getText(R.string.losses))) {
                chartTransformer.fuelLossesEnabled = isChecked;
                needDisplayPins = true;
            } else if (textView.getText().equals(getText(R.string.adBlueRefuelings))) {
                chartTransformer.refuelingAdBlueEnabled = isChecked;
                needDisplayPins = true;
            } else if (textView.getText().equals(getText(R.string.adBlueLosses))) {
                chartTransformer.lossesAdBlueEnabled = isChecked;
                needDisplayPins = true;
            }

            // All eight flags are written together with commit, which saves synchronously; the
            // keys match those read in onCreate.
            if (chartTransformer != null) {
                SharedPreferences.Editor editor =
                        getSharedPreferences("routeAnimation_options", MODE_PRIVATE).edit();
                editor.putBoolean("allRouteEnabled", chartTransformer.allRouteEnabled);
                editor.putBoolean("tailsEnabled", chartTransformer.tailsEnabled);
                editor.putBoolean("stopsEnabled", chartTransformer.stopsEnabled);
                editor.putBoolean("parkingsEnabled", chartTransformer.parkingsEnabled);
                editor.putBoolean("fuelRefuelingEnabled", chartTransformer.fuelRefuelingEnabled);
                editor.putBoolean("fuelLossesEnabled", chartTransformer.fuelLossesEnabled);
                editor.putBoolean("refuelingAdBlueEnabled", chartTransformer.refuelingAdBlueEnabled);
                editor.putBoolean("lossesAdBlueEnabled", chartTransformer.lossesAdBlueEnabled);
                editor.commit();
            }

            if (needDisplayPins) {
                // Pin types 1 to 6 map to stops, parkings, fuel losses, fuel refuelings, AdBlue
                // losses and AdBlue refuelings; other types keep their current visibility.
                for (RouteAnimation.PinEventMarker ev : pinEventMarkers) {
                    final Marker marker = ev.marker;
                    if (marker == null) continue;
                    boolean visible;
                    switch (ev.type) {
                        case 1:
                            // Stops
                            visible = chartTransformer.stopsEnabled;
                            break;
                        case 2:
                            // Parkings
                            visible = chartTransformer.parkingsEnabled;
                            break;
                        case 3:
                            // Losses
                            visible = chartTransformer.fuelLossesEnabled;
                            break;
                        case 4:
                            // Refuelings
                            visible = chartTransformer.fuelRefuelingEnabled;
                            break;
                        case 5:
                            // Losses AdBlue
                            visible = chartTransformer.lossesAdBlueEnabled;
                            break;
                        case 6:
                            // Refuelings AdBlue
                            visible = chartTransformer.refuelingAdBlueEnabled;
                            break;
                        default:
                            continue;
                    }
                    marker.setVisible(visible);
                }
            } else {
                // The whole-route and track toggles redraw the line at the current seek position;
                // pin toggles do not redraw it.
                if (needRedraw) {
                    drawRoutePolyline(seekBar.getProgress());
                }
            }
        }
    }
}
