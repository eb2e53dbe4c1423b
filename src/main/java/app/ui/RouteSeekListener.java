/*
 * Keeps the route animation map in step with the seek bar. Each progress change moves the chart
 * cursor, but only for user drags. It then shows the event at that index and moves the current
 * marker there with a freshly built icon. It recentres the camera and stores the index as
 * chartPeriod. Finally it shows the progress bar in place of the address text and, when tails are
 * enabled, redraws the route segment. Touch start resets chartPeriod to -1, and release requests
 * the address for the current position.
 */
package app.ui;

import android.view.View;
import android.widget.SeekBar;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.renrovel.mobile_terminal_4.activities.RouteAnimationMap_Activity;
import com.renrovel.mobile_terminal_4.model.reports.routeAnimation.RouteAnimation;

import java.util.List;

public class RouteSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final RouteAnimationMap_Activity activity;

    // region Constructors
    public RouteSeekListener(RouteAnimationMap_Activity activity) {
        this.activity = activity;
    }
    //endregion

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { // Таскают "бегунок"
        if (fromUser)
            activity.updateChartCursor(progress);

        activity.showEvent(progress, false);

        // Перемещаем текущий маркер на новую позицию
        List<RouteAnimation.Event> routeEvents = RouteAnimationMap_Activity.routeEvents;
        // The marker moves only when there are at least two events and progress is a valid index;
        // with 5 events, progress 5 is skipped and the marker stays put.
        if (activity.currentMarker != null && routeEvents != null && routeEvents.size() >= 2 && progress < routeEvents.size()) {
            RouteAnimation.Event event = routeEvents.get(progress);
            LatLng newPosition = new LatLng(event.lat, event.lon);
            activity.currentMarker.setPosition(newPosition);

            // Обновляем иконку маркера при изменении ползунка
            BitmapDescriptor newIcon = activity.createMarkerIcon(event, activity.getStatusText(event));
            activity.currentMarker.setIcon(newIcon);
        }

        // Перемещаем камеру к маркеру
        if (activity.currentMarker != null) {
            // Reuses the map's current zoom, so the camera only pans to the marker and never
            // changes scale.
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(activity.currentMarker.getPosition(), activity.googleMap.getCameraPosition().zoom);
            activity.googleMap.moveCamera(update);
        }

        activity.chartPeriod = progress;
        activity.progressBar.setVisibility(View.VISIBLE);
        activity.addressText.setVisibility(View.GONE);
        if (activity.animationSettings.tailsEnabled) {
            // Reads progress from the activity's own seek bar rather than the callback argument.
            activity.drawRouteSegment(activity.seekBar.getProgress());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) { // Пользователь начал двигать ползунок
        // The next progress change overwrites this -1 with the new index.
        activity.chartPeriod = -1;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) { // пользователь отпустил ползунок
        activity.requestCurrentAddress();
    }
}
