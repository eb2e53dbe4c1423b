/*
 * Lets the user pick a vehicle, a time interval, a GPS or CAN data source and, for report type 3,
 * daily route settings, and then starts the chosen report. onCreate restores the saved choices
 * from shared preferences, clamps them to the license window and to the string-array bounds, and
 * wires the spinners and checkboxes; their listeners write changes back to preferences.
 * generateReport dispatches on reportType. Types 0 and 1 go to loader classes. Types 2 and 3 run
 * AsyncTasks that fetch JSON, publish the parsed rows through a static list on the report
 * activity, and return a ServerApi.ApiResult. handleReportResult turns that result into an error
 * dialog or starts the report screen. Busy-indicator broadcasts bracket the tasks, and a local
 * broadcast can close the screen.
 */
package com.renrovel.mobile_terminal_4.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.model.LatLng;
import com.renrovel.mobile_terminal_4.helpers.ServerApi;
import com.renrovel.mobile_terminal_4.helpers.AppUtils;
import com.renrovel.mobile_terminal_4.helpers.CarMarker_helper;
import com.renrovel.mobile_terminal_4.widgets.WidgetExploitationProvider;
import com.renrovel.mobile_terminal_4.widgets.WidgetRouteAnimation;
import com.uxcam.UXCam;

import app.ui.AccountSettings;
import app.ui.ActionRunner;
import app.ui.ReportsIntervalsClickListener;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.ui.BusyMessageReceiver;
import app.ui.ReportItem;
import app.ui.DailyReportSettings;
import app.ui.MessageDialog;
import app.ui.IntervalState;
import app.ui.Logger2;
import app.ui.PrefsProvider;
import app.ui.ReportLauncher;
import app.ui.ReportsIntervalSelectListener;
import app.ui.ReportsIntervalsSpinnerListener;
import app.ui.RouteAnimationHelper;
import app.ui.RouteAnimationLoader;
import app.ui.RouteData2;
import app.ui.RouteReport;
import app.ui.RouteStartEndRange;
import app.ui.Session;
import app.ui.Thermometer;
import app.ui.TimeRangeCallback;
import valvirel.Vehicle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.renrovel.seris_smart_gps.R;

/**
 * Serves as the change listener for both data-range switches, fastRouteSwitch and
 * fullAnalyzeSwitch, which are registered in onCreate.
 */
