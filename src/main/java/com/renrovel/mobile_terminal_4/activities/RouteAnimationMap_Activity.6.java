package com.renrovel.mobile_terminal_4.activities;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.google.android.gms.maps.GoogleMap;
import com.renrovel.mobile_terminal_4.helpers.ReverseGeocoder;
import com.renrovel.mobile_terminal_4.model.reports.routeAnimation.RouteAnimation$Event;
import app.ui.MapStateListener;
import app.ui.RouteAnimationCache;
import app.ui.Thermometers;
import java.util.List;

import pl.renrovel.seris_smart_gps.R;

public class RouteAnimationMap_Activity extends BaseClass_Activity
        implements GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnMarkerClickListener, MapStateListener
{
    public static RouteAnimationCache animationCache;
    public static List<RouteAnimation$Event> events;
    public static final String SUM_T2_KEY = "SUM_T".concat("2");

    public TextView headerView;
    public ProgressBar progressBar;
    public TextView addressText;

    public TextView altitudeLabel;

    public TextView
            engRpmView,
            fuelLevelView,
            satsView,
            adBlueView,
            carCellTemp5,
            carCellTemp2,
            maxSpeedLabel,
            carCellTemp4,
            thermometer5View,
            chartCellSats,
            addressLabel,
            mileageLabel,
            chartCellTemp2;

    public TextView
            carCellVoltage,
            speedValueView,
            mileageValueView;

    public TextView carCellEventTime;
    public TextView
            detailView,
            speedTextView,
            detailTextView;

    public TextView
            chartCellTemp4,
            chartCellEngTemp,
            chartCellVoltage;

    public final void showEvent (int position, boolean reverseGeocode)
    {
        // With fewer than two events, or a position past the end, nothing is updated and the
        // previous values stay on screen.
        if (events == null || events.size() < 2 || position >= events.size())
        {
            return;
        }

        // The event is read once here and every field below is filled from this same object.
        final RouteAnimation$Event event = events.get(position);

        carCellEventTime.setText(
                routeRepository.formatDateTime(
                        event.date * 1_000L));

        // The spinner is shown and the address hidden before any lookup starts, and this happens
        // even when reverseGeocode is false.
        progressBar.setVisibility(View.VISIBLE);
        addressText.setVisibility(View.GONE);

        if (reverseGeocode)
        {
            ReverseGeocoder rgc = new ReverseGeocoder();

            // The handler is bound to the main looper so the resolved address can be posted back
            // to the UI thread while the lookup itself runs on the executor.
            rgc.resolveAddressAsync(this, executor, new MainLooperHandler(Looper.getMainLooper()), 1, 1, 0,
                    event.lat, event.lon, null);
        }

        // --- распределяем параметры по полям ---
        setFormattedValue(event.speed, speedValueView,
                getString(R.string.kilometerPerHour_shortcut), "—"); // скорость

        setFormattedValue(event.kmCounter, mileageValueView,
                getString(R.string.kilometers_hortcut), "—"); // одометр

        setFormattedValue(event.mainVoltage, carCellVoltage,
                getString(R.string.voltage_shortcut), "—"); // основное напряжение питания

        setFormattedValue(event.engRPM, engRpmView,
                getString(R.string.roundPerMinute_shortcut), "—"); // обороты двигателя

        setFormattedValue(event.fuelLevel, fuelLevelView,
                getString(R.string.liter_shortcut), "—"); // уровень топлива

        // Satellite count has no unit, so an empty suffix is passed.
        setFormattedValue(event.sats, satsView, "", "—"); // количество спутников

        setFormattedValue(event.adBlueLevel, adBlueView,
                getString(R.string.liter_shortcut), "—"); // уровень AdBlue

        setFormattedValue(event.engineTemp, engineTempView,
                "℃", "—"); // температура двигателя

        Thermometers th = event.thermometers;

        // A missing thermometers object makes all six readings null, so every temperature cell
        // falls back to the dash instead of throwing.
        Float th1 = (th != null) ? th.therm1Temp : null;
        Float th2 = (th != null) ? th.therm2Temp : null;
        Float th3 = (th != null) ? th.therm3Temp : null;
        Float th4 = (th != null) ? th.therm4Temp : null;
        Float th5 = (th != null) ? th.therm5Temp : null;
        Float th6 = (th != null) ? th.therm6Temp : null;

        // Each thermometer reading goes to a fixed view in this first set; the same six readings
        // fill the second set below.
        setFormattedValue(th1, carCellTemp5, "℃", "—"); // термометр 1
        setFormattedValue(th2, carCellTemp2, "℃", "—"); // термометр 2
        setFormattedValue(th3, maxSpeedLabel, "℃", "—"); // термометр 3
        setFormattedValue(th4, carCellTemp4, "℃", "—"); // термометр 4
        setFormattedValue(th5, thermometer5View, "℃", "—"); // термометр 5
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

        // These six calls mirror the thermometer block above, so both sets of fields always show
        // the same event.
        setFormattedValue(th1, timeLabel, "℃", "—");
        setFormattedValue(th2, chartCellTemp2, "℃", "—");
        setFormattedValue(th3, addressLabel, "℃", "—");
        setFormattedValue(th4, chartCellTemp4, "℃", "—");
        setFormattedValue(th5, mileageLabel, "℃", "—");
        setFormattedValue(th6, altitudeLabel, "℃", "—");
    }

}
