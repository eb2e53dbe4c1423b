package com.renrovel.mobile_terminal_4.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.renrovel.mobile_terminal_4.model.reports.routeAnimation.RouteAnimation$Event;
import com.renrovel.mobile_terminal_4.model.reports.routeAnimation.RouteAnimation$PinEventMarker;
import com.uxcam.UXCam;

import app.ui.CameraMoveCallback;
import androidx.core.content.ContextCompat;
import app.ui.DrawableNames;
import app.ui.ExpandTask;
import app.ui.IndexedClickListener;
import app.ui.Logger2;
import app.ui.MapLongClickListener;
import app.ui.MapReadyHandler;
import app.ui.MapSettings;
import app.ui.MapStateListener;
import app.ui.MarkerIconRegistry;
import app.ui.RepeatTouchListener;
import app.ui.RouteAnimationCache;
import app.ui.RouteEventFlags;
import app.ui.RouteMapLayoutListener;
import app.ui.RouteOptionsAdapter;
import app.ui.RouteSeekListener;
import app.ui.SeekCallback;
import app.ui.SettingsHolder;
import app.ui.TabSelectCallback;
import app.ui.TabTouchListener;
import app.ui.MessageBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.renrovel.seris_smart_gps.R;

/**
 * Map screen that replays a car's recorded route: reads the period and summary strings from the
 * launching Intent, builds the toolbar, marker icons, info cells, tabs and options list, then
 * waits for the map asynchronously.
 */
