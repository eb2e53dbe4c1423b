/*
 * Turns the route events held in RouteAnimationMap_Activity.routeEvents into line chart series for
 * the route animation screen, one series per enabled measurement. The constructor only captures
 * the target activity and twelve on/off flags. run() builds an entry list for each enabled flag in
 * a single pass over the events, wraps each list in a LineDataSet, stores it in a field of the
 * activity and styles it through the activity's styleLineDataSet. Finally run() posts a
 * RouteAnimationChartRefresher built from this loader to the activity's UI thread, and it does so
 * only after every enabled data set field has been assigned.
 */
package com.renrovel.mobile_terminal_4.activities;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.renrovel.mobile_terminal_4.model.reports.routeAnimation.RouteAnimation;


import java.util.ArrayList;
import java.util.List;

import pl.renrovel.seris_smart_gps.R;

/**
 * Implements Runnable, so the whole build can be handed to whatever thread the caller chooses;
 * every field is final, so nothing about the loader changes after construction.
 */
public class RouteAnimationChartLoader implements Runnable {
    /**
     * Activity that owns the chart, the shared event list, the data set fields and the label
     * strings; run() reads and writes it directly.
     */
    public final RouteAnimationMap_Activity activity;
    /**
     * Each show flag decides two things: whether its entry list is allocated and whether its data
     * set field on the activity is replaced. A false flag leaves the matching field holding
     * whatever value it had before.
     */
    public final boolean showSpeed;
    public final boolean showRpm;
    public final boolean showFuel;
    public final boolean showSatellites;
    public final boolean showVoltage;
    public final boolean showEngineTemp;
    public final boolean showThermometer1;
    public final boolean showThermometer2;
    public final boolean showThermometer3;
    public final boolean showThermometer4;
    public final boolean showThermometer5;
    public final boolean showThermometer6;
    public final View animationHelper;

    /**
     * Only stores its arguments; nothing is computed until run() is called.
     */
    public RouteAnimationChartLoader(RouteAnimationMap_Activity activity,
                              boolean showSpeed,
                              boolean showRpm,
                              boolean showFuel,
                              boolean showSatellites,
                              boolean showVoltage,
                              boolean showEngineTemp,
                              boolean showThermometer1,
                              boolean showThermometer2,
                              boolean showThermometer3,
                              boolean showThermometer4,
                              boolean showThermometer5,
                              boolean showThermometer6,
                              View animationHelper) {
        this.activity = activity;
        this.showSpeed = showSpeed;
        this.showRpm = showRpm;
        this.showFuel = showFuel;
        this.showSatellites = showSatellites;
        this.showVoltage = showVoltage;
        this.showEngineTemp = showEngineTemp;
        this.showThermometer1 = showThermometer1;
        this.showThermometer2 = showThermometer2;
        this.showThermometer3 = showThermometer3;
        this.showThermometer4 = showThermometer4;
        this.showThermometer5 = showThermometer5;
        this.showThermometer6 = showThermometer6;
        this.animationHelper = animationHelper;
    }

