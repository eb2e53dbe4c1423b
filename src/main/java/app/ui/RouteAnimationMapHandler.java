/*
 * Connects the route animation screen's map and track-settings callbacks to
 * RouteAnimationMap_Activity, reading and changing that activity's public fields and its static
 * route state. A track change updates the shared TrackSettings, saves all four track values and
 * redraws the route polyline at the seek bar's position. When the map finishes loading, the
 * handler draws the opening state and places start, finish and event pins. It then fills the
 * expandable summary list and the summary text views from the static animation statistics. The
 * first camera-idle event fits the camera to fixed bounds and passes later idle events to the
 * activity.
 */
package app.ui;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.renrovel.mobile_terminal_4.activities.RouteAnimationMap_Activity;
import com.renrovel.mobile_terminal_4.model.reports.routeAnimation.RouteAnimation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import app.ui.RouteSummaryAdapter.ChildItem;
import app.ui.RouteSummaryAdapter.GroupHeader;
import pl.renrovel.seris_smart_gps.R;

/**
 * One handler type serves several map and settings callbacks; kind only matters for
 * onTrackChanged, where 0 means the value is a track length and any other value means a track
 * thickness.
 */
public final class RouteAnimationMapHandler implements TrackChangeListener, GoogleMap.OnMapLoadedCallback, GoogleMap.OnCameraIdleListener {
    /**
     * Selects the onTrackChanged branch. It is fixed at construction and is not read by the map
     * callbacks.
     */
    public final int kind;
    /**
     * The activity whose map, seek bar, panel, icon cache, settings and views every callback reads
     * or changes. It is held by reference, so changes made here take effect on the live screen.
     */
    public final RouteAnimationMap_Activity activity;
    /**
     * Receives a new slider value and stores it as the animation track length (kind 0) or as the
     * animation thickness (any other kind). The parameter name is the same in both cases. Both
     * branches then rewrite all four track keys, not only the changed one. This keeps the stored
     * preferences matching the whole in-memory TrackSettings, including the non-animation length
     * and thickness.
     */
    @Override
    public void onTrackChanged(int trackLengthRouteAnimation) {
        switch(this.kind) {
            case 0:
                RouteAnimationMap_Activity activity = this.activity;
                final String SUM_T1_KEY=RouteAnimationMap_Activity.SUM_T1_KEY;
                // Throws NullPointerException here if the handler was built without an activity,
                // before any setting is changed.
                Objects.requireNonNull(activity);
                final TrackSettings s = SettingsHolder.trackSettings;
                // This changes the process-wide settings object, so other readers of
                // SettingsHolder.trackSettings see the new length at once, before it is saved.
                s.trackLengthRouteAnimation=trackLengthRouteAnimation;
                final SharedPreferences.Editor e = PrefsProvider.getPreferences(activity).edit();
                e.putInt("map_trackLength", s.trackLength);
                e.putInt("map_trackThickness", s.trackThickness);
                e.putInt("map_trackLengthRouteAnimation", s.trackLengthRouteAnimation);
                e.putInt("map_trackThicknessRouteAnimation", s.trackThicknessRouteAnimation);
                // apply() writes in the background and reports no failure. The in-memory value set
                // above is already in effect either way.
                e.apply();
                // Redraws at the seek bar's current progress, so the new length shows at the
                // animation's present position instead of restarting from the beginning.
                activity.drawRoutePolyline(activity.seekBar.getProgress());
                break;
            default:
                final RouteAnimationMap_Activity activity1 = this.activity;
                final String KEY=RouteAnimationMap_Activity.SUM_T1_KEY;
                Objects.requireNonNull(activity1);
                final TrackSettings s1 = SettingsHolder.trackSettings;
                // Same flow as the kind 0 branch, but the value goes into the animation thickness.
                // For example, a value of 8 with kind 1 sets the thickness to 8 and leaves
                // trackLengthRouteAnimation unchanged.
                s1.trackThicknessRouteAnimation=trackLengthRouteAnimation;
                final  SharedPreferences.Editor e1 = PrefsProvider.getPreferences(activity1).edit();
                e1.putInt("map_trackLength", s1.trackLength);
                e1.putInt("map_trackThickness", s1.trackThickness);
                e1.putInt("map_trackLengthRouteAnimation", s1.trackLengthRouteAnimation);
                e1.putInt("map_trackThicknessRouteAnimation", s1.trackThicknessRouteAnimation);
                e1.apply();
                activity1.drawRoutePolyline(activity1.seekBar.getProgress());
                break;
        }
    }

