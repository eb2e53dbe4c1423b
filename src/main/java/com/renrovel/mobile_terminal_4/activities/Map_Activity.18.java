package com.renrovel.mobile_terminal_4.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import app.ui.CarState;
import app.ui.MapCallbacks;
import app.ui.MapSettings;
import app.ui.RouteData;
import app.ui.SettingsHolder;
import app.ui.UiUpdateRunnable;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.renrovel.mobile_terminal_4.model.reports.routeAnimation.RouteAnimation$PinEventMarker;
import com.renrovel.mobile_terminal_4.viewPagers.CarViewPager;
import java.util.ArrayList;
import java.util.List;

import pl.renrovel.seris_smart_gps.R;

public class Map_Activity extends BaseClass_Activity
        implements GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMapClickListener,
        GoogleMap.OnMapLongClickListener,
        GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraIdleListener,
        GoogleMap.OnPolygonClickListener,
        MapCallbacks.DataListener, MapCallbacks.ListAdapterCallback {
	public AppCompatTextView addressText3, addressText2, dayDrivingLabel, geofenceLabel, altitudeText;
	public SwitchCompat geoSwitch, followSwitch;
	public static List<CarState> cars;
	public static Dialog progressDialog;
    public boolean dataReady;
	
	public CarState selectedCar;
	public RouteData routeTrack;
	public List<RouteAnimation$PinEventMarker> pinEventMarkers;
	public GoogleMap googleMap;
	public MapSettings carViewSettings;
	public ArrayList<String> activeIconIds;
	public ArrayList<String> selectedNames;      // selected tags for filter, or null if no tags
	public Marker selectedMarker;
	public String selectedMarkerId; // ID of the selected marker
	
	public boolean busy; //for check if map is on move
	public boolean panelOpen; //true if panel is open
    public int selectedTab;
	public final Object trackLock = new Object();
	public long lastUpdateTime;
	public CarViewPager mainPager, carViewPager, infoViewPager, routeViewPager; //pagers for switch views

	public final void updateGeoSwitches(CarState carState) {
		if (!SettingsHolder.geoSettings.sentGeo ||
		    (carState.sent == null) ||
		    (carState.sent.getEtollSentGeoLocatorNumber() == null) ||
		    carState.sent.getEtollSentGeoLocatorNumber().isEmpty()) {
			geoSwitch.setChecked(false);
			geoSwitch.setEnabled(false);
			
			followSwitch.setEnabled(false);
			followSwitch.setChecked(false);
		}
		else {
			geoSwitch.setEnabled(true);
			followSwitch.setEnabled(true);
			
			geoSwitch.setChecked(carState.sent.getSend1SENT() != null &&
			                     carState.sent.getSend1SENT());
			
			followSwitch.setChecked(carState.sent.getSend2SENT() != null &&
			                        carState.sent.getSend2SENT());
		}
	}

	/**
	 * Sets the marker anchor depending on the car view mode:
	 * - Mode 1/2: anchor 0.65
	 * - other modes: anchor 0.5 (center)
	 */
	public final void setMarkerAnchor(CarState carState) {
		// Modes 1 and 2 lift the vertical anchor to 0.65, so the icon's point of contact sits
		// below its centre. Every other mode, including unknown values, centres the icon at 0.5.
		switch (carViewSettings.carViewMode) {
			case 1:
			case 2:
				carState.marker.setAnchor(0.5f, 0.65f);
				break;
			default:
				carState.marker.setAnchor(0.5f, 0.5f);
				break;
		}
	}

	public final CarState findCarByMarker2(Marker marker) {
		if(marker != null && cars != null)
			for (CarState car : cars)
				if (car.marker != null && marker.getId().equals(car.marker.getId()))
					return car;
		return null;
	}

	public final CarState focusSelectedCar(boolean b) {
		CarState sc = findSelectedPin();
		if(sc == null || googleMap == null)
			return null;

		lastUpdateTime = System.currentTimeMillis();
		// Only the first selected car that has a marker is refreshed and focused; the loop always
		// stops after handling it.
		for(CarState carState : cars) {
			if(!carState.isSelected || carState.marker == null)
				continue;
			else
			{
				// A zero latitude or longitude is treated as "no fix", so the selection timestamp
				// keeps its previous value for such a car.
				if(carState.carEvent.lat != 0.0 && carState.carEvent.lon != 0.0)
				{
					carState.selectedTimestamp = lastUpdateTime;
				}
			}

			refreshCarLabels(carState, b);

			focusMarker(carState);

			// If invalid GPS, stop here
			if (!carState.carEvent.isPositionCorrect)
				return null;

			break;
		}
		return sc;
	}

	public final boolean selectCarById(String carId) {
		// Selection only works once data is ready and at least one car exists, otherwise nothing
		// is changed and false is returned.
		if (carId == null || carId.isEmpty() || !dataReady || cars == null || cars.size() == 0)
			return false;

		clearSelection();

		for (CarState carState : cars) {
			// reset the selection of every car
			carState.isSelected = false;

			if (!carState.id.equals(carId)) continue;

			if (carState.marker == null)
				continue;

			// A marker id that differs from selectedMarkerId means a new car was chosen. The same
			// id means the user tapped the current car again.
			if (!carState.marker.getId().equals(selectedMarkerId)) {
				// different car - close current panel first
				if (panelOpen && selectedTab == R.id.messagesBtn) {
					Runnable messagesRun = new MarkerRemoveRunnable(this, carState);
					showMessages(true, false, carState, messagesRun);
				}
				else if(panelOpen && selectedTab == R.id.notesBtn) {
					Runnable notesRun = new GeocodeRunnable(this, carState.id, null);
					showNotes(true, false, notesRun);
				}

				//If signal GPS position is incorrect, return without selecting
				if (!carState.carEvent.isPositionCorrect)
					return false;

				carState.marker.toString();

				// Clearing the stored id first means selectMarker never sees the new car as
				// already selected.
				selectedMarkerId = "";
				selectMarker(carState, true);

				//Reset pagers to their first page
				mainPager.showPage(0, false);
				carViewPager.showPage(0, false);
				infoViewPager.showPage(0, false);
				routeViewPager.showPage(0, false);

				// remove previous event markers
				removeEventMarkers(pinEventMarkers);

				// remove last route
				clearRouteTrack(routeTrack);

				// A new selection switches the view mode to 1 after the old route and event
				// markers are removed.
				SettingsHolder.viewMode.set(1);
			}
			else {
				// user selected the same car again
				carState.isSelected = true;
				// Reselecting the same car keeps the pagers, route and event markers as they are.
				selectedCar = carState;

				if (!panelOpen) {
					showSelectedMarker(true);
				}
			}
			return true;
		}
		return false;
	}

	// Removes the route polyline and clears its track points
	public final void clearRouteTrack(RouteData route) {
		// The polyline is removed from the map and its reference is cleared, so a second call does
		// nothing.
		if (route.poly != null) {
			route.poly.remove();
			route.poly = null;
		}
		if (route.trackList != null) {
			// The track list is cleared under trackLock so it never changes while other code
			// holding the same lock is reading it.
			synchronized (trackLock) {
				route.trackList.clear();
			}
		}
	}

	public final void updateOnUiThread(boolean changed) {
		// The update is applied at once on the main thread; from any other thread it is posted to
		// the UI thread.
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			applyUpdate(changed);
		}
		else {
			runOnUiThread(new UiUpdateRunnable(this, changed, 0));
		}
	}

	@Override
	public void onDataChanged(int type) {
	}

	public LinearLayout updateFilterIconsLayout() {
		LinearLayout layout = findViewById(R.id.mapFilterIconsLayout);
		// The bar is hidden only when both filters are null or empty. Each button is hidden only
		// when its list is null, so an empty but non-null list still shows its button.
		if(((activeIconIds == null) || activeIconIds.isEmpty()) &&
		   ((selectedNames == null) || selectedNames.isEmpty())) {
			layout.setVisibility(View.GONE);
			return null;
		}
		layout.setVisibility(View.VISIBLE);
		if(activeIconIds == null)
			layout.findViewById(R.id.mapFilterVehicleButton).setVisibility(View.GONE);
		if(selectedNames == null)
			layout.findViewById(R.id.mapFilterTagButton).setVisibility(View.GONE);
		return layout;
	}

	@Override
	public void onCameraIdle() {
		busy = false;
	}

	@Override
	public void onCameraMoveStarted(int i) {
		// Only gestures and API animations mark the map as moving. Other move reasons leave busy
		// unchanged until onCameraIdle resets it.
		if(i == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE ||
		   i == GoogleMap.OnCameraMoveStartedListener.REASON_API_ANIMATION) {
			busy = true;
		}
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

	@Override
	public void onMapClick(LatLng latLng) {
		if (selectedMarker != null)
			selectedMarker.showInfoWindow();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// assign as new intent of the activity
		setIntent(intent);
		handleNotificationIntent(intent);
	}

}