    @Override
    public void run() {
        // Copies of the final fields into locals; the values are identical, so the copies change
        // no behaviour.
        RouteAnimationMap_Activity activity = this.activity;
        boolean showSpeed = this.showSpeed;
        boolean showRpm = this.showRpm;
        boolean showFuel = this.showFuel;
        boolean showSatellites = this.showSatellites;
        boolean showVoltage = this.showVoltage;
        boolean showEngineTemp = this.showEngineTemp;
        boolean showThermometer1 = this.showThermometer1;
        boolean showThermometer2 = this.showThermometer2;
        boolean showThermometer3 = this.showThermometer3;
        boolean showThermometer4 = this.showThermometer4;
        boolean showThermometer5 = this.showThermometer5;
        boolean showThermometer6 = this.showThermometer6;
        // The legend is hidden by default and turned back on only when at least one thermometer
        // series is built, so a chart of speed, RPM, fuel, satellites, voltage or engine
        // temperature alone shows no legend.
        Legend legend = activity.chart.getLegend();
        legend.enabled = false;
        // Disabled series get a null list; every later use of a list is guarded by the same flag,
        // so the nulls are never touched.
        List<Entry> speedValues = showSpeed ? new ArrayList<>() : null;
        List<Entry> rpmValues = showRpm ? new ArrayList<>() : null;
        List<Entry> canFuelValues = showFuel ? new ArrayList<>() : null;
        List<Entry> satelliteValues = showSatellites ? new ArrayList<>() : null;
        List<Entry> batteryVoltageValues = showVoltage ? new ArrayList<>() : null;
        List<Entry> engineTempValues = showEngineTemp ? new ArrayList<>() : null;
        List<Entry> thermometer1Values = showThermometer1 ? new ArrayList<>() : null;
        List<Entry> thermometer2Values = showThermometer2 ? new ArrayList<>() : null;
        List<Entry> thermometer3Values = showThermometer3 ? new ArrayList<>() : null;
        List<Entry> thermometer4Values = showThermometer4 ? new ArrayList<>() : null;
        List<Entry> thermometer5Values = showThermometer5 ? new ArrayList<>() : null;
        List<Entry> thermometer6Values = showThermometer6 ? new ArrayList<>() : null;
        // X position of each entry is the event's index in routeEvents, so entry k of every series
        // refers to the same event and all series line up on one axis.
        int i = 0;
        // The static event list must be non-null or the loop throws; an empty list yields data
        // sets with no entries.
        for (RouteAnimation.Event event : RouteAnimationMap_Activity.routeEvents) {
            if (showSpeed) {
                // A missing speed is plotted as 0 rather than skipped, keeping exactly one entry
                // per event; intValue drops any fraction, so a floating value of 42.7 is drawn as
                // 42.
                speedValues.add(event.speed == null ? new Entry(i, 0.0f) : new Entry(i, event.speed.intValue()));
            }
            if (showRpm) {
                // RPM follows the same rule as speed: null becomes 0 and the value is truncated to
                // an int before it becomes the float y value.
                rpmValues.add(event.engRPM == null ? new Entry(i, 0.0f) : new Entry(i, event.engRPM.intValue()));
            }
            if (showFuel) {
                // Fuel level, like voltage, keeps its fraction through floatValue, unlike speed,
                // RPM and engine temperature.
                canFuelValues.add(event.fuelLevel == null ? new Entry(i, 0.0f) : new Entry(i, event.fuelLevel.floatValue()));
            }
            if (showSatellites) {
                // The satellite count is narrowed to a byte before it becomes the float y value.
                satelliteValues.add(event.sats == null ? new Entry(i, 0.0f) : new Entry(i, event.sats.byteValue()));
            }
            if (showVoltage) {
                batteryVoltageValues.add(event.mainVoltage == null ? new Entry(i, 0.0f) : new Entry(i, event.mainVoltage.floatValue()));
            }
            if (showEngineTemp) {
                engineTempValues.add(event.engineTemp == null ? new Entry(i, 0.0f) : new Entry(i, event.engineTemp.intValue()));
            }
            if (showThermometer1) {
                // Both the thermometers holder and the single reading may be absent, and either
                // case plots 0; the holder is checked first, so the reading is never read from a
                // null holder.
                thermometer1Values.add(event.thermometers != null && event.thermometers.therm1Temp != null ? new Entry(i, event.thermometers.therm1Temp.floatValue()) : new Entry(i, 0.0f));
            }
            if (showThermometer2) {
                thermometer2Values.add(event.thermometers != null && event.thermometers.therm2Temp != null ? new Entry(i, event.thermometers.therm2Temp.floatValue()) : new Entry(i, 0.0f));
            }
            if (showThermometer3) {
                thermometer3Values.add(event.thermometers != null && event.thermometers.therm3Temp != null ? new Entry(i, event.thermometers.therm3Temp.floatValue()) : new Entry(i, 0.0f));
            }
            if (showThermometer4) {
                thermometer4Values.add(event.thermometers != null && event.thermometers.therm4Temp != null ? new Entry(i, event.thermometers.therm4Temp.floatValue()) : new Entry(i, 0.0f));
            }
            if (showThermometer5) {
                thermometer5Values.add(event.thermometers != null && event.thermometers.therm5Temp != null ? new Entry(i, event.thermometers.therm5Temp.floatValue()) : new Entry(i, 0.0f));
            }
            if (showThermometer6) {
                thermometer6Values.add(event.thermometers != null && event.thermometers.therm6Temp != null ? new Entry(i, event.thermometers.therm6Temp.floatValue()) : new Entry(i, 0.0f));
            }
            // Advanced once per event whether or not any series is enabled, so indices stay
            // aligned with positions in the event list.
            i++;
        }
        // Each enabled list becomes a LineDataSet labelled from a string resource and styled with
        // a line colour plus a second colour passed to styleLineDataSet.
        if (showSpeed) {
            activity.startDataSet = new LineDataSet(speedValues, activity.getString(R.string.speed));
            activity.styleLineDataSet(activity.startDataSet, ContextCompat.getColor(activity, R.color.routeAnimation_chart_speed), ContextCompat.getColor(activity, R.color.routeAnimation_chart_highlight));
        }
        if (showRpm) {
            activity.valuesBarDataSet = new LineDataSet(rpmValues, activity.getString(R.string.rpm));
            activity.styleLineDataSet(activity.valuesBarDataSet, ContextCompat.getColor(activity, R.color.routeAnimation_chart_rpm), ContextCompat.getColor(activity, R.color.routeAnimation_chart_highlight));
        }
        if (showFuel) {
            activity.fuelDataSet = new LineDataSet(canFuelValues, activity.getString(R.string.fuel));
            activity.styleLineDataSet(activity.fuelDataSet, ContextCompat.getColor(activity, R.color.routeAnimation_chart_fuelCAN), ContextCompat.getColor(activity, R.color.routeAnimation_chart_highlight));
        }
        if (showSatellites) {
            activity.chartPeriodDataSet = new LineDataSet(satelliteValues, activity.getString(R.string.satellites));
            // Satellites and engine temperature pass the RPM colour as the second colour, instead
            // of the highlight colour used by speed, RPM, fuel and voltage.
            activity.styleLineDataSet(activity.chartPeriodDataSet, ContextCompat.getColor(activity, R.color.routeAnimation_chart_sats), ContextCompat.getColor(activity, R.color.routeAnimation_chart_rpm));
        }
        if (showVoltage) {
            activity.pinDataSet = new LineDataSet(batteryVoltageValues, activity.getString(R.string.voltage));
            activity.styleLineDataSet(activity.pinDataSet, ContextCompat.getColor(activity, R.color.routeAnimation_chart_voltage), ContextCompat.getColor(activity, R.color.routeAnimation_chart_highlight));
        }
        if (showEngineTemp) {
            activity.sumTypeOneDataSet = new LineDataSet(engineTempValues, activity.getString(R.string.engineTemperature));
            activity.styleLineDataSet(activity.sumTypeOneDataSet, ContextCompat.getColor(activity, R.color.routeAnimation_chart_eng_temp), ContextCompat.getColor(activity, R.color.routeAnimation_chart_rpm));
        }
        if (showThermometer1) {
            // Any enabled thermometer re-enables the legend; later thermometers set the same value
            // again, which has no further effect.
            legend.enabled = true;
            // Thermometer labels come from activity string fields (selectedSource, startUnit,
            // sumT3Extra, sumT4Extra, chartPeriodUnit, pinUnit) rather than from resources. All
            // six thermometers share the same two colours, so in the legend only these labels tell
            // them apart.
            activity.sumTypeTwoDataSet = new LineDataSet(thermometer1Values, activity.selectedSource);
            activity.styleLineDataSet(activity.sumTypeTwoDataSet, ContextCompat.getColor(activity, R.color.routeAnimation_chart_eng_temp), ContextCompat.getColor(activity, R.color.routeAnimation_chart_rpm));
        }
        if (showThermometer2) {
            legend.enabled = true;
            activity.sumTypeThreeDataSet = new LineDataSet(thermometer2Values, activity.startUnit);
            activity.styleLineDataSet(activity.sumTypeThreeDataSet, ContextCompat.getColor(activity, R.color.routeAnimation_chart_eng_temp), ContextCompat.getColor(activity, R.color.routeAnimation_chart_rpm));
        }
        if (showThermometer3) {
            legend.enabled = true;
            activity.sumTypeFourDataSet = new LineDataSet(thermometer3Values, activity.sumT3Extra);
            activity.styleLineDataSet(activity.sumTypeFourDataSet, ContextCompat.getColor(activity, R.color.routeAnimation_chart_eng_temp), ContextCompat.getColor(activity, R.color.routeAnimation_chart_rpm));
        }
        if (showThermometer4) {
            legend.enabled = true;
            activity.sumTypeFiveDataSet = new LineDataSet(thermometer4Values, activity.sumT4Extra);
            activity.styleLineDataSet(activity.sumTypeFiveDataSet, ContextCompat.getColor(activity, R.color.routeAnimation_chart_eng_temp), ContextCompat.getColor(activity, R.color.routeAnimation_chart_rpm));
        }
        if (showThermometer5) {
            legend.enabled = true;
            activity.sumTypeSixDataSet = new LineDataSet(thermometer5Values, activity.chartPeriodUnit);
            activity.styleLineDataSet(activity.sumTypeSixDataSet, ContextCompat.getColor(activity, R.color.routeAnimation_chart_eng_temp), ContextCompat.getColor(activity, R.color.routeAnimation_chart_rpm));
        }
        if (showThermometer6) {
            legend.enabled = true;
            // Thermometer 6 is stored in maxSpeedDataSet, with the same colours as the other
            // thermometers.
            activity.maxSpeedDataSet = new LineDataSet(thermometer6Values, activity.pinUnit);
            activity.styleLineDataSet(activity.maxSpeedDataSet, ContextCompat.getColor(activity, R.color.routeAnimation_chart_eng_temp), ContextCompat.getColor(activity, R.color.routeAnimation_chart_rpm));
        }
        // The refresher is handed to runOnUiThread as the last step, after every enabled data set
        // field has been assigned. If run() is already executing on the UI thread, Android runs it
        // immediately; otherwise it is queued there.
        activity.runOnUiThread(new RouteAnimationChartRefresher(this));
    }
}