    /**
     * Moves the camera to a fixed box built from two hard-coded corners, with 20 pixels of
     * padding. It then replaces itself as the idle listener with the activity. The camera move
     * causes another idle event, which goes to the activity and not to this handler, so the fit is
     * not repeated.
     */
    @Override
    public void onCameraIdle() {
        final RouteAnimationMap_Activity activity = this.activity;
        final String KEY=RouteAnimationMap_Activity.SUM_T1_KEY;
        Objects.requireNonNull(activity);
        activity.googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds((new LatLngBounds.Builder()).include(new LatLng(54.150292, 13.760953)).include(new LatLng(48.793205, 24.395719)).build(), 20));
        activity.googleMap.setOnCameraIdleListener(activity);
    }

    /**
     * Runs once the map has loaded and sets up the screen's opening state. It draws the route at
     * progress 0, shows the first event, sets the playing flag, sizes the values panel, then adds
     * pins and builds the summary list and labels. Pins need at least two route events; the
     * summary list is built in every case.
     */
    @Override
    public void onMapLoaded() {
        RouteAnimationMap_Activity activity = this.activity;
        final String KEY=RouteAnimationMap_Activity.SUM_T1_KEY;
        activity.drawRoutePolyline(0);
        activity.showEvent(0, true);
        activity.playing=true;
        final View panel = activity.panelLayout;
        final android.view.ViewGroup.LayoutParams params = panel.getLayoutParams();
        // getDimension returns pixels as a float, and the cast truncates it: 120.75 becomes 120.
        params.height=(int)activity.getResources().getDimension(R.dimen.routeAnimation_car_valuesbar_height);
        panel.setLayoutParams(params);
        // With fewer than two events there is no separate start and end, so the moving marker and
        // the start and finish pins are not created.
        if(RouteAnimationMap_Activity.routeEvents!=null && RouteAnimationMap_Activity.routeEvents.size()>=2){
            final RouteAnimation.Event e=RouteAnimationMap_Activity.routeEvents.get(0);
            final String statusText=activity.getStatusText(e);
            final BitmapDescriptor icon = activity.createMarkerIcon(e, statusText);
            // The moving marker is kept on the activity and anchored at its centre. The pins below
            // are anchored at their bottom edge, so the pin's tip sits on the point.
            activity.currentMarker=activity.googleMap.addMarker(new MarkerOptions().position(new LatLng(e.lat, e.lon)).icon(icon).anchor(0.5F,0.5F));
            //pin start
            {
                final RouteAnimation.PinEventMarker pem=new RouteAnimation.PinEventMarker();
                final BitmapDescriptor i=BitmapDescriptorFactory.fromBitmap(activity.iconCache.get(DrawableNames.startIndicator));
                pem.lat=e.lat;
                pem.lon=e.lon;
                pem.marker=activity.googleMap.addMarker(new MarkerOptions().position(new LatLng(e.lat, e.lon)).icon(i).anchor(0.5F,1));
                // Type 50 and z-index 50 draw the start pin above every event pin, whose z-index
                // equals its type of 1 to 6.
                pem.type=50;
                pem.marker.setTitle(activity.getString(R.string.start));
                // Event dates are in seconds. Casting to long before multiplying by 1000 avoids
                // int overflow, which would happen for any value above about 2,147,483 seconds.
                pem.marker.setSnippet(activity.routeRepository.formatDateTime((long)e.date * 1000L));
                pem.marker.setZIndex(50.0F);
                pem.geoData=activity.getString(R.string.addressDetermination_dotDotDot);
                // Appended to the static list, so the start and finish pins come after any pins
                // already held there.
                RouteAnimationMap_Activity.pinEventMarkers.add(pem);
            }
            //pins end
            {
                final RouteAnimation.PinEventMarker pem=new RouteAnimation.PinEventMarker();
                // Uses the last event, so with exactly two events the start and finish pins mark
                // events 0 and 1.
                final RouteAnimation.Event ee=RouteAnimationMap_Activity.routeEvents.get(RouteAnimationMap_Activity.routeEvents.size()-1);
                final BitmapDescriptor i=BitmapDescriptorFactory.fromBitmap(activity.iconCache.get(DrawableNames.finishIndicator));
                pem.lat=ee.lat;
                pem.lon=ee.lon;
                pem.marker=activity.googleMap.addMarker(new MarkerOptions().position(new LatLng(ee.lat, ee.lon)).icon(i).anchor(0.5F,1));
                // Type 60 and z-index 60 keep the finish pin above the start pin when both are at
                // the same point.
                pem.type=60;
                pem.marker.setTitle(activity.getString(R.string.end));
                pem.marker.setSnippet(activity.routeRepository.formatDateTime((long)ee.date*1000L));
                pem.marker.setZIndex(60.0F);
                pem.geoData=activity.getString(R.string.addressDetermination_dotDotDot);
                RouteAnimationMap_Activity.pinEventMarkers.add(pem);
            }
        }
        // The same two-event guard as above. The icons and unit strings are built once here and
        // shared by all pins in the loop.
        if(RouteAnimationMap_Activity.routeEvents!=null && RouteAnimationMap_Activity.routeEvents.size()>=2){
            final BitmapDescriptor icon1=BitmapDescriptorFactory.fromBitmap(activity.iconCache.get(DrawableNames.refuelIndicator));
            final BitmapDescriptor icon2=BitmapDescriptorFactory.fromBitmap(activity.iconCache.get(DrawableNames.fuelLossIndicator));
            final BitmapDescriptor icon3=BitmapDescriptorFactory.fromBitmap(activity.iconCache.get(DrawableNames.parkingIndicator));
            final BitmapDescriptor icon4=BitmapDescriptorFactory.fromBitmap(activity.iconCache.get(DrawableNames.stopIndicator));
            final BitmapDescriptor icon5=BitmapDescriptorFactory.fromBitmap(activity.iconCache.get(DrawableNames.adBlueRefuelIndicator));
            final BitmapDescriptor icon6=BitmapDescriptorFactory.fromBitmap(activity.iconCache.get(DrawableNames.adBlueLossIndicator));
            final String dd=activity.getString(R.string.addressDetermination_dotDotDot);
            final long mil=System.currentTimeMillis();
            final String sday=activity.getString(R.string.day_shortcut);
            final String shour=activity.getString(R.string.hour_shortcut);
            final String smin=activity.getString(R.string.minute_shortcut);
            final String ssec=activity.getString(R.string.second_shortcut);
            final String sl=activity.getString(R.string.liter_shortcut);
            if(RouteAnimationMap_Activity.pinEventMarkers!=null)
                for(int i=0;i<RouteAnimationMap_Activity.pinEventMarkers.size();i++) {
                    final RouteAnimation.PinEventMarker pem=RouteAnimationMap_Activity.pinEventMarkers.get(i);
                    // Only pins without a marker get one. The start and finish pins made above,
                    // and any pin already placed, are skipped, so running this again adds no
                    // duplicate markers.
                    if(pem.marker==null){
                        pem.marker=activity.googleMap.addMarker(new MarkerOptions()
                                .position(new LatLng(pem.lat, pem.lon))
                                .anchor(0.5F,1));
                        pem.marker.setSnippet(activity.routeRepository.formatDateTime(pem.begin*1000L));
                        pem.geoData=dd;
                        // The type chooses the icon, z-index, title and visibility: 3 and 5 are
                        // losses, 4 and 6 are refuelings, 2 is parking and 1 is stopping. Any
                        // other type keeps the default icon, has no title and keeps the default
                        // visibility.
                        switch (pem.type) {
                            case 3:
                                pem.marker.setIcon(icon2);
                                pem.marker.setZIndex(3.0F);
                                // Loss and refuel titles show the pin's value with one decimal,
                                // with the liter abbreviation and a label. Locale.US keeps a dot
                                // as the decimal separator whatever the device language.
                                TextFormatter.setFormattedTitle(Locale.US,"%.1f",new Object[]{pem.value},sl,activity.getString(R.string.loss)+": ",pem.marker);
                                // Visibility follows the activity's animation settings. A
                                // switched-off pin kind still gets a marker; the marker is only
                                // hidden.
                                pem.marker.setVisible(activity.animationSettings.fuelLossesEnabled);
                            break;
                            case 5:
                                pem.marker.setIcon(icon6);
                                pem.marker.setZIndex(5.0F);
                                TextFormatter.setFormattedTitle(Locale.US,"%.1f",new Object[]{pem.value},sl,activity.getString(R.string.loss)+": ",pem.marker);
                                pem.marker.setVisible(activity.animationSettings.lossesAdBlueEnabled);
                            break;
                            case 4:
                                pem.marker.setIcon(icon1);
                                pem.marker.setZIndex(4.0F);
                                TextFormatter.setFormattedTitle(Locale.US,"%.1f",new Object[]{pem.value},sl,activity.getString(R.string.refueling)+": ",pem.marker);
                                pem.marker.setVisible(activity.animationSettings.fuelRefuelingEnabled);
                            break;
                            case 6:
                                pem.marker.setIcon(icon5);
                                pem.marker.setZIndex(6.0F);
                                TextFormatter.setFormattedTitle(Locale.US,"%.1f",new Object[]{pem.value},sl,activity.getString(R.string.refueling)+": ",pem.marker);
                                pem.marker.setVisible(activity.animationSettings.refuelingAdBlueEnabled);
                            break;
                            case 2:
                                pem.marker.setIcon(icon3);
                                pem.marker.setZIndex(2.0F);
                                // Parking and stopping titles show the pin's time as a full
                                // duration built from the day, hour, minute and second
                                // abbreviations, joined by a space.
                                pem.marker.setTitle(activity.getString(R.string.standing)+": "+activity.routeRepository.formatDurationFull(pem.time," ",sday,shour,smin,ssec));
                                pem.marker.setVisible(activity.animationSettings.parkingsEnabled);
                            break;
                            case 1:
                                pem.marker.setIcon(icon4);
                                pem.marker.setZIndex(1.0F);
                                pem.marker.setTitle(activity.getString(R.string.stopping)+": "+activity.routeRepository.formatDurationFull(pem.time," ",sday,shour,smin,ssec));
                                pem.marker.setVisible(activity.animationSettings.stopsEnabled);
                            break;
                        }
                    }
                }
            final long mil1=System.currentTimeMillis()-mil;
            final String ss1=String.valueOf(mil1);
        }
        // The summary is built as ordered groups. LinkedHashMap keeps insertion order, so the
        // groups appear as details, refuelings, losses, type 6 refuelings, type 5 losses and
        // exceedances.
        final ExpandableListView lv = activity.findViewById(R.id.routeAnimation_summaryList);
        final Map<GroupHeader, List<ChildItem>> g2c = new LinkedHashMap<>();
        final List<ChildItem> events = new ArrayList<>();
        final List<ChildItem> refuel = new ArrayList<>();
        final List<ChildItem> loss = new ArrayList<>();
        final List<ChildItem> refuelAdBlue = new ArrayList<>();
        final List<ChildItem> lossAdBlue = new ArrayList<>();
        final List<ChildItem> exceedances = new ArrayList<>();
        final String dayUnit = activity.getString(R.string.day_shortcut);
        final String hourUnit = activity.getString(R.string.hour_shortcut);
        final String minuteUnit = activity.getString(R.string.minute_shortcut);
        final String secondUnit = activity.getString(R.string.second_shortcut);
        final String literUnit = activity.getString(R.string.liter_shortcut);
        // Shown for every statistic that is null. For example, a null fuelConsumptionTotal shows
        // this dash instead of a number.
        final String ddd = "—";
        // The details header gets an empty value, while the exceedances header further down gets
        // null. Its rows pass -1 where the pin rows pass a drawable id.
        g2c.put(new GroupHeader(activity.getString(R.string.details), ""), events);
        {
            final Double d1 = RouteAnimationMap_Activity.animationHelper.averageSpeed;
            // Formats with one decimal, then adds the unit: 63.47 becomes "63.5" followed by the
            // km/h abbreviation.
            final String val = d1 == null ? ddd : String.format(Locale.US, "%.1f", RouteAnimationMap_Activity.animationHelper.averageSpeed) + activity.getString(R.string.kilometerPerHour_shortcut);
            events.add(new ChildItem(-1, activity.getString(R.string.averageSpeed), val));
        }
        {
            final Long l = RouteAnimationMap_Activity.animationHelper.totalDrivingTime;
            // Durations use the same full format as the parking pin titles.
            final String val = l == null ? ddd : activity.routeRepository.formatDurationFull(l, " ", dayUnit, hourUnit, minuteUnit, secondUnit);
            events.add(new ChildItem(-1, activity.getString(R.string.drivingTime), val));
        }
        {
            final Long l = RouteAnimationMap_Activity.animationHelper.totalStoppingTime;
            final String val = l == null ? ddd : activity.routeRepository.formatDurationFull(l, " ", dayUnit, hourUnit, minuteUnit, secondUnit);
            events.add(new ChildItem(-1, activity.getString(R.string.stoppingTime), val));
        }
        {
            final Long l = RouteAnimationMap_Activity.animationHelper.totalParkingTime;
            final String val = l == null ? ddd : activity.routeRepository.formatDurationFull(l, " ", dayUnit, hourUnit, minuteUnit, secondUnit);
            events.add(new ChildItem(-1, activity.getString(R.string.parkingTime), val));
        }
        {
            final Double d1 = RouteAnimationMap_Activity.animationHelper.fuelConsumptionTotal;
            final String val = d1 == null ? ddd : String.format(Locale.US, "%.1f", RouteAnimationMap_Activity.animationHelper.fuelConsumptionTotal) + literUnit;
            events.add(new ChildItem(-1, activity.getString(R.string.TotalConsumption), val));
        }
        {
            final Double d1 = RouteAnimationMap_Activity.animationHelper.pouredFuel;
            final String val = d1 == null ? ddd : String.format(Locale.US, "%.1f", RouteAnimationMap_Activity.animationHelper.pouredFuel) + literUnit;
            events.add(new ChildItem(-1, activity.getString(R.string.refueled), val));
        }
        {
            final Double d1 = RouteAnimationMap_Activity.animationHelper.lossFuel;
            final String val = d1 == null ? ddd : String.format(Locale.US, "%.1f", RouteAnimationMap_Activity.animationHelper.lossFuel) + literUnit;
            events.add(new ChildItem(-1, activity.getString(R.string.dissapeared), val));
        }
        {
            // These amounts are integers and are printed without decimals, unlike the fuel amounts
            // above.
            final Integer integer = RouteAnimationMap_Activity.animationHelper.adBluePoured;
            final String val = integer == null ? ddd : String.valueOf(integer)+literUnit;
            events.add(new ChildItem(-1, activity.getString(R.string.adBlueRefeueled), val));
        }
        {
            final Integer integer = RouteAnimationMap_Activity.animationHelper.adBlueLoss;
            final String val = integer == null ? ddd : String.valueOf(integer)+literUnit;
            events.add(new ChildItem(-1, activity.getString(R.string.adBlueGone), val));
        }
        {
            // Each count group carries its count in the header value. Its rows come from the
            // matching pins in the loop further down, so a count of 3 and the number of rows can
            // differ if the pins do not match it.
            final Integer l = RouteAnimationMap_Activity.animationHelper.refueling;
            final String val = l == null ? ddd : String.valueOf(l);
            g2c.put(new GroupHeader(activity.getString(R.string.numberOfRefuelings), val), refuel);
        }
        {
            final Integer l = RouteAnimationMap_Activity.animationHelper.losses;
            final String val = l == null ? ddd : String.valueOf(l);
            g2c.put(new GroupHeader(activity.getString(R.string.numberOfLosses), val), loss);
        }
        {
            final Integer l = RouteAnimationMap_Activity.animationHelper.adBlueRefueling;
            final String val = l == null ? ddd : String.valueOf(l);
            g2c.put(new GroupHeader(activity.getString(R.string.numberOfAdBlueRefuelings), val), refuelAdBlue);
        }
        {
            final Integer l = RouteAnimationMap_Activity.animationHelper.adBlueLosses;
            final String val = l == null ? ddd : String.valueOf(l);
            g2c.put(new GroupHeader(activity.getString(R.string.numberOfAdBlueLosses), val), lossAdBlue);
        }
        g2c.put(new GroupHeader(activity.getString(R.string.exceedances), null), exceedances);
        {
            final Integer l = RouteAnimationMap_Activity.animationHelper.maxSpeed;
            final String val = l == null ? ddd : String.valueOf(l) + activity.getString(R.string.kilometerPerHour_shortcut);
            exceedances.add(new ChildItem(-1, activity.getString(R.string.maxSpeed), val));
        }
        {
            final Integer l = RouteAnimationMap_Activity.animationHelper.exceedingTheSpeedLimit;
            final String val = l == null ? ddd : String.valueOf(l);
            exceedances.add(new ChildItem(-1, activity.getString(R.string.numberOfExceedancesVMax), val));
        }
        {
            final Integer l = RouteAnimationMap_Activity.animationHelper.maxRpm;
            final String val = l == null ? ddd : String.valueOf(l) + activity.getString(R.string.roundPerMinute_shortcut);
            exceedances.add(new ChildItem(-1, activity.getString(R.string.maxRpm), val));
        }
        {
            final Integer l = RouteAnimationMap_Activity.animationHelper.exceedingMaximalRpm;
            final String val = l == null ? ddd : String.valueOf(l);
            exceedances.add(new ChildItem(-1, activity.getString(R.string.numberOfExceedancesMaxRPM), val));
        }
        // Adds one row per pin of type 3, 4, 5 or 6 to its group. Start, finish, stop and parking
        // pins get no row. Each row starts with the address placeholder and keeps a reference to
        // its pin.
        for (final RouteAnimation.PinEventMarker pem : RouteAnimationMap_Activity.pinEventMarkers) {
            switch (pem.type) {
                case 3:
                    loss.add(new ChildItem(R.drawable.wskaznik_ubytek, activity.getString(R.string.addressDetermination_dotDotDot), String.format(Locale.US, "%.1f", pem.value) + literUnit, pem));
                break;
                case 5:
                    lossAdBlue.add(new ChildItem(R.drawable.wskaznik_ubytek_adblue, activity.getString(R.string.addressDetermination_dotDotDot), String.format(Locale.US, "%.1f", pem.value) + literUnit, pem));
                    break;
                case 4:
                    refuel.add(new ChildItem(R.drawable.wskaznik_tankowanie, activity.getString(R.string.addressDetermination_dotDotDot), String.format(Locale.US, "%.1f", pem.value) + literUnit, pem));
                break;
                case 6:
                    refuelAdBlue.add(new ChildItem(R.drawable.wskaznik_tankowanie_adblue, activity.getString(R.string.addressDetermination_dotDotDot),  String.format(Locale.US, "%.1f", pem.value) + literUnit, pem));
                    break;
            }
        }
        // Posts a TrackPointTask for the first event after 100 ms. When there are at least two
        // events, it also posts one for the last event after 200 ms. The third argument is 0 for
        // the first event and 1 for the last.
        if (RouteAnimationMap_Activity.routeEvents != null) {
            if (RouteAnimationMap_Activity.routeEvents.size() > 0) {
                final RouteAnimation.Event r = RouteAnimationMap_Activity.routeEvents.get(0);
                new Handler(Looper.getMainLooper()).postDelayed(new TrackPointTask(activity, r, 0), 100);
            }
            if (RouteAnimationMap_Activity.routeEvents.size() > 1) {
                final RouteAnimation.Event r = RouteAnimationMap_Activity.routeEvents.get(RouteAnimationMap_Activity.routeEvents.size() - 1);
                new Handler(Looper.getMainLooper()).postDelayed(new TrackPointTask(activity, r, 1), 200);
            }
        }
        // The adapter receives the groups as a list, in the same order the map gave them.
        final List<Map.Entry<GroupHeader, List<ChildItem>>> groups = new ArrayList<>(g2c.entrySet());

        final RouteAnimationMap_Activity.NoOpAdapterListener noOp = activity.new NoOpAdapterListener();

        activity.mapController = new RouteSummaryAdapter(activity, groups, noOp);

        lv.setAdapter(activity.mapController);
        final TextView km=activity.findViewById(R.id.routeAnimation_summary_km);
        final Double km2=RouteAnimationMap_Activity.animationHelper.totalDistance;
        // Distance is truncated to whole units, not rounded: 12.9 shows as 12.
        km.setText(km2 == null ? ddd : String.valueOf((int) km2.doubleValue())+activity.getString(R.string.kilometers_hortcut));
        final TextView l=activity.findViewById(R.id.routeAnimation_summary_l);
        final Double l2=RouteAnimationMap_Activity.animationHelper.fuelConsumptionTotal;
        l.setText(l2==null ? ddd : String.format(Locale.US, "%.1f", RouteAnimationMap_Activity.animationHelper.fuelConsumptionTotal)+activity.getString(R.string.liter_shortcut));
        final TextView time=activity.findViewById(R.id.routeAnimation_summary_time);
        final Long time2=RouteAnimationMap_Activity.animationHelper.totalTime;
        time.setText(time2==null ? ddd : activity.routeRepository.formatDurationFull(time2.longValue()," ",activity.getString(R.string.day_shortcut),activity.getString(R.string.hour_shortcut),activity.getString(R.string.minute_shortcut),activity.getString(R.string.second_shortcut)));
        final TextView al=activity.findViewById(R.id.routeAnimation_summary_avl);
        final Double al2=RouteAnimationMap_Activity.animationHelper.averageConsumption;
        // Average consumption is shown per hundred distance units: 8.46 becomes "8.5/100" followed
        // by the kilometre abbreviation.
        al.setText(al2 == null ? ddd : String.format(Locale.US, "%.1f", RouteAnimationMap_Activity.animationHelper.averageConsumption)+"/100"+activity.getString(R.string.kilometers_hortcut));
        final TextView slkm=activity.findViewById(R.id.routeAnimation_summary_start_lkm);
        final Integer dMeters=RouteAnimationMap_Activity.animationHelper.firstOdometer;
        // The odometer value is printed as an integer after the colon label and is followed by the
        // kilometre abbreviation.
        slkm.setText(dMeters==null ? ddd : activity.getString(R.string.lkm_colon)+" "+String.valueOf(RouteAnimationMap_Activity.animationHelper.firstOdometer)+activity.getString(R.string.kilometers_hortcut));
        final TextView elkm=activity.findViewById(R.id.routeAnimation_summary_end_lkm);
        final Integer eMeters=RouteAnimationMap_Activity.animationHelper.lastOdometer;
        elkm.setText(eMeters==null ? ddd : activity.getString(R.string.lkm_colon)+" "+String.valueOf(RouteAnimationMap_Activity.animationHelper.lastOdometer)+activity.getString(R.string.kilometers_hortcut));
        // Group 0, the details, opens at once. ExpandTask with index 1 is posted 600 ms later on
        // the current thread's looper.
        lv.expandGroup(0);
        new Handler(Looper.myLooper()).postDelayed(new ExpandTask(activity, 1), 600);
    }

    /**
     * Stores the activity and the kind that selects the onTrackChanged branch. Nothing is checked
     * here, so a null activity only shows up when a callback runs.
     */
    public RouteAnimationMapHandler(final RouteAnimationMap_Activity activity, final int kind) {
        super();
        this.kind=kind;
        this.activity=activity;
    }
}
