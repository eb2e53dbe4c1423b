package com.renrovel.mobile_terminal_4.activities;

import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.renrovel.mobile_terminal_4.model.reports.routeAnimation.RouteAnimation$PinEventMarker;
import app.ui.MapStateListener;
import app.ui.RouteAnimationCache;
import app.ui.RouteEventFlags;
import app.ui.RouteMapData;
import app.ui.RouteOptionsAdapter;
import app.ui.RouteSummaryAdapter;
import java.util.List;

import pl.renrovel.seris_smart_gps.R;

public class RouteAnimationMap_Activity
        extends BaseClass_Activity
        implements GoogleMap.OnCameraIdleListener,
        GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnMarkerClickListener,
        MapStateListener {

    /**
     * Static, so it is shared by all instances and outlives any single activity.
     */
    public static List<RouteAnimation$PinEventMarker> pinEventMarkers;
    public RouteSummaryAdapter mapController;
    public RouteEventFlags chartTransformer;
    public static RouteAnimationCache animationCache;
    public int selectedButtonId;

    // UI elements
    public TextView addressText;
    public TextView chartCellEngTemp;
    public TextView maxSpeedLabel;
    public ListView optionsList;
    public SeekBar seekBar;
    public ProgressBar progressBar;

    /**
     * Evaluates to "SUM_T1".
     */
    public static final String SUM_T1_KEY = "SUM_T" + "1";

    //---------------------------------------------------------------------------------------------------
    // Handles reverse-geocoding results; arg1 selects the target view
    //
    public class MapUpdateHandler extends android.os.Handler {

        /**
         * Messages are handled on the thread of the given looper; views are touched here, so it
         * must be the main looper.
         */
        public MapUpdateHandler(Looper looper) {
            super(looper);
        }

        // Handle received message
        @Override
        public void handleMessage(Message message) {
            // Messages that arrive after the activity is no longer valid are dropped, so no view
            // is touched.
            if(isActivityInvalid()) { return; }
            // Only what 1 carries an address; any other what leaves the text empty, so the target
            // view is cleared.
            String geoCode = "";
            switch(message.what){
                case 1:
                    geoCode = message.getData().getString("revgeo");
            }
            View view;
            // arg1 picks the destination: 0 is the address label, 1 and 2 are the summary start
            // and stop fields, 3 is a pin marker, 4 refreshes the summary list.
            switch(message.arg1){
                case 0:
                    progressBar.setVisibility(View.GONE);
                    addressText.setVisibility(View.VISIBLE);
                    view = addressText;
                    ((TextView)view).setText(geoCode);
                    break;
                case 1:
                    view = findViewById(R.id.summary_startAddress);
                    // The summary views exist only while that layout is shown, so a missing view
                    // ends handling here.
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
                    RouteAnimation$PinEventMarker eventMarker =
                            (RouteAnimation$PinEventMarker)message.obj;
                    if(eventMarker != null) {
                        eventMarker.geoData = geoCode;
                        // Calling showInfoWindow again redraws the open info window so it shows
                        // the new address.
                        if(eventMarker.marker != null) eventMarker.marker.showInfoWindow();
                    }
                    break;
                case 4:
                    // Refresh the summary list while the summary tab is selected
                    if(mapController != null)
                        if(selectedButtonId == R.id.routeAnimation_summaryBtn)
                            mapController.notifyDataSetChanged();
                    break;
            }
        }
    }

    //---------------------------------------------------------------------------------------------------
    public class NoOpAdapterListener implements RouteSummaryAdapter.AnimationCallback {
        public NoOpAdapterListener(RouteMapData d) {}
    }

    public class RouteOptionCheckListener implements CompoundButton.OnCheckedChangeListener {
        public RouteOptionCheckListener(RouteMapData d) {}

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

            // Only user taps reach the logic below; programmatic changes such as setChecked, or a
            // recycled list row rebinding its checkbox, are ignored so they don't overwrite the
            // flags or preferences.
            if (!compoundButton.isPressed()) return;

            boolean needRedraw = false;
            boolean needDisplayPins = false;
            TextView textView = (TextView) ((View) compoundButton.getParent()).findViewById((R.id.item_txt));
            int tag = (int) compoundButton.getTag();
            RouteOptionsAdapter.OptionsListAdapter adapter =
                    (RouteOptionsAdapter.OptionsListAdapter) optionsList.getAdapter();

            // The tag is used as an index into the adapter items; an index at or past the end is
            // skipped instead of throwing.
            if (adapter.items != null && tag < adapter.items.size()) {
                adapter.items.get(tag).enabled = isChecked;
            }

            // The option is identified by its visible label text, not by the tag, so renaming any
            // of these strings or showing a label that differs from the resource makes the toggle
            // silently do nothing beyond updating the adapter item.
            if (textView.getText().equals(getText(R.string.wholeRoute))) {

                // Whole route and track exclude each other
                chartTransformer.allRouteEnabled = isChecked;
                // Turning whole route on turns the track off and the reverse, so at most one of
                // the two is ever enabled after a tap here.
                chartTransformer.tailsEnabled = !isChecked;
                adapter.updateOptionLabel(R.string.showTrack,
                        !isChecked);
                adapter.notifyDataSetChanged();
                needRedraw = true;
            } else if (textView.getText().equals(getText(R.string.showTrack))) {
                chartTransformer.tailsEnabled = isChecked;
                // When ON - switch OFF whole route button
                chartTransformer.allRouteEnabled = !isChecked;
                adapter
                        .updateOptionLabel(R.string.wholeRoute,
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

            // All eight flags are written together each time, so the stored options always mirror
            // the current chartTransformer state. commit is synchronous and runs on the UI thread.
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

            // Pin toggles only change marker visibility; the polyline is redrawn only for the
            // whole route or track options, and never in the same call as a pin update.
            if (needDisplayPins) {
                // Markers not yet created are skipped, so they keep their current visibility until
                // they are added.
                for (RouteAnimation$PinEventMarker ev : pinEventMarkers) {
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
                        // Unknown marker types keep their current visibility.
                        default:
                            continue;
                    }
                    marker.setVisible(visible);
                }
            } else {
                if (needRedraw) {
                    // The redraw uses the current seek bar position, so the route is drawn up to
                    // the point the animation has reached.
                    drawRoutePolyline(seekBar.getProgress());
                }
            }
        }
    }
}
