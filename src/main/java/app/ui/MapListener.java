/*
 * Handles map events for Map_Activity, with the mode field choosing which track setting a track
 * change updates. onTrackChanged stores the value in the shared SettingsHolder.trackSettings,
 * writes all four track preferences, and reloads the activity's car tracks. onCameraIdle fits the
 * camera to a fixed bounding box, then registers the activity itself as the camera-idle listener.
 * onMapLoaded wires the zoom, search and bottom-navigation buttons and restarts the activity's
 * worker.
 */
package app.ui;

import android.content.SharedPreferences;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.renrovel.mobile_terminal_4.activities.Map_Activity;

import java.util.List;

import pl.renrovel.seris_smart_gps.R;

import valvirel.Vehicle;

public final class MapListener implements TrackChangeListener, GoogleMap.OnMapLoadedCallback,
		GoogleMap.OnCameraIdleListener, NotificationController.MapActions {

	/**
	 * Selects the branch in onTrackChanged: 0 updates track length, and any other value updates
	 * track thickness.
	 */
	public final int mode;
	public final Map_Activity activity;

	@Override
	public void onTrackChanged(int trackLength) {
		switch (mode) {
			case 0: {
				Map_Activity activity = this.activity;
				List<Vehicle> vehicles = Map_Activity.vehicles;

				TrackSettings trackSettings = SettingsHolder.trackSettings;
				trackSettings.trackLength = trackLength;

				// All four track values are rewritten, so the unchanged ones are saved with their
				// current in-memory values; apply() writes asynchronously.
				SharedPreferences.Editor editor = PrefsProvider.getPreferences(activity).edit();
				editor.putInt("map_trackLength", trackSettings.trackLength);
				editor.putInt("map_trackThickness", trackSettings.trackThickness);
				editor.putInt("map_trackLengthRouteAnimation", trackSettings.trackLengthRouteAnimation);
				editor.putInt("map_trackThicknessRouteAnimation", trackSettings.trackThicknessRouteAnimation);
				editor.apply();

				// Reloads the car tracks so the map reflects the new setting.
				activity.loadItemDetails(activity.carViewSettings.carTracks);
			}
			break;

			default: {
				Map_Activity activity = this.activity;
				List<Vehicle> vehicles = Map_Activity.vehicles;

				TrackSettings trackSettings = SettingsHolder.trackSettings;
				// Here the incoming value becomes the thickness, and the length keeps its previous
				// value.
				trackSettings.trackThickness = trackLength;

				SharedPreferences.Editor editor = PrefsProvider.getPreferences(activity).edit();
				editor.putInt("map_trackLength", trackSettings.trackLength);
				editor.putInt("map_trackThickness", trackSettings.trackThickness);
				editor.putInt("map_trackLengthRouteAnimation", trackSettings.trackLengthRouteAnimation);
				editor.putInt("map_trackThicknessRouteAnimation", trackSettings.trackThicknessRouteAnimation);
				editor.apply();

				activity.loadItemDetails(activity.carViewSettings.carTracks);
			}
			break;
		}
	}

	@Override
	public void onCameraIdle() {
		Map_Activity activity = this.activity;
		List<Vehicle> vehicles = Map_Activity.vehicles;

		LatLngBounds.Builder latLngBoundsBuilder = new LatLngBounds.Builder();
		latLngBoundsBuilder.include(new LatLng(54.150292, 13.760953));
		latLngBoundsBuilder.include(new LatLng(48.793205, 24.395719));
		LatLngBounds latLngBounds = latLngBoundsBuilder.build();

		// The second argument is padding in pixels around the box.
		activity.googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 20));
		// Hand camera idle events back to the activity once the initial bounds are applied
		activity.googleMap.setOnCameraIdleListener(activity);
	}

	@Override
	public void onMapLoaded() {
		Map_Activity activity = this.activity;
		List<Vehicle> vehicles = Map_Activity.vehicles;

		FloatingActionButton fab = activity.findViewById(R.id.mapZoomIn);
		// Each button gets its own MapActionListener with a distinct action code, from 9 to 12,
		// tied to the button it is set on.
		fab.setOnClickListener(new MapActionListener(activity, 9));

		FloatingActionButton zoomOutButton = activity.findViewById(R.id.mapZoomOut);
		zoomOutButton.setOnClickListener(new MapActionListener(activity, 10));

		FloatingActionButton zoomToAllCarsButton = activity.findViewById(R.id.mapZoomToAllCars);
		zoomToAllCarsButton.setOnClickListener(new MapActionListener(activity, 11));

		FloatingActionButton searchButton = activity.findViewById(R.id.mapSearch);
		searchButton.setOnClickListener(new MapActionListener(activity, 12));

		// One inner-class listener instance serves all four bottom-navigation buttons and must be
		// created through the activity instance.
		Map_Activity.BottomNavClickListener listener = activity.new BottomNavClickListener();
		activity.findViewById(R.id.bottomNaviCarButton).setOnClickListener(listener);
		activity.findViewById(R.id.bottomNaviReportsButton).setOnClickListener(listener);
		activity.findViewById(R.id.bottomNaviOrdersButton).setOnClickListener(listener);
		activity.findViewById(R.id.bottomSettingsButton).setOnClickListener(listener);

		activity.restartWorker(null);
	}

	/**
	 * The mode is stored without a range check, so any non-zero value behaves as thickness mode.
	 */
	public MapListener(Map_Activity activity, int mode) {
		this.mode = mode;
		this.activity = activity;
	}

}
