/*
 * Receives broadcasts carrying a "MESSAGE" extra and maps each known value to actions on the map
 * activity passed in at construction: reloading the vehicle list, resetting or applying filters,
 * refreshing messages or counters, showing a snackbar, recreating the activity, or storing an
 * e-toll sent record on a vehicle. Absent or unknown messages do nothing. The receiver reads and
 * writes the activity's public fields directly, so every handled message changes that activity's
 * state.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.renrovel.mobile_terminal_4.activities.Map_Activity;

import pl.renrovel.seris_smart_gps.R;

import valvirel.Vehicle;

public class MapMessageReceiver extends BroadcastReceiver {

	public final Map_Activity mapActivity;

	public MapMessageReceiver(Map_Activity activity) {
		this.mapActivity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String msg = intent.getStringExtra("MESSAGE");
		// Switching on a null String throws NullPointerException, so a broadcast without the extra
		// is dropped here.
		if (null == msg) return;

		switch (msg) {
			case "VEHICLE_LIST_REDOWNLOAD":
				onVehicleListRedownload(intent);
				break;
			case "TEMP_ALARM_ADDED_EDITED":
			case "TEMP_ALARM_DELETED":
				MessageBar.makeSnackbar(mapActivity.findViewById(R.id.mainView),
						msg.equals("TEMP_ALARM_ADDED_EDITED") ? mapActivity.getString(R.string.alarmAddedEdited) : mapActivity.getString(R.string.alarmDeleted), 0).show();
				break;
			case "RELOAD_MESSAGES":
				// The message list is redrawn only when the bottom panel is open on the messages
				// tab, but isRunning is set to true in every case.
				if (mapActivity.bottomPanelShown && mapActivity.selectedTabButtonId == R.id.messagesBtn) {
					Vehicle carState = mapActivity.selectedCar;
					mapActivity.showMessages(true, false, carState, new Map_Activity.MarkerRemoveRunnable(mapActivity, carState));
				}
				mapActivity.isRunning.set(true);
				break;
			case "REFRESH_MESSAGE_COUNTERS":
				mapActivity.updateUnassignedCount();
				break;
			case "UNREGISTER_NEWS_HANDLER":
				mapActivity.cancelPendingClear();
				break;
			case "VEHICLE_LIST_FILTERS_CLEAR":
				mapActivity.activeIconIds = null;
				mapActivity.selectedNames = null;
				mapActivity.updateFilterIconsLayout();
				mapActivity.updateCarMarkers();
				mapActivity.fitCameraToMarkers();
				break;
			case "ACTIVITY_RELOAD":
				if (mapActivity.getIntent() != null)
					mapActivity.getIntent().removeExtra("BUNDLE_MSG__MESSAGE");
				mapActivity.resetRouteState();
				mapActivity.recreate();
				break;
			case "TRACKS_RELOAD ":
				mapActivity.loadItemDetails(mapActivity.carViewSettings.carTracks);
				break;
			case "VEHICLE_LIST_FILTERS_CHANGED":
				VehicleFilterUpdater.loadFilters(mapActivity, mapActivity.displaySettings);
				DisplaySettings displaySettings = mapActivity.displaySettings;
				boolean iconGroupChanged = displaySettings.vehicleIconsGroup;
				boolean markerGroupChanged = displaySettings.vehicleTagsMarkers;
				// With neither grouping flag set, both icon and name selections are cleared; with
				// only vehicleIconsGroup set, only names are cleared and the redraw ends early;
				// with vehicleTagsMarkers set, both selections are kept.
				if (!iconGroupChanged && !markerGroupChanged) {
					mapActivity.activeIconIds = null;
					mapActivity.selectedNames = null;
				}
				if (iconGroupChanged) {
					if (!markerGroupChanged) {
						mapActivity.selectedNames = null;
						mapActivity.updateFilterIconsLayout();
						mapActivity.updateCarMarkers();
						mapActivity.fitCameraToMarkers();
						break;
					}
				}
				mapActivity.updateFilterIconsLayout();
				mapActivity.updateCarMarkers();
				mapActivity.fitCameraToMarkers();
				break;
			case "FCM_ETOLL_SENT":
				parseFCMETollSent(intent.getStringExtra("MESSAGE_PARAM1"));
				break;
		}
	}

	private void onVehicleListRedownload(Intent intent) {
		// Missing extras fall back to false and -1.
		boolean tempShow = intent.getBooleanExtra("MESSAGE_PARAM1", false);
		int tempIdx = intent.getIntExtra("MESSAGE_PARAM2", -1);
		mapActivity.isTemperatureShown = tempShow;
		mapActivity.tiltValue = tempIdx;
		// Workers stop before the shared counters, animation guard and cache timestamp are zeroed,
		// so restartWorker starts from reset state.
		mapActivity.stopWorkers();
		mapActivity.isOdometerShown = true;

		Session.cameraCounter.set(0);
		Session.routeCounter.set(0);
		Session.followCounter.set(0);
		mapActivity.animationGuard.set(0);
		Session.cacheTimestamp = 0L;

		mapActivity.selectedMarkerId = "";
		mapActivity.selectedIndex = -1;

		// id of the selected vehicle to restore after the reload, null when nothing was selected
		String selectedId = null;

		// A selection is remembered only while the panel is open and the selected pin has a map
		// marker; otherwise restartWorker receives null.
		if (mapActivity.bottomPanelShown) {
			Vehicle carState = mapActivity.findSelectedPin();
			if (carState != null && carState.marker != null)
				selectedId = carState.id;

			mapActivity.animateBottomPanel(false);
			mapActivity.clearSelectedVehicle();
			mapActivity.clearSelection();
		}
		if (Map_Activity.vehicles != null) {
			for (Vehicle carState : Map_Activity.vehicles) {
				// Markers of vehicles not flagged normalMarker are removed from the map before the
				// worker restarts.
				if (!carState.normalMarker && carState.marker != null) {
					carState.marker.remove();
				}
			}
		}

		mapActivity.restartWorker(selectedId);
	}
	private void parseFCMETollSent(String msgContent) {
		// A null or empty parameter ends the method before parsing.
		if (null == msgContent || msgContent.isEmpty()) return;

		ETollSentPayload payload;

		try {

			Gson gson = new Gson();
			// Malformed JSON makes Gson throw JsonParseException, which is logged and the message
			// dropped.
			payload = gson.fromJson(msgContent, new ReportTypeToken(mapActivity).getType());
		} catch (JsonParseException e) {
			Logger2.error("(parseFCMETollSent:Gson parse) ", e);
			return;
		}

		// The record is applied only if it has sent info, a device id different from this
		// installation's, and a non-empty sent id.
		if ((payload.getSentInfo() != null)
				&& (!Installation.installId.equals(payload.getDeviceId())))
			if (payload.getSentInfo().getId() != null && !payload.getSentInfo().getId().isEmpty()) {
				// Vehicle ids not in vehiclesById are ignored.
				Vehicle carState = Map_Activity.vehiclesById.get(payload.getSentInfo().getVehicleId());
				if (null != carState) {

					carState.sent = payload.getSentInfo();

					// The switches are refreshed for the currently selected pin while the panel is
					// shown, which need not be the vehicle just updated.
					Vehicle carState1 = mapActivity.findSelectedPin();
					if (null != carState1 && mapActivity.bottomPanelShown)
						mapActivity.updateGeoSwitches(carState1);

				}
			}
	}
}