public class ReportsIntervals_Activity extends BaseClass_Activity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Fallback for the BUNDLE_MSG__MESSAGE intent extra, so a launch without it runs the
     * report-type 0 branch of generateReport.
     */
    public static final int DEFAULT_CODE = 0x00;

    /**
     * Both helpers are taken from static holders and shared with the AsyncTasks, which reach them
     * through the activity reference.
     */
    public final ServerApi api = ServerApi.ServerApiHolder.INSTANCE;
    public final AppUtils appUtils = AppUtils.InstanceHolder.instance;
    /**
     * Bound to this activity; it computes the chosen time range and reads string-array items by
     * index for the spinner checks.
     */
    public final RouteAnimationHelper routeAnimationHelper = new RouteAnimationHelper(this);

    /**
     * Created fresh in onCreate and read by every listener and task; its dailyReportSettings field
     * is assigned only when reportType is 3, and it is read only on the type-3 paths.
     */
    public IntervalState intervalState;
    /**
     * Stays null when no CAR_SN extra arrives or the id is not in Map_Activity.vehicleList; later
     * steps null-check it or look the car up again by carSn.
     */
    public Vehicle selectedVehicle;
    public String carSn;
    public String carName;
    /**
     * Epoch milliseconds, set by the interval button or by a widget launch; the tasks divide them
     * by 1000 before sending them to the server.
     */
    public long timeFrom;
    public long timeTo;
    /**
     * 0 route animation, 1 ReportLauncher, 2 DailyReportTask, 3 RoutesReportTask; generateReport
     * does nothing for any other value.
     */
    public int reportType = DEFAULT_CODE;

    public boolean initialized = true;
    public boolean active = true;

    /**
     * Built in onCreate, registered in onResume and unregistered in onPause, so busy-off
     * broadcasts are handled only while the screen is in the foreground.
     */
    public BusyMessageReceiver busyReceiver;
    /**
     * Set after finishReceiver is registered; onDestroy unregisters only when it is true.
     */
    public boolean receiverRegistered;

    // Интерфейс
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Whichever switch fires and whatever its new state, the handler forces full analyze on
        // and fast route off, both in the state and on screen. It saves nothing to preferences.
        // The setChecked calls re-enter this handler only for a switch that actually changes, and
        // on re-entry both values already match, so the recursion stops after one level.
        intervalState.fullAnalyzeEnabled = true;
        intervalState.fastRouteEnabled = false;
        SwitchCompat intervalCB = findViewById(R.id.fullAnalyzeSwitch);
        SwitchCompat routeCB = findViewById(R.id.fastRouteSwitch);
        intervalCB.setChecked(true);
        routeCB.setChecked(false);
    }

    /**
     * Static so listener classes can call it with the activity; it animates the stops-value layout
     * open with expandView or closed with collapseView.
     */
    public static void updateStopsLayout(ReportsIntervals_Activity activity, boolean show) {
        final View v = activity.findViewById(R.id.reportsSettingsStopsValueLayout);
        if (show) {
            activity.expandView(v);
        } else {
            activity.collapseView(v);
        }
    }

    /**
     * Shows or hides the stops checkbox row. With slow set it animates over 250 ms; without it the
     * visibility changes at once, which onCreate uses for the initial state.
     */
    public final void updateStopsRow(boolean show, boolean slow) {
        final View v = findViewById(R.id.reportsSettingsStopsCB);
        if (show) {
            if (slow) {
                expandView(v);
            } else {
                v.setVisibility(View.VISIBLE);
            }
        } else {
            if (slow) {
                collapseView(v);
            } else {
                v.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the screen from the intent extras and saved preferences. Each saved value is
     * range-checked before use, and any reset is written back so the next launch starts from a
     * valid state.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_route_animation_intervals);
        // Keeps the screen in portrait, so the activity is not recreated by rotation while the
        // spinners and checkboxes are being restored.
        appUtils.lockPortraitOrientation(this);
        UXCam.startWithKey("YOUR_UXCAM_APP_KEY");
        // CAR_SN and CAR_NAME may be absent; carName then stays null and the toolbar subtitle and
        // selected-car label keep their layout text.
        carSn = getIntent().getStringExtra("CAR_SN");
        carName = getIntent().getStringExtra("CAR_NAME");
        reportType = getIntent().getIntExtra("BUNDLE_MSG__MESSAGE", DEFAULT_CODE);
        // The lookup runs only for a non-empty serial and uses the vehicle list held statically by
        // Map_Activity.
        if (carSn != null && !carSn.isEmpty()) {
            selectedVehicle = appUtils.findCarById(carSn, Map_Activity.vehicleList);
        }

        // Clears the static route events held by the route animation screen before a new report is
        // requested.
        RouteAnimationMap_Activity.routeEvents = null;

        Toolbar toolbar = findViewById(R.id.routeAnimation_toolbar);
        setSupportActionBar(toolbar);
        // The built-in title is blanked because the toolbar's own toolbar_customTitle view shows
        // the title.
        getSupportActionBar().setTitle("");

        AppCompatTextView screenTitle = toolbar.findViewById(R.id.toolbar_customTitle);
        screenTitle.setText(getString(R.string.specifyTheTimeInterval));
        if (carName != null) {
            AppCompatTextView carTextView = toolbar.findViewById(R.id.toolbar_customSubtitle);
            carTextView.setText(carName);
            TextView selectedCarTextView = findViewById(R.id.driver_selected);
            selectedCarTextView.setText(carName);
        }

        Button button = toolbar.findViewById(R.id.toolbar_button);
        button.setText(getString(R.string.back));
        // The same listener class is used with 0 for this back button, 1 for vehicle selection and
        // 2 for the two date buttons.
        button.setOnClickListener(new ReportsIntervalsClickListener(this, 0));

        intervalState = new IntervalState();
        SharedPreferences sharedPreferences = PrefsProvider.get(this);
        // The key fullAnaliseEnabled differs in spelling from the field name; saveRouteOptions
        // writes the same key, so the two must change together.
        intervalState.fastRouteEnabled = sharedPreferences.getBoolean("fastRouteEnabled", false);
        intervalState.fullAnalyzeEnabled = sharedPreferences.getBoolean("fullAnaliseEnabled", false);
        intervalState.GPSorCAN = sharedPreferences.getBoolean("canOrGPS", false);

        findViewById(R.id.dataRangeSwitches).setVisibility(View.VISIBLE);

        SwitchCompat fastRoute = findViewById(R.id.fastRouteSwitch);
        SwitchCompat fullAnalyze = findViewById(R.id.fullAnalyzeSwitch);

        // The listeners are attached before the restored values are applied below. Any setChecked
        // that changes a switch from its layout default therefore runs onCheckedChanged.
        fastRoute.setOnCheckedChangeListener(this);
        fullAnalyze.setOnCheckedChangeListener(this);

        // && binds tighter than ||, so this matches both-off or both-on. Both off becomes fast
        // route on and full analyze off. Both on is left as both on, and only the preferences are
        // rewritten.
        if (!intervalState.fastRouteEnabled && !intervalState.fullAnalyzeEnabled || intervalState.fastRouteEnabled && intervalState.fullAnalyzeEnabled) {
            intervalState.fastRouteEnabled = true;
            saveRouteOptions(intervalState);
        }

        fastRoute.setChecked(intervalState.fastRouteEnabled);
        fullAnalyze.setChecked(intervalState.fullAnalyzeEnabled);

        AppCompatSpinner carsSpinner = findViewById(R.id.routeAnimation_GPSCAN_spinner);
        carsSpinner.setOnItemSelectedListener(new ReportsIntervalSelectListener(this));
        // The adapter shows the can_GPS array; the spinner's position is what maps to GPSorCAN.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, R.layout.item_spinner_textview, getResources().getStringArray(R.array.can_GPS));
        carsSpinner.setAdapter(arrayAdapter);
        arrayAdapter.setDropDownViewResource(R.layout.item_spinner);

        // Index 1 stands for GPSorCAN true and index 0 for false, matching the boolean saved under
        // canOrGPS.
        carsSpinner.setSelection(intervalState.GPSorCAN ? 1 : 0);

        // Only report type 3 shows the routes-report settings and loads DailyReportSettings.
        // Missing keys default to index 0, stops off, stops value 0 and skip-days off.
        if (reportType == 3) {
            findViewById(R.id.routesReport_settings_layout).setVisibility(View.VISIBLE);
            DailyReportSettings settings = new DailyReportSettings();
            intervalState.dailyReportSettings = settings;
            SharedPreferences reportPreferences = PrefsProvider.get(this);
            settings.routeStartSelected = reportPreferences.getInt("routeStartSelected", 0);
            settings.routeEndSelected = reportPreferences.getInt("routeEndSelected", 0);
            settings.stopsSelected = reportPreferences.getBoolean("stopsSelected", false);
            settings.stopsValue = reportPreferences.getInt("stopsValue", 0);
            settings.skipDaysWithoutDriveSelected = reportPreferences.getBoolean("skipDaysWithoutDriveSelected", false);
        }

        if (intervalState != null) {
            // intervalState was assigned just above, so this check and the next one always pass.
            intervalState.timeRangesSelected = PrefsProvider.get(this).getInt("timeRangesSelected", 0);
        }

        if (intervalState != null) {
            SharedPreferences timePreferences = PrefsProvider.get(this);
            // Missing keys read as 0. The pair is then clamped into the license window from
            // Session.accountSettings. For example, begin 0, end 0 and validReportFrom 1000 gives
            // begin 1000; since 1000 > 0, begin is pulled back to 0.
            intervalState.beginTime = timePreferences.getLong("beginTime", 0L);
            intervalState.endTime = timePreferences.getLong("endTime", 0L);
            if (intervalState.beginTime < Session.accountSettings.accountLicenseInfo.validReportFrom) {
                intervalState.beginTime = Session.accountSettings.accountLicenseInfo.validReportFrom;
            }
            if (intervalState.endTime > Session.accountSettings.accountLicenseInfo.validReportTo) {
                intervalState.endTime = Session.accountSettings.accountLicenseInfo.validReportTo;
            }
            if (intervalState.beginTime > intervalState.endTime) {
                intervalState.beginTime = intervalState.endTime;
            }
        }

        AppCompatSpinner timeSpinner = findViewById(R.id.datetime_spinner);
        // ReportsIntervalsSpinnerListener receives time-range changes from this spinner.
        timeSpinner.setOnItemSelectedListener(new ReportsIntervalsSpinnerListener(this));

        arrayAdapter = new ArrayAdapter<>(this, R.layout.item_spinner_textview, getResources().getStringArray(R.array.routeAnimation_time_ranges));
        timeSpinner.setAdapter(arrayAdapter);
        arrayAdapter.setDropDownViewResource(R.layout.item_spinner);

        // A stored index greater than the array length resets to 0 and the reset is saved; any
        // other index is passed to setSelection as is.
        if (intervalState.timeRangesSelected > getResources().getStringArray(R.array.routeAnimation_time_ranges).length) {
            timeSpinner.setSelection(0);
            intervalState.timeRangesSelected = 0;
            saveRouteOptions(intervalState);
        } else {
            timeSpinner.setSelection(intervalState.timeRangesSelected);
        }

        View calendarLayout = findViewById(R.id.intervals_dates);
        // The custom-range entry is found by comparing the array text with the customRange string,
        // so the array item and the string resource must hold the same text.
        if (routeAnimationHelper.getStringArrayItem(R.array.routeAnimation_time_ranges, intervalState.timeRangesSelected).equals(getString(R.string.customRange))) {
            calendarLayout.setVisibility(View.VISIBLE);
        } else {
            calendarLayout.setVisibility(View.GONE);
        }

        // Route start and end spinners for report type 3. Each stored index is checked with >=
        // against its array length and reset to 0 when stale; prefsChanged collects those resets
        // so they are saved once.
        if (reportType == 3) {
            AppCompatSpinner reportS1Spinner = findViewById(R.id.reportsSettingsRouteStartSpinner);
            AppCompatSpinner reportS2Spinner = findViewById(R.id.reportsSettingsRouteEndSpinner);
            RouteSpinnerListener reportsListener = new RouteSpinnerListener();
            boolean prefsChanged = false;

            arrayAdapter = new ArrayAdapter<>(this, R.layout.item_spinner_textview, getResources().getStringArray(R.array.reportsSettingsRouteStart));
            reportS1Spinner.setAdapter(arrayAdapter);
            arrayAdapter.setDropDownViewResource(R.layout.item_spinner);
            if (intervalState.dailyReportSettings.routeStartSelected >= getResources().getStringArray(R.array.reportsSettingsRouteStart).length) {
                // The false argument applies the selection without the spinner's selection
                // animation; the listener is attached only after the stored position is set.
                reportS1Spinner.setSelection(0, false);
                intervalState.dailyReportSettings.routeStartSelected = 0;
                prefsChanged = true;
            } else {
                reportS1Spinner.setSelection(intervalState.dailyReportSettings.routeStartSelected, false);
            }
            reportS1Spinner.setOnItemSelectedListener(reportsListener);

            arrayAdapter = new ArrayAdapter<>(this, R.layout.item_spinner_textview, getResources().getStringArray(R.array.reportsSettingsRouteEnd));
            reportS2Spinner.setAdapter(arrayAdapter);
            arrayAdapter.setDropDownViewResource(R.layout.item_spinner);
            if (intervalState.dailyReportSettings.routeEndSelected >= getResources().getStringArray(R.array.reportsSettingsRouteEnd).length) {
                reportS2Spinner.setSelection(0, false);
                intervalState.dailyReportSettings.routeEndSelected = 0;
                prefsChanged = true;
            } else {
                reportS2Spinner.setSelection(intervalState.dailyReportSettings.routeEndSelected, false);
            }
            reportS2Spinner.setOnItemSelectedListener(reportsListener);

            // Accepted stop durations are 1 to 7*24*60 = 10080; RoutesReportTask multiplies the
            // value by 60 for minDuration. Zero, negative or larger values become 10 and are
            // written straight to preferences, because saveDailyReportSettings does not store
            // stopsValue.
            final int DEFAULT_STOP_VALUE = 10;
            DailyReportSettings s = intervalState.dailyReportSettings;
            if (s.stopsValue <= 0 || s.stopsValue > 7 * 24 * 60) {
                s.stopsValue = DEFAULT_STOP_VALUE;
                SharedPreferences.Editor editor = PrefsProvider.get(this).edit();
                editor.putInt("stopsValue", DEFAULT_STOP_VALUE);
                editor.apply();
            }

            if (prefsChanged) {
                saveDailyReportSettings(intervalState.dailyReportSettings);
            }

            TextView time = findViewById(R.id.reportsSettingsStoppsValue);
            time.setText(String.valueOf(intervalState.dailyReportSettings.stopsValue));

            View stopsLayout = findViewById(R.id.reportsSettingsStopsValueLayout);
            // The stops-value layout is visible when the stops checkbox is set or the route end is
            // the stopping entry, the same test that generateReport and RoutesReportTask use.
            boolean t1 = intervalState.dailyReportSettings.stopsSelected
                    || getString(R.string.stopping).equals(getResources().getStringArray(R.array.reportsSettingsRouteEnd)[intervalState.dailyReportSettings.routeEndSelected]);
            stopsLayout.setVisibility(t1 ? View.VISIBLE : View.GONE);
            // The stops checkbox row itself is hidden when the route end is stopping, since the
            // value layout is then shown regardless of the checkbox. It is hidden without
            // animation at startup.
            String routeEnd = getResources().getStringArray(R.array.reportsSettingsRouteEnd)[intervalState.dailyReportSettings.routeEndSelected];
            boolean show = !getString(R.string.stopping).equals(routeEnd);
            updateStopsRow(show, false);

            // One ReportOptionsListener serves both checkboxes and tells them apart by view id. It
            // is attached after setChecked, so restoring the saved state does not write
            // preferences again.
            ReportOptionsListener listener = new ReportOptionsListener();
            CheckBox stopsCB = findViewById(R.id.reportsSettingsStopsCB);
            stopsCB.setChecked(intervalState.dailyReportSettings.stopsSelected);
            stopsCB.setOnCheckedChangeListener(listener);
            CheckBox skippingCB = findViewById(R.id.reportsSettingsSkipsDaysCB);
            skippingCB.setChecked(intervalState.dailyReportSettings.skipDaysWithoutDriveSelected);
            skippingCB.setOnCheckedChangeListener(listener);
        }

        findViewById(R.id.routeAnimation_selectDriverLayout).setOnClickListener(new ReportsIntervalsClickListener(this, 1));
        // The begin and end date buttons share one listener instance.
        ReportsIntervalsClickListener dateClickListener = new ReportsIntervalsClickListener(this, 2);
        findViewById(R.id.routeAnimation_intervals_beginning_b).setOnClickListener(dateClickListener);
        findViewById(R.id.routeAnimation_intervals_end_b).setOnClickListener(dateClickListener);

        // finishReceiver stays registered for the whole life of the activity, from here until
        // onDestroy, so a FINISH_ACTIVITY broadcast can close even a paused screen.
        IntentFilter filter = new IntentFilter();
        filter.addAction("FINISH_ACTIVITY_RECEIVER");
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, filter);
        receiverRegistered = true;
        // Only created here; onResume, which runs after onCreate, registers it.
        busyReceiver = new BusyMessageReceiver(this);

        // A launch from either widget is recognised by comparing Class.toString(), which includes
        // the "class " prefix, with the extra. It uses CAN data and the last 86400000 ms (24 h)
        // ending now. ActionRunner is posted to the main looper, so it runs after onCreate
        // returns.
        String widgetClassName = getIntent().getStringExtra("EXTRA_WIDGET_CLASS");
        if (widgetClassName != null && (WidgetExploitationProvider.class.toString().equals(widgetClassName) || WidgetRouteAnimation.class.toString().equals(widgetClassName))) {
            intervalState.GPSorCAN = false;
            timeTo = System.currentTimeMillis();
            timeFrom = timeTo - 86400000;
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new ActionRunner(this));
        }
    }

    /**
     * Finishes without calling super and plays slide_out_right for both transition directions.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_out_right);
    }

    @Override
    public void onDestroy() {
        // finishReceiver is a final field initialised at construction, so the receiverRegistered
        // flag is what guards the unregister.
        if (finishReceiver != null) {
            if (receiverRegistered)
                LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(busyReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter busyFilter = new IntentFilter();
        busyFilter.addAction("BUSY_OFF_RECEIVER");
        LocalBroadcastManager.getInstance(this).registerReceiver(busyReceiver, busyFilter);
    }

    /**
     * Request code 2 carries the chosen vehicle: CAR_ID and EXTRA_DATA_2 as its display name. The
     * selection changes only when the result is OK, the vehicle list is non-empty, the name is
     * non-null and the id is found; otherwise the previous vehicle stays selected.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String selectedCarId = data.getStringExtra("CAR_ID");
                    String selectedCarName = data.getStringExtra("EXTRA_DATA_2");
                    if (Map_Activity.vehicleList != null && Map_Activity.vehicleList.size() != 0 && selectedCarName != null) {
                        Vehicle resultCar = appUtils.findCarById(selectedCarId, Map_Activity.vehicleList);
                        if (resultCar != null) {
                            selectedVehicle = resultCar;
                            // carSn takes the found vehicle's id rather than the raw extra,
                            // keeping selectedVehicle and carSn consistent for the tasks.
                            carSn = resultCar.id;
                            carName = selectedCarName;
                            TextView carNameLabel = findViewById(R.id.driver_selected);
                            carNameLabel.setText(selectedCarName);
                            Toolbar toolbar = findViewById(R.id.routeAnimation_toolbar);
                            AppCompatTextView driverNameLabel = toolbar.findViewById(R.id.toolbar_customSubtitle);
                            driverNameLabel.setText(selectedCarName);
                        }
                    }
                }
            }
        }
    }

    /**
     * Computes the interval from intervalState with 86400000L * 31 = 2678400000 ms (31 days) and
     * 60*2*1000 = 120000 ms (two minutes). The L suffix keeps the product in long; as int it would
     * exceed 2147483647. A null range ends the click without a report.
     */
    public void routeAnimation_intervals_onClick(View view) {
        RouteAnimationHelper.TimeRange range = routeAnimationHelper.computeTimeRange(intervalState,
                86400000L * 31, 60 * 2 * 1000,
                new TimeRangeCallback(this, 0));
        if (range == null) {
            return;
        }

        timeFrom = range.beginTime;
        timeTo = range.endTime;
        generateReport();
    }

    /**
     * Dispatches on reportType; only types 2 and 3 run the AsyncTasks in this class, and their
     * results come back through handleReportResult.
     */
    public final void generateReport() {
        if (reportType == 0) {
            new RouteAnimationLoader(this, Session.accountSettings, selectedVehicle, carSn, carName, timeFrom, timeTo, intervalState.GPSorCAN, false);
        } else if (reportType == 1) {
            new ReportLauncher(this, Session.accountSettings, selectedVehicle, carSn, carName, timeFrom, timeTo, intervalState.GPSorCAN, false);
        } else if (reportType == 2) {
            DailyReportTask route = new DailyReportTask(this);
            route.execute(Session.accountSettings);
        } else if (reportType == 3) {
            // When stops are part of the request, the typed value is validated before the task
            // starts. Empty text shows a dialog and cancels the report. Other text is parsed with
            // Integer.parseInt, so it must be a decimal int, and the value is saved as the new
            // stopsValue.
            if (intervalState.dailyReportSettings.stopsSelected || getString(R.string.stopping).equals(getResources().getStringArray(R.array.reportsSettingsRouteEnd)[intervalState.dailyReportSettings.routeEndSelected])) {
                TextView v = findViewById(R.id.reportsSettingsStoppsValue);
                String text = v.getText().toString();
                if (text.isEmpty()) {
                    MessageDialog dialog = new MessageDialog();
                    dialog.showSimpleDialogIfActive(this, getString(R.string.incorrectValue), getString(R.string.fillStoppagesValue), getString(R.string.close));
                    return;
                }
                intervalState.dailyReportSettings.stopsValue = Integer.parseInt(text);
                int defValue = intervalState.dailyReportSettings.stopsValue;
                SharedPreferences.Editor editor = PrefsProvider.get(this).edit();
                editor.putInt("stopsValue", defValue);
                editor.apply();
            }
            RoutesReportTask route = new RoutesReportTask(this);
            route.execute(Session.accountSettings);
        }
    }

    /**
     * Writes only the begin and end times, under the same keys onCreate reads; a null state or
     * context writes nothing.
     */
    public void saveTimeRange(Context context, IntervalState intervalState) {
        if (intervalState == null || context == null) return;
        SharedPreferences.Editor editor = PrefsProvider.get(context).edit();
        editor.putLong("beginTime", intervalState.beginTime);
        editor.putLong("endTime", intervalState.endTime);
        editor.apply();
    }

    /**
     * Writes the three data-source flags read back in onCreate, using the fullAnaliseEnabled
     * spelling of the key.
     */
    public final void saveRouteOptions(IntervalState intervalState) {
        if (intervalState == null) return;
        SharedPreferences.Editor editor = PrefsProvider.get(this).edit();
        editor.putBoolean("fastRouteEnabled", intervalState.fastRouteEnabled);
        editor.putBoolean("fullAnaliseEnabled", intervalState.fullAnalyzeEnabled);
        editor.putBoolean("canOrGPS", intervalState.GPSorCAN);
        editor.apply();
    }

    /**
     * Stores only the two spinner indices. The stops and skip-days flags go through
     * putBooleanPref, and stopsValue through direct editor writes.
     */
    public final void saveDailyReportSettings(DailyReportSettings settings) {
        if (settings == null) return;
        SharedPreferences.Editor editor = PrefsProvider.get(this).edit();
        editor.putInt("routeStartSelected", settings.routeStartSelected);
        editor.putInt("routeEndSelected", settings.routeEndSelected);
        editor.apply();
    }

    /**
     * Shared by the route start and end spinners. Any spinner other than the start one is treated
     * as the end spinner, and every selection is saved at once.
     */
    public class RouteSpinnerListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long l) {
            if (parent.getId() == R.id.reportsSettingsRouteStartSpinner) {
                intervalState.dailyReportSettings.routeStartSelected = pos;
            } else {
                intervalState.dailyReportSettings.routeEndSelected = pos;
                // Choosing the stopping end hides the checkbox row and always expands the value
                // layout; any other end shows the row and shows the layout only if the stops
                // checkbox is set. Both change with animation.
                if (parent.getAdapter().getItem(pos).equals(getString(R.string.stopping))) {
                    updateStopsRow(false, true);
                    updateStopsLayout(ReportsIntervals_Activity.this, true);
                } else {
                    updateStopsRow(true, true);
                    updateStopsLayout(ReportsIntervals_Activity.this, intervalState.dailyReportSettings.stopsSelected);
                }
            }
            saveDailyReportSettings(intervalState.dailyReportSettings);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Measures the view to find its natural height, then grows it from 1 px over 250 ms. For
     * example, a 200 px target at interpolated time 0.5 is 100 px. At time 1 the height becomes
     * WRAP_CONTENT so later content changes can resize it.
     */
    public final void expandView(View v) {
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        final int targetHeight = v.getMeasuredHeight();

        // Height 1 is set before VISIBLE so the view does not flash at full height on the first
        // frame; it also overwrites any height left over from collapseView.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);

        Animation animation = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        animation.setDuration(250);
        v.startAnimation(animation);
    }

    /**
     * Shrinks from the last measured height to zero over 250 ms, for example 200 px at time 0.25
     * gives 200 - 50 = 150 px. On the final frame it sets GONE and leaves the small height in
     * place; expandView resets it.
     */
    public final void collapseView(View v) {
        final int initialHeight = v.getMeasuredHeight();

        Animation animation = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        animation.setDuration(250);
        v.startAnimation(animation);
    }

    /**
     * Handles the stops checkbox by id and treats any other button as the skip-days checkbox. Each
     * change updates the state and is persisted immediately through putBooleanPref.
     */
    public class ReportOptionsListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (compoundButton.getId() == R.id.reportsSettingsStopsCB) {
                intervalState.dailyReportSettings.stopsSelected = isChecked;
                appUtils.putBooleanPref(ReportsIntervals_Activity.this, null, "stopsSelected", isChecked);
                // The value layout stays open while the route end is stopping, even when the
                // checkbox is cleared.
                updateStopsLayout(ReportsIntervals_Activity.this, intervalState.dailyReportSettings.stopsSelected
                        || getString(R.string.stopping).equals(getResources().getStringArray(R.array.reportsSettingsRouteEnd)[intervalState.dailyReportSettings.routeEndSelected]));
            } else {
                intervalState.dailyReportSettings.skipDaysWithoutDriveSelected = isChecked;
                appUtils.putBooleanPref(ReportsIntervals_Activity.this, null, "skipDaysWithoutDriveSelected", isChecked);
            }
        }
    }

    // Показывает ошибку загрузки или открывает экран отчёта
    public static void handleReportResult(ReportsIntervals_Activity receiver, ReportsIntervals_Activity activity, ServerApi.ApiResult result, Class<?> reportActivity, Bundle bundle, boolean fromGPS) {
        // code 0 is an internal error shown with the suffix 0; 1 means no activity in the period;
        // -1 is success and opens reportActivity; any other code is shown through previousCode.
        // With a null bundle, the extras are built from receiver's fields; a non-null bundle is
        // sent unchanged.
        switch (result.code) {
            case 0: {
                MessageDialog dialog = new MessageDialog();
                dialog.showSimpleDialogIfActive(activity, activity.getString(R.string.downloadingData), activity.getString(R.string.internalError_colon) + "0", activity.getString(R.string.close));
                break;
            }
            case 1: {
                MessageDialog dialog = new MessageDialog();
                dialog.showSimpleDialogIfActive(activity, activity.getString(R.string.downloadingData), activity.getString(R.string.noActivityInSelectedPeriodOfTime), activity.getString(R.string.close));
                break;
            }
            case -1: {
                // On success the bundle passes the vehicle, the period in milliseconds, the
                // data-source choice and the fromGPS flag taken from the server response.
                Intent intent = new Intent(activity, reportActivity);
                if (bundle == null) {
                    bundle = new Bundle();
                    bundle.putString("CAR_SN", receiver.carSn);
                    bundle.putString("CAR_NAME", receiver.carName);
                    bundle.putLong("TIME_FROM", receiver.timeFrom);
                    bundle.putLong("TIME_TO", receiver.timeTo);
                    bundle.putBoolean("SELECTED_GPS_OR_CAN", receiver.intervalState.GPSorCAN);
                    bundle.putBoolean("USE_GPS", fromGPS);

                    // Each thermometer adds an extra keyed SUM_T plus its number and holding its
                    // name; thermometers with the same number overwrite one another.
                    if (receiver.selectedVehicle != null) {
                        List<Thermometer> t = receiver.selectedVehicle.thermometers;
                        if (t != null) {
                            for (Thermometer uniquek : t) {
                                String currentKey = "SUM_T" + uniquek.number;
                                bundle.putString(currentKey, uniquek.name);
                            }
                        }
                    }

                }
                intent.putExtras(bundle);
                receiver.startActivity(intent);
                receiver.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
            }
            default: {
                // previousCode 403 means no data for the report; any other value, such as 2 after
                // a parse failure or 100, is appended to the connection-error text.
                if (result.previousCode == 403) {
                    MessageDialog dialog = new MessageDialog();
                    dialog.showSimpleDialogIfActive(activity, activity.getString(R.string.downloadingData), activity.getString(R.string.noDataToGenerateReport), activity.getString(R.string.close));
                } else {
                    MessageDialog dialog = new MessageDialog();
                    dialog.showSimpleDialogIfActive(activity, activity.getString(R.string.downloadingData), activity.getString(R.string.connectionError_colon) + result.previousCode, activity.getString(R.string.close));
                }
            }
        }
    }

    /**
     * Finishes the activity only when the MESSAGE extra equals FINISH_ACTIVITY; a missing extra or
     * another message is ignored.
     */
    public final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("MESSAGE");
            if(message == null) return;
            if(message.equals("FINISH_ACTIVITY")) {
                ReportsIntervals_Activity.this.finish();
            }
        }
    };

    /**
     * Loads the daily exploitation report for report type 2. The activity is held through a
     * WeakReference, and each phase re-reads it and skips its work when the activity is gone or
     * finishing. fromGPS is set in doInBackground and read in onPostExecute.
     */
    public static class DailyReportTask extends AsyncTask<AccountSettings, Void, ServerApi.ApiResult> {
        public final WeakReference<ReportsIntervals_Activity> activityRef;
        public boolean fromGPS;

        public DailyReportTask(ReportsIntervals_Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * Turns the busy indicator on with the downloading text; onPostExecute turns it off again.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();

            ReportsIntervals_Activity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                activity.appUtils.sendBusyOn(activity, activity.getString(R.string.downloadingData_dotDotDot));
            }
        }

        /**
         * Builds a GET for the selected vehicle and period and maps the response to a result code
         * for handleReportResult. null means the activity disappeared, and onPostExecute then does
         * nothing.
         */
        @Override
        public ServerApi.ApiResult doInBackground(AccountSettings... accountSettings) {
            ReportsIntervals_Activity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return null;
            }
            AccountSettings settings = accountSettings[0];
            ServerApi.ApiResult result = new ServerApi.ApiResult();
            // Code 0 is returned when carSn is not in the vehicle list, which handleReportResult
            // shows as internal error 0.
            result.code = 0;
            result.previousCode = 0;
            Vehicle v = activity.appUtils.findCarById(activity.carSn, Map_Activity.vehicleList);
            if (v == null) {
                return result;
            }
            // useGps=true is appended only for GPS data. Times go as whole seconds, for example
            // timeFrom 90000 ms becomes start=90.
            String canOrGps = activity.intervalState.GPSorCAN ? "&useGps=true" : "";
            String urlGetData = "mobile/exploitation/daily?vehicleId=" + activity.carSn + "&start=" + (activity.timeFrom / 1000) + "&stop=" + (activity.timeTo / 1000) + canOrGps;
            result = activity.api.getDataForPath(activity, settings, urlGetData, urlGetData + "_GET");
            // result.code holds the HTTP status here; the branches below overwrite it with the
            // codes that handleReportResult understands.
            switch (result.code) {
                case 200:
                    if (result.data == null) {
                        // A 200 with no data map counts as no activity (code 1).
                        result.code = 1;
                        result.previousCode = 1;
                        return result;
                    } else {
                        JSONArray jsonArray = null;
                        try {
                            // The body is read as a string under RECEIVED_DATA. A parse failure is
                            // logged and becomes code 2, which handleReportResult shows as
                            // connection error 2.
                            String responce = (String) result.data.get("RECEIVED_DATA");
                            jsonArray = new JSONArray(responce);
                        } catch (JSONException ex) {
                            Logger2.error("(mobile/exploitation/daily:JSONArray parse) ", ex);
                        }
                        if (jsonArray == null) {
                            result.code = 2;
                            result.previousCode = 2;
                            return result;
                        }

                        // fromGPS comes from the useGps flag of the first array element only,
                        // defaulting to false.
                        this.fromGPS = false;
                        ArrayList<ReportItem> tmpReports = new ArrayList<>();
                        JSONObject obj;
                        String geocoderWaitText = activity.getString(R.string.addressDetermination_dotDotDot);

                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                obj = jsonArray.getJSONObject(i);
                                if (i == 0) {
                                    this.fromGPS = activity.appUtils.getBooleanOrDefault(obj, "useGps", false);
                                }
                                ReportItem item = new ReportItem();
                                // Rows without a date are dropped entirely.
                                if (!obj.isNull("date")) {
                                    item.setDate(activity.appUtils.getIntOrDefaultPrimitive(obj, "date", 0));
                                } else {
                                    continue;
                                }

                                LatLng startLatLng = null;
                                // LatLng takes latitude first, so Y fields go in as latitude and X
                                // fields as longitude; a location stays null unless both fields
                                // are present.
                                if (!obj.isNull("firstPositionY") && !obj.isNull("firstPositionX")) {
                                    startLatLng = new LatLng(activity.appUtils.getDoubleOrZero(obj, "firstPositionY"), activity.appUtils.getDoubleOrZero(obj, "firstPositionX"));
                                }
                                item.setStartLocation(startLatLng);
                                LatLng endLatLng = null;
                                if (!obj.isNull("lastPositionY") && !obj.isNull("lastPositionX")) {
                                    endLatLng = new LatLng(activity.appUtils.getDoubleOrZero(obj, "lastPositionY"), activity.appUtils.getDoubleOrZero(obj, "lastPositionX"));
                                }
                                item.setFinishLocation(endLatLng);

                                item.setStartTime(
                                        activity.appUtils.getIntegerOrDefault(obj, "startOfWork", null));
                                item.setFinishTime(
                                        activity.appUtils.getIntegerOrDefault(obj, "stopOfWork", null));
                                item.setOdometer(
                                        activity.appUtils.getDoubleOrNull(obj, "firstOdometer"));
                                // Fuel prefers totalFuelConsumption and falls back to
                                // totalFuelConsumptionFromLevel; with neither present it is null.
                                Double fuel = null;
                                if (!obj.isNull("totalFuelConsumption")) {
                                    fuel = activity.appUtils.getDoubleOrNull(obj, "totalFuelConsumption");
                                } else if (!obj.isNull("totalFuelConsumptionFromLevel")) {
                                    fuel = activity.appUtils.getDoubleOrNull(obj, "totalFuelConsumptionFromLevel");
                                }

                                // Both addresses start as the address-determination text until
                                // geocoding fills them.
                                item.setGeoStart(geocoderWaitText);
                                item.setGeoFinish(geocoderWaitText);
                                item.setFuelCounter(fuel);
                                item.setDistance(
                                        activity.appUtils.getDoubleOrNull(obj, "totalDistance"));
                                tmpReports.add(item);
                            } catch (JSONException ex) {
                                Logger2.error("(mobile/exploitation/daily:JSONObject parse) ", ex);
                            }
                        }

                        // No usable rows means no activity (code 1). Otherwise the list is
                        // published through the static DailyReport_Activity.reports field before
                        // success (-1) is returned.
                        if (tmpReports.isEmpty()) {
                            result.code = 1;
                            result.previousCode = 1;
                            return result;
                        } else {
                            DailyReport_Activity.reports = tmpReports;
                        }
                        result.code = -1;
                        result.previousCode = -1;
                        return result;
                    }
                // Any non-200 status becomes code 100. previousCode 204 or 403, as left by the API
                // call, becomes 403 so the no-data dialog is shown; anything else becomes 100 and
                // is shown as connection error 100.
                default:
                    if (result.previousCode == 204 || result.previousCode == 403) {
                        result.code = 100;
                        result.previousCode = 403;
                    } else {
                        result.code = 100;
                        result.previousCode = 100;
                    }
                    return result;
            }
        }

        /**
         * A null result or a missing activity ends here without touching the UI. Otherwise busy is
         * turned off and a null bundle is passed, so handleReportResult builds the extras itself.
         */
        @Override
        public void onPostExecute(ServerApi.ApiResult result) {
            if (result == null) {
                return;
            }

            ReportsIntervals_Activity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            activity.appUtils.sendBusyOff(activity);
            handleReportResult(activity, activity, result, DailyReport_Activity.class, null, fromGPS);
        }
    }

    /**
     * Loads the routes report for report type 3 with a POST to daily/vehicle/activities. It has
     * the same weak-reference and busy-indicator pattern as DailyReportTask. It also folds each
     * day's activities into RouteReport rows whose route status carries over from one day to the
     * next.
     */
    public static class RoutesReportTask extends AsyncTask<AccountSettings, Void, ServerApi.ApiResult> {
        public final WeakReference<ReportsIntervals_Activity> activityRef;
        public boolean fromGPS;

        public RoutesReportTask(ReportsIntervals_Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            ReportsIntervals_Activity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                activity.appUtils.sendBusyOn(activity, activity.getString(R.string.downloadingData_dotDotDot));
            }
        }

        /**
         * Builds the JSON request from the daily report settings, sends it, and parses the days in
         * order. Any point that finds the activity gone or finishing returns null.
         */
        @Override
        public ServerApi.ApiResult doInBackground(AccountSettings... accountSettings) {
            ReportsIntervals_Activity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return null;
            }
            AccountSettings settings = accountSettings[0];
            ServerApi.ApiResult result = new ServerApi.ApiResult();
            // Vehicles classified as mobileDevice get code 1 (no activity) without a request being
            // made.
            if (activity.selectedVehicle != null && activity.selectedVehicle.classification == CarMarker_helper.Classification.mobileDevice) {
                result.code = 1;
                result.previousCode = 1;
                return result;
            }
            result.code = 0;
            result.previousCode = 0;
            Vehicle v = activity.appUtils.findCarById(activity.carSn, Map_Activity.vehicleList);
            if (v == null) {
                return result;
            }

            // The body holds start and stop in seconds, the vehicle id and the useGps flag, plus
            // startSettings and stopSettings arrays built from the spinner texts.
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonObject2 = new JSONArray();
            try {
                jsonObject.put("start", (activity.timeFrom / 1000));
                jsonObject.put("stop", (activity.timeTo / 1000));
                jsonObject.put("vehicleId", v.id);
                jsonObject.put("useGps", activity.intervalState.GPSorCAN);

                String s1 = activity.routeAnimationHelper.getStringArrayItem(R.array.reportsSettingsRouteStart,
                        activity.intervalState.dailyReportSettings.routeStartSelected);
                // A route start equal to the driving text sends [DRIVING]; any other choice sends
                // [DRIVING, STOPPING].
                if (activity.getString(R.string.driving).equals(s1)) {
                    jsonObject2.put(new JSONObject().put("status", "DRIVING"));
                } else {
                    jsonObject2.put(new JSONObject().put("status", "DRIVING"));
                    jsonObject2.put(new JSONObject().put("status", "STOPPING"));
                }

                jsonObject.put("startSettings", jsonObject2);

                jsonObject2 = new JSONArray();
                JSONObject stoppingObject = null;

                // A minimum stop duration is included when the stops checkbox is set or the route
                // end is stopping. For example, stopsValue 10 sends minDuration 600.
                if (activity.intervalState.dailyReportSettings.stopsSelected ||
                        activity.getString(R.string.stopping).equals(activity.getResources().
                                getStringArray(R.array.reportsSettingsRouteEnd)[activity.intervalState
                                        .dailyReportSettings.routeEndSelected])) {
                    stoppingObject = new JSONObject();
                    stoppingObject.put("minDuration", activity.intervalState.dailyReportSettings.stopsValue * 60);
                }

                String s2 = activity.routeAnimationHelper.getStringArrayItem(R.array.reportsSettingsRouteEnd,
                        activity.intervalState.dailyReportSettings.routeEndSelected);
                // The standing end sends STANDING, plus a STOPPING entry only when a minimum
                // duration was built. Any other end always sends one STOPPING entry, with
                // minDuration only when it was built. For example, standing with stops unchecked
                // sends [{status: STANDING}].
                if (activity.getString(R.string.standing).equals(s2)) {
                    jsonObject2.put(new JSONObject().put("status", "STANDING"));
                    if (stoppingObject != null) {
                        stoppingObject.put("status", "STOPPING");
                        jsonObject2.put(stoppingObject);
                    }
                } else {
                    if (stoppingObject == null) {
                        stoppingObject = new JSONObject();
                    }
                    stoppingObject.put("status", "STOPPING");
                    jsonObject2.put(stoppingObject);
                }
                jsonObject.put("stopSettings", jsonObject2);
            } catch (JSONException ex) {
                Logger2.error("(GetRouteReportData:JSONObject parse) ", ex);
                // A failure while building the body becomes code 2 and no request is sent.
                result.code = 2;
                result.previousCode = 2;
                return result;
            }
            result = activity.api.getDataByApiCommand(activity, settings, "daily/vehicle/activities", jsonObject.toString(), "daily/vehicle/activities" + "_POST");
            switch (result.code) {
                case 200:
                    if (result.data == null) {
                        result.code = 1;
                        result.previousCode = 1;
                        return result;
                    } else {
                        // The activity is checked again after the network call, because it may
                        // have finished while the request was running.
                        activity = activityRef.get();
                        if (activity == null || activity.isFinishing()) {
                            return null;
                        }
                        JSONArray responceArray = null;
                        try {
                            responceArray = new JSONArray((String) result.data.get("RECEIVED_DATA"));
                        } catch (JSONException ex) {
                            Logger2.error("(GetRouteReportData:daily/vehicle/activities:JSONArray parse) ", ex);
                        }
                        if (responceArray == null) {
                            result.code = 2;
                            result.previousCode = 2;
                            return result;
                        }
                        ArrayList<RouteReport> tmpRoutes = new ArrayList<>();

                        // Days are processed in server order, and that order matters because an
                        // unfinished route moves from one day to the next through the two
                        // variables below.
                        int rowsToProcees = responceArray.length();
                        JSONObject obj;
                        JSONObject obj2;
                        String geocoderWaitText = activity.getString(R.string.addressDetermination_dotDotDot);
                        // Незавершённый маршрут и его интервал переносятся между днями
                        RouteData2 overlappedRoute = null;
                        RouteStartEndRange ongoingRouteRange = null;
                        for (int i = 0; i < rowsToProcees; i++) {
                            try {
                                obj = responceArray.getJSONObject(i);
                            } catch (JSONException ex) {
                                Logger2.error("(GetRouteReportData:daily/vehicle/activities:JSONObject parse) ", ex);
                                continue;
                            }

                            // A day without a date is skipped before the fromGPS check, so if the
                            // first element has no date, fromGPS stays false.
                            if (obj.isNull("date")) continue;

                            if (i == 0) {
                                this.fromGPS = activity.appUtils.getBooleanOrDefault(obj, "useGps", false);
                            }

                            // A day without the vehicleActivity key is skipped here when skip-days
                            // is on. When it is off, getJSONArray throws just below, the day is
                            // logged and skipped as well, so such days never reach the list.
                            if (!obj.has("vehicleActivity") && activity.intervalState.dailyReportSettings.skipDaysWithoutDriveSelected) {
                                continue;
                            }

                            JSONArray activityJSONArray;
                            try {
                                activityJSONArray = obj.getJSONArray("vehicleActivity");
                            } catch (JSONException ex) {
                                Logger2.error("(GetRouteReportData:daily/vehicle/activities:JSONArray parse) ", ex);
                                continue;
                            }

                            // An empty activity array is dropped only with skip-days on; otherwise
                            // the day is kept with null totals below.
                            if (activityJSONArray.length() == 0 && activity.intervalState.dailyReportSettings.skipDaysWithoutDriveSelected) {
                                continue;
                            }

                            RouteReport routeReport = new RouteReport();
                            // Missing date defaults to -1, and the odometer, fuel and distance
                            // totals default to null.
                            routeReport.setDate(activity.appUtils.getIntOrDefaultPrimitive(obj, "date", -1));
                            routeReport.setFirstOdometer(activity.appUtils.getIntegerOrDefault(obj, "firstOdometer", null));
                            routeReport.setTotalFuelConsumption(activity.appUtils.getIntegerOrDefault(obj, "totalFuelConsumption", null));
                            routeReport.setTotalDistance(activity.appUtils.getIntegerOrDefault(obj, "totalDistance", null));

                            if (activityJSONArray.length() > 0) {
                                ArrayList<RouteData2> localRoute = new ArrayList<>();
                                routeReport.setRoutesVehicleActivity(localRoute);
                                activity = activityRef.get();
                                if (activity == null || activity.isFinishing()) {
                                    return null;
                                }

                                for (int k = 0; k < activityJSONArray.length(); k++) {
                                    try {
                                        obj2 = activityJSONArray.getJSONObject(k);
                                    } catch (JSONException ex) {
                                        Logger2.error("(GetRouteReportData:daily/vehicle/activities:JSONObject parse) ", ex);
                                        continue;
                                    }

                                    // Missing start or stop become -1; the branches below choose a
                                    // case from which of the two are -1 and from whether this is
                                    // the day's first or last activity.
                                    RouteData2 routeData = new RouteData2();
                                    routeData.setStart(activity.appUtils.getIntOrDefaultPrimitive(obj2, "start", -1));
                                    routeData.setStop(activity.appUtils.getIntOrDefaultPrimitive(obj2, "stop", -1));

                                    if (!obj2.isNull("firstPositionY") && !obj2.isNull("firstPositionX")) {
                                        routeData.setStartLocation(new LatLng(activity.appUtils.getDoubleOrNull(obj2, "firstPositionY"), activity.appUtils.getDoubleOrNull(obj2, "firstPositionX")));
                                    }

                                    if (!obj2.isNull("lastPositionY") && !obj2.isNull("lastPositionX")) {
                                        routeData.setStopLocation(new LatLng(activity.appUtils.getDoubleOrZero(obj2, "lastPositionY"), activity.appUtils.getDoubleOrZero(obj2, "lastPositionX")));
                                    }

                                    routeData.setTotalDistance(activity.appUtils.getIntegerOrDefault(obj2, "totalDistance", null));
                                    routeData.setDuration(activity.appUtils.getIntegerOrDefault(obj2, "duration", null));
                                    routeData.setStartLocationString(geocoderWaitText);

                                    // addEntry: запись попадает в список дня,
                                    // newEntry: обновить незавершённый маршрут,
                                    // keepOverlapped: запись становится незавершённым маршрутом
                                    boolean addEntry;
                                    // newEntry lets the carried route take this activity's start;
                                    // keepOverlapped makes this activity the new carried route.
                                    boolean newEntry;
                                    boolean keepOverlapped;
                                    // Первая активность дня
                                    if (k == 0) {
                                        // When the day's first activity has both times and nothing
                                        // is carried from earlier days, a status-1 entry copying
                                        // its start, location and duration is put ahead of it. The
                                        // top status is set to 0 and a new range opens at that
                                        // start.
                                        if (routeData.getStart() != -1 && routeData.getStop() != -1 && overlappedRoute == null) {
                                            RouteData2 newEntryData = new RouteData2();
                                            newEntryData.setStart(routeData.getStart());
                                            newEntryData.setRouteStatus(1);
                                            newEntryData.setStartLocation(routeData.getStartLocation());
                                            newEntryData.setStartLocationString(geocoderWaitText);
                                            newEntryData.setDuration(routeData.getDuration());
                                            localRoute.add(newEntryData);
                                            routeReport.setRouteStatusTop(0);
                                            ongoingRouteRange = new RouteStartEndRange();
                                            ongoingRouteRange.setStart(routeData.getStart());
                                            routeReport.setRouteStartEndRange(ongoingRouteRange);
                                        }

                                        // The first activity is also the last and has both times.
                                        // It gets status 2, its start location is replaced by its
                                        // stop location, the bottom status is 2, the range closes
                                        // at its stop, and the carried route is cleared.
                                        if (routeData.getStart() != -1 && routeData.getStop() != -1 && k == activityJSONArray.length() - 1) {
                                            // Finish
                                            routeData.setRouteStatus(2);
                                            routeData.setStartLocation(routeData.getStopLocation());
                                            routeReport.setRouteStatusBottom(2);
                                            if (ongoingRouteRange != null) {
                                                ongoingRouteRange.setEnd(routeData.getStop());
                                                routeReport.setRouteStartEndRange(ongoingRouteRange);
                                            }
                                            addEntry = true;
                                            keepOverlapped = false;
                                            overlappedRoute = null;
                                            newEntry = true;
                                        } else if (routeData.getStart() != -1 && routeData.getStop() == -1 && k == activityJSONArray.length() - 1) {
                                            if (overlappedRoute == null) {
                                                routeData.setRouteStatus(1);
                                                routeData.setStop(routeData.getStart());
                                                routeData.setStopLocation(routeData.getStartLocation());
                                                ongoingRouteRange = new RouteStartEndRange();
                                                ongoingRouteRange.setStart(routeData.getStart());
                                                routeReport.setRouteStartEndRange(ongoingRouteRange);
                                            } else {
                                                routeData.setRouteStatus(3);
                                                routeReport.setRouteStatusTop(1);
                                                routeReport.setRouteStatusBottom(2);
                                                if (ongoingRouteRange != null) {
                                                    ongoingRouteRange.setEnd(routeData.getStop());
                                                    routeReport.setRouteStartEndRange(ongoingRouteRange);
                                                }
                                            }

                                            routeData.setStartLocation(routeData.getStopLocation());
                                            addEntry = true;
                                            keepOverlapped = true;
                                            newEntry = true;
                                        } else if (routeData.getStart() == -1 && routeData.getStop() != -1 && k == activityJSONArray.length() - 1) {
                                            // Finish
                                            routeData.setRouteStatus(2);
                                            routeData.setStartLocation(routeData.getStopLocation());
                                            routeReport.setRouteStatusTop(1);
                                            routeReport.setRouteStatusBottom(2);
                                            if (ongoingRouteRange != null) {
                                                ongoingRouteRange.setEnd(routeData.getStop());
                                                routeReport.setRouteStartEndRange(ongoingRouteRange);
                                            }
                                            addEntry = true;
                                            keepOverlapped = false;
                                            overlappedRoute = null;
                                            newEntry = true;
                                        } else if (routeData.getStart() == -1 && routeData.getStop() == -1 && k == activityJSONArray.length() - 1) {
                                            routeData.setRouteStatus(0);
                                            routeReport.setRouteStatusTop(1);
                                            routeReport.setRouteStatusBottom(1);
                                            if (ongoingRouteRange != null) {
                                                routeReport.setRouteStartEndRange(ongoingRouteRange);
                                            }
                                            addEntry = false;
                                            newEntry = false;
                                            keepOverlapped = false;
                                        } else {
                                            if (overlappedRoute != null) {
                                                routeReport.setRouteStatusTop(1);
                                                if (ongoingRouteRange != null) {
                                                    routeReport.setRouteStartEndRange(ongoingRouteRange);
                                                }
                                                overlappedRoute = null;
                                            }
                                            routeData.setRouteStatus(0);
                                            addEntry = true;
                                            keepOverlapped = true;
                                            newEntry = true;
                                        }
                                    } else {
                                        // For later activities, a last one with only a start is
                                        // not added but is carried into the next day. newEntry is
                                        // still true, so the previous carried route first takes
                                        // its start.
                                        if (routeData.getStart() != -1 && routeData.getStop() == -1 && k == activityJSONArray.length() - 1) {
                                            // Start
                                            addEntry = false;
                                            keepOverlapped = true;
                                        } else if (routeData.getStart() != -1 && routeData.getStop() != -1 && k == activityJSONArray.length() - 1) {
                                            // Finish
                                            if (overlappedRoute != null) {
                                                // A last activity with both times closes the carried
                                                // route. The carried route takes this activity's
                                                // start and start location, and this activity then
                                                // shows its stop location and status 2. The range
                                                // ends at its stop and the carried route is cleared
                                                // before the newEntry step runs.
                                                routeData.setRouteStatus(2);
                                                overlappedRoute.setStart(routeData.getStart());
                                                overlappedRoute.setStartLocation(routeData.getStartLocation());
                                                routeData.setStartLocation(routeData.getStopLocation());
                                                routeReport.setRouteStatusBottom(2);
                                                if (ongoingRouteRange != null) {
                                                    ongoingRouteRange.setEnd(routeData.getStop());
                                                    routeReport.setRouteStartEndRange(ongoingRouteRange);
                                                }
                                            }
                                            addEntry = true;
                                            keepOverlapped = false;
                                            overlappedRoute = null;
                                        } else {
                                            // Middle activities are added and each becomes the
                                            // carried route in turn.
                                            addEntry = true;
                                            keepOverlapped = true;
                                        }
                                        newEntry = true;
                                    }

                                    // The previous carried activity takes this activity's start
                                    // and start location before the carried reference moves. For
                                    // example, with activities A then B, processing B copies B's
                                    // start into A and then carries B.
                                    if (newEntry) {
                                        if (overlappedRoute != null) {
                                            overlappedRoute.setStart(routeData.getStart());
                                            overlappedRoute.setStartLocation(routeData.getStartLocation());
                                        }
                                    }

                                    if (keepOverlapped) {
                                        overlappedRoute = routeData;
                                    }

                                    if (addEntry) {
                                        localRoute.add(routeData);
                                    }
                                }
                            } else {
                                // An empty day has no totals and gets status 2 at top and bottom.
                                // A carried route with status 0 or 1 marks the day as part of an
                                // open route (top 1) and keeps its range. The carried route is not
                                // cleared here, so it continues across further empty days.
                                routeReport.setFirstOdometer(null);
                                routeReport.setTotalFuelConsumption(null);
                                routeReport.setTotalDistance(null);
                                routeReport.setRouteStatusTop(2);
                                routeReport.setRouteStatusBottom(2);
                                if (overlappedRoute != null) {
                                    if (overlappedRoute.getRouteStatus() == 1 || overlappedRoute.getRouteStatus() == 0) {
                                        routeReport.setRouteStatusTop(1);
                                        routeReport.setRouteStatusBottom(2);
                                        if (ongoingRouteRange != null) {
                                            routeReport.setRouteStartEndRange(ongoingRouteRange);
                                        }
                                    }
                                } else {
                                    routeReport.setRouteStartEndRange(null);
                                }
                            }

                            // Every day that reaches this point is added, including empty days
                            // kept because skip-days is off.
                            tmpRoutes.add(routeReport);
                        }

                        // No days means no activity (code 1). Otherwise the list is published
                        // through the static RoutesReport_Activity.routeList before success (-1)
                        // is returned.
                        if (tmpRoutes.isEmpty()) {
                            result.code = 1;
                            result.previousCode = 1;
                            return result;
                        } else {
                            RoutesReport_Activity.routeList = tmpRoutes;
                        }
                    }
                    result.code = -1;
                    result.previousCode = -1;
                    return result;
                // 204, 403 and 500 are all folded into code 100 with previousCode 403, which is shown
                // as "no data to generate report".
                case 204:
                case 403:
                case 500:
                    // 500 joins 204 and 403 here, unlike DailyReportTask, which folds only 204 and
                    // 403 into the no-data dialog.
                    result.code = 100;
                    result.previousCode = 403;
                    return result;
                // Any other HTTP status is kept in previousCode, so the connection-error dialog can
                // show it after the colon.
                default:
                    // For example, a 404 ends as code 100 with previousCode 404.
                    result.previousCode = result.code;
                    result.code = 100;
                    return result;
            }
        }

        /**
         * Builds the extras bundle itself so it can add skipDaysWithoutDriveSelected, which the
         * bundle built in handleReportResult lacks. The bundle is made for every result code, but
         * handleReportResult only sends it on success.
         */
        @Override
        public void onPostExecute(ServerApi.ApiResult result) {
            if (result == null) {
                return;
            }

            ReportsIntervals_Activity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            activity.appUtils.sendBusyOff(activity);

            Vehicle selectedVehicleInfo = activity.selectedVehicle;
            String carSn = activity.carSn;
            String carName = activity.carName;
            long timeFrom = activity.timeFrom;
            long timeTo = activity.timeTo;
            boolean gpsOrCAN = activity.intervalState.GPSorCAN;
            boolean gpsFlag = this.fromGPS;
            Bundle bundle = new Bundle();
            bundle.putString("CAR_SN", carSn);
            bundle.putString("CAR_NAME", carName);
            bundle.putLong("TIME_FROM", timeFrom);
            bundle.putLong("TIME_TO", timeTo);
            bundle.putBoolean("SELECTED_GPS_OR_CAN", gpsOrCAN);
            // USE_GPS is the flag read from the first dated day of the response, not the user's
            // GPS/CAN choice, which goes separately as SELECTED_GPS_OR_CAN.
            bundle.putBoolean("USE_GPS", gpsFlag);

            if (selectedVehicleInfo != null) {
                List<Thermometer> t = selectedVehicleInfo.thermometers;
                if (t != null) {
                    for (Thermometer uniquek : t) {
                        String currentKey = "SUM_T" + uniquek.number;
                        bundle.putString(currentKey, uniquek.name);
                    }
                }
            }

            bundle.putBoolean("skipDaysWithoutDriveSelected", activity.intervalState.dailyReportSettings.skipDaysWithoutDriveSelected);

            handleReportResult(activity, activity, result, RoutesReport_Activity.class, bundle, gpsFlag);
        }
    }
}