public class RouteAnimationMap_Activity extends BaseClass_Activity implements GoogleMap.OnMarkerClickListener,
        GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraIdleListener,
        MapStateListener {

    /**
     * Static, so these are filled by whoever starts this activity and read here; onCreate never
     * assigns them and only reads routeEvents.
     */
    public static List<RouteAnimation$PinEventMarker> pinEventMarkers;
    public static RouteAnimationCache animationHelper;
    public static List<RouteAnimation$Event> routeEvents;

    // Ключи extras со сводкой маршрута
    public static final String SUM_T1_KEY = "SUM_T".concat("1");
    public static final String SUM_T2_KEY = "SUM_T".concat("2");
    public static final String SUM_T3_KEY = "SUM_T".concat("3");
    public static final String SUM_T4_KEY = "SUM_T".concat("4");
    public static final String sumTKey5 = "SUM_T".concat("5");
    public static final String SUM_T6_KEY = "SUM_T".concat("6");

    /**
     * Never assigned in onCreate, so on a fresh instance it is 0 and the switch below falls to the
     * default car tab.
     */
    public int selectedTabId;
    public TextView carCellSpeed;
    public String sumT3Extra;
    public TextView chartCellSats;
    public TextView carCellTemp5;
    public TextView chartCellVoltage;
    public TextView altitudeLabel;
    public int currentIndex;
    public TextView carCellKmCounter;
    public String sumT4Extra;
    public TextView chartCellTemp4;
    public TextView carCellTemp4;
    public TextView chartCellEngTemp;
    public TextView carCellTemp2;
    public int chartPeriod;
    public TextView carCellVoltage;
    public String chartPeriodUnit;
    public TextView chartCellTemp2;
    public long timeToMillis;
    public TextView carCellEventTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_animation_map);  
        routeRepository.lockPortraitOrientation(this);
        
        // UXCam session recording is started before any view is bound.
        UXCam.startWithKey("YOUR_UXCAM_APP_KEY");


        Intent intent = getIntent();
        String carTitle=intent.getStringExtra("CAR_NAME");

        String carID=getIntent().getStringExtra("CAR_SN");

        // Map_Activity.carList is a static list owned by the map screen, so the lookup depends on
        // that screen having filled it first.
        animationController=routeRepository.findCarById(carID,Map_Activity.carList);

        // TIME_FROM goes into durationMillis and TIME_TO into timeToMillis; both default to 0 when
        // the extra is absent, and the subtitle then formats that epoch value.
        durationMillis=intent.getLongExtra("TIME_FROM",0);
        timeToMillis=intent.getLongExtra("TIME_TO",0);
        // Each summary extra falls back to an empty string, so later text code never sees null for
        // these six fields.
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

                // The warning toast shows only when GPS is used and the CAN source was not
                // selected, for example false plus true.
                boolean selectedGPS_or_CAN = intent.getBooleanExtra("SELECTED_GPS_OR_CAN",false);
                boolean useGPS = intent.getBooleanExtra("USE_GPS",false);
                if((!selectedGPS_or_CAN) && useGPS){
                    MessageBar.makeSnackbar(findViewById(R.id.mainView), getString(R.string.carDontHaveCANUseGPS),3500).show();
                }
                // Builds a title such as "Route animation (GPS)" from the resource strings; the
                // toast above does not change the suffix.
                title += " (";
                title += useGPS?getString(R.string.gps):getString(R.string.can);
                title +=")";

        toolbarTitle.setText(title);

        AppCompatTextView br = toolbar.findViewById(R.id.toolbar_customSubtitle);
        // The subtitle is set only when CAR_NAME is present; otherwise it keeps its layout text.
        // Example: "Car\n01-02-2024 10:00 — 01-02-2024 12:00".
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
        // IndexedClickListener dispatches on its index; 0 is the back button and 1 to 4 are the
        // map FABs below.
        button.setOnClickListener(new IndexedClickListener(this,0));


        dataLoader=new MapSettings();
        
        // animationSettings is a freshly created object, so the null check below always passes.
        animationSettings=new RouteEventFlags();
        routeRepository.loadViewMode(this,
                "routeAnimation_map_cfg",dataLoader);

        if(animationSettings!=null){
            SharedPreferences prefs=getSharedPreferences("routeAnimation_options", Context.MODE_PRIVATE);

            // Defaults apply on first run: whole route, stops, parkings and all fuel and AdBlue
            // events are shown, and tails are off.
            animationSettings.allRouteEnabled=prefs.getBoolean("allRouteEnabled",true);
            animationSettings.tailsEnabled=prefs.getBoolean("tailsEnabled",false);
            animationSettings.stopsEnabled=prefs.getBoolean("stopsEnabled",true);
            animationSettings.parkingsEnabled=prefs.getBoolean("parkingsEnabled",true);
            animationSettings.fuelRefuelingEnabled=prefs.getBoolean("fuelRefuelingEnabled",true);
            animationSettings.fuelLossesEnabled=prefs.getBoolean("fuelLossesEnabled",true);
            animationSettings.refuelingAdBlueEnabled=prefs.getBoolean("refuelingAdBlueEnabled",true);
            animationSettings.lossesAdBlueEnabled=prefs.getBoolean("lossesAdBlueEnabled",true);

            // The stored tailsEnabled is overridden: tails are on exactly when the whole route is
            // hidden, so the two options always stay opposites at start.
            animationSettings.tailsEnabled=!animationSettings.allRouteEnabled?true:false;
        }


        routeRepository.loadMapSettings(this, SettingsHolder.settings);

        panelLayout = findViewById(R.id.bottomSwipePanel);
        ViewGroup.LayoutParams lps = panelLayout.getLayoutParams();
        // The bottom panel starts collapsed at height 0, and panelHeight tracks the same value;
        // RouteMapLayoutListener and ExpandTask resize it later.
        lps.height=0;
        panelLayout.setLayoutParams(lps);

     panelHeight.set(0);
       routeColor= ContextCompat.getColor(this, R.color.routeAnimation_route_track_color);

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

        // The icon cache is rebuilt on every create, and each registerIcon call stores a bitmap
        // under its DrawableNames key.
        iconCache = new HashMap<>();
        routeRepository.registerIconsPlaceholder(RouteAnimationMap_Activity.this);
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
        // The AdBlue loss icon is decoded straight into the cache instead of going through
        // MarkerIconRegistry.
        iconCache.put(DrawableNames.adBlueLossIndicator, BitmapFactory.decodeResource(getResources(), R.drawable.wskaznik_ubytek_adblue));



        FloatingActionButton fab = findViewById(R.id.mapShowSettings);
        fab.setOnClickListener(new IndexedClickListener(this,1));
       fab = findViewById(R.id.mapShowAllRoute);
        fab.setOnClickListener(new IndexedClickListener(this,2));
        fab = findViewById(R.id.mapZoomIn);
        fab.setOnClickListener(new IndexedClickListener(this,3));
        fab = findViewById(R.id.mapZoomOut);
        fab.setOnClickListener(new IndexedClickListener(this,4));

        // One touch listener and one long-click listener are shared by all four tab buttons, which
        // tell them apart by view id.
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


        // An unknown or zero selectedTabId falls back to the car tab, so exactly one tab is always
        // selected.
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

        // The map callbacks depend on the fragment; without it the screen still builds but no map
        // is drawn and only an error is logged.
        if (mapFragment != null) {
            // Set before getMapAsync so the ready handler can already use it.
            cameraCallback=new CameraMoveCallback(this);
            mapFragment.getMapAsync(new MapReadyHandler(this));
        } else {
            Logger2.error("(initGoogleMaps) map fragment = null",null);
        }

        seekBar.setProgress(0);
        // -1 marks that no chart period has been chosen yet.
        chartPeriod=-1;
        // Seeking needs at least two events: with N events the bar runs from 0 to N-1, e.g. 50
        // events give 0 to 49. Fewer events or null leave a max of 1 and no seek listener.
        if(routeEvents!=null && routeEvents.size()>=2){
            seekBar.setMax(routeEvents.size()-1);
            seekBar.setOnSeekBarChangeListener(new RouteSeekListener(this));
        }else{
            seekBar.setMax(1);
        }

	    panelLayout.addOnLayoutChangeListener(new RouteMapLayoutListener(this));

        ArrayList<RouteOptionsAdapter.RouteOption> data=new ArrayList<>();
        // The row order here must match the option indexes RouteOptionCheckListener expects: whole
        // route, track, parkings, stops, refuelings, losses, AdBlue refuelings, AdBlue losses.
        data.add(new RouteOptionsAdapter.RouteOption(this,animationSettings.allRouteEnabled,0, R.string.wholeRoute));
        data.add(new RouteOptionsAdapter.RouteOption(this,animationSettings.tailsEnabled,0, R.string.showTrack));
        data.add(new RouteOptionsAdapter.RouteOption(this,animationSettings.parkingsEnabled,R.drawable.wskaznik_postoj, R.string.parkings));
        data.add(new RouteOptionsAdapter.RouteOption(this,animationSettings.stopsEnabled,R.drawable.wskaznik_zatrzymanie, R.string.stops));
        data.add(new RouteOptionsAdapter.RouteOption(this,animationSettings.fuelRefuelingEnabled,R.drawable.wskaznik_tankowanie, R.string.refuelings));
        data.add(new RouteOptionsAdapter.RouteOption(this,animationSettings.fuelLossesEnabled,R.drawable.wskaznik_ubytek, R.string.losses));
        data.add(new RouteOptionsAdapter.RouteOption(this,animationSettings.refuelingAdBlueEnabled,R.drawable.wskaznik_tankowanie_adblue, R.string.adBlueRefuelings));
        data.add(new RouteOptionsAdapter.RouteOption(this,animationSettings.lossesAdBlueEnabled,R.drawable.wskaznik_ubytek_adblue, R.string.adBlueLosses));


        RouteOptionsAdapter ddd=new RouteOptionsAdapter(this);
        RouteOptionsAdapter.OptionsDataSource dsrc=ddd.new OptionsDataSource(data,new RouteOptionCheckListener());

        optionsList = findViewById(R.id.routeAnimation_settings_lv);
        optionsList.setAdapter (dsrc);
        optionsList.setTextFilterEnabled( false );

        ImageButton ib = findViewById(R.id.routeAnimation_seek_left);
        // Both arrow buttons share one repeater; holding a button repeats the step using the 400
        // and 500 timings passed here.
        RepeatTouchListener rtl=new RepeatTouchListener(this,400,500,new SeekStepClickListener(),new SeekCallback(this));
        ib.setOnTouchListener(rtl);
        ib = findViewById(R.id.routeAnimation_seek_right);
        ib.setOnTouchListener(rtl);

// Posted to the UI queue so it runs after onCreate returns, once the panel can be measured.
runOnUiThread(new ExpandTask(this, 0));

        // Selects speed as the initial chart cell, as if the user had tapped it.
        chart_cell_onClick(findViewById(R.id.routeAnimation_chart_speed));

    }

}
