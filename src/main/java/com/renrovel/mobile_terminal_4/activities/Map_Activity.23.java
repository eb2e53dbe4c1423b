package com.renrovel.mobile_terminal_4.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.renrovel.mobile_terminal_4.helpers.ListItemManager;
import com.renrovel.mobile_terminal_4.model.reports.routeAnimation.RouteAnimation;
import app.AccountSettings;
import app.ui.CarState;
import androidx.core.content.ContextCompat;
import app.ui.MessageDialog;
import androidx.appcompat.widget.PopupMenu;
import app.ui.MapCallbacks;
import app.ui.MapMenuClickListener;
import app.ui.MarkerTag;
import app.ui.MenuItem2;
import app.MenuItemAdapter;
import app.ui.NoteMenuListener;
import app.RouteMarkerTag;
import app.SettingsHolder;
import java.util.List;

import pl.renrovel.seris_smart_gps.R;

public class Map_Activity extends BaseClass_Activity implements GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener, GoogleMap.OnCameraMoveStartedListener,
																GoogleMap.OnCameraIdleListener, GoogleMap.OnPolygonClickListener, MapCallbacks.DataListener, MapCallbacks.ListAdapterCallback {
 
	//Quelques boutons et trucs
	public static Dialog progressDialog;
	public SwitchCompat followSwitch;
	
	//Carte et marqueurs
	public static AccountSettings cacheHolder;  
	public static List<CarState> carStates;
	public long lastRefreshTime;
		
	//Les couleurs utilisées
	public int accentColor;
	public int mode;
	
	//Stockage temporaire de marqueurs
	public List<RouteAnimation.PinEventMarker> pinEventMarkers;
	
	public ListItemManager listAdapterHelper;
		
    public BroadcastReceiver updateReceiver; 	
	
	public class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

		@Override
		public View getInfoWindow(Marker pin) {
			// Until car states are loaded, every marker falls back to the default info window.
			if (carStates == null) {
				return null;
			}
			Object tag = pin.getTag();
			// Route-animation markers get no custom frame here; returning null falls back to the
			// default frame, with contents from getInfoContents.
			if (tag instanceof RouteMarkerTag) { ///Animation des trajets
			} else {
				for (CarState carState : carStates) {
					if (carState.marker != null && pin.getId().equals(carState.marker.getId())) {
						// A "normal" car marker returns null so the map draws its standard frame
						// around getInfoContents; any other car marker gets the dummy layout as
						// its whole window, so getInfoContents is not consulted for it.
						if (carState.normalMarker) {
							return null;
						} else {
							return getLayoutInflater().inflate(R.layout.map_dummy_infowindow, null);
						}
					}
				}
			}
			return null;
		}

		@Override
		public View getInfoContents(Marker pin) {
			if (carStates == null) {
				return null;
			}
			Object tag = pin.getTag();
			if (tag instanceof RouteMarkerTag) { ///Animation des trajets
				RouteMarkerTag markerTag = (RouteMarkerTag) tag;
				// Only route markers of type 2 get the custom callout; other route marker types
				// fall through to the default contents.
				if (markerTag.getType() == 2) {
					if (pinEventMarkers == null) {
						return null;
					}
					for (RouteAnimation.PinEventMarker marker : pinEventMarkers) {
						// Pin event entries may have no map marker yet; skip them rather than
						// compare a null id.
						if (marker.marker == null) {
							continue;
						}
						if (marker.marker.getId().equals(pin.getId())) {
							View myContentsView = getLayoutInflater().inflate(R.layout.route_animation_custom_callout, null);
							((TextView) myContentsView.findViewById(R.id.routeAnimation_callout_title)).setText(marker.marker.getTitle());
							((TextView) myContentsView.findViewById(R.id.routeAnimation_callout_snippet)).setText(marker.marker.getSnippet());
							TextView tv = myContentsView.findViewById(R.id.routeAnimation_callout_geo);
							// The geo line keeps its layout text when no geocoded data is
							// available.
							if (marker.geoData != null) {
								tv.setText(marker.geoData);
							}
							return myContentsView;
						}
					}
				}
			} else {
				for (CarState carState : carStates) {
					if (carState.marker != null && pin.getId().equals(carState.marker.getId())) {
						if (carState.normalMarker) {
							View myContentsView = getLayoutInflater().inflate(R.layout.map_custom_callout, null);

							((TextView) myContentsView.findViewById(R.id.callout_title)).setText(carState.marker.getTitle());
							((TextView) myContentsView.findViewById(R.id.callout_snippet)).setText(carState.marker.getSnippet());
							// The geo line is shown only when the tag is a MarkerTag, because the
							// text comes from that tag.
							if (tag instanceof MarkerTag) {
								TextView tv = myContentsView.findViewById(R.id.callout_geo);
								tv.setText(((MarkerTag) tag).getGeoText());
								tv.setVisibility(View.VISIBLE);
							}

							return myContentsView;
						} else {
							return null;
						}
					}
				}
			}
			return null;
		}
	}
	
	/**
	 * Detaching from the map and setting marker to null comes before removing the state from the
	 * list, so no stale marker remains reachable through it.
	 */
	public class InfoWindowClickListener implements GoogleMap.OnInfoWindowClickListener {  //Retire le marqueur et l'état du véhicule correspondant
		@Override
		public void onInfoWindowClick(Marker marker) {
			CarState state = findCarByMarker2(marker);
			if (state != null) {
				if (state.marker != null) {
					state.marker.remove();
					state.marker = null;
				}
				carStates.remove(state);
			}
		}
	}
	
	//***Carte***
	public static class MarkerRemoveRunnable implements Runnable {
		public final CarState pin;
		public final Map_Activity mapActivity;
		
		public MarkerRemoveRunnable(Map_Activity activity, CarState state) {
			mapActivity = activity;
			pin = state;
		} 
		
		@Override
		public void run() {
			// A null state means nothing to load, so the task is never started for it.
			if (pin == null) return; 
			new LoadMessagesTask(mapActivity, null).execute(new CarState[]{pin});
		}
	} 
	
	public class GeocodeRunnable implements Runnable {
		public final String address;
		public final Map_Activity mapActivity;
		
		public GeocodeRunnable(Map_Activity activity, String adr) {
			mapActivity = activity;
			address = adr;
		} 
		
		@Override
		public void run() {
			// A lookup is skipped for a null or empty address and while the default helper is
			// busy, so requests do not overlap.
			if ((address != null) && !address.isEmpty() && !defaultHelper.busy) {
				new EmptyTask(mapActivity).execute(new String[]{address});
			}
		}
	}

	public class ItemLongClickListener implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(View view) {
			// The position is captured now, because the popup listener needs it after the menu is
			// shown.
			int position = listAdapterHelper.listView.getPositionForView(view);
            PopupMenu popup = new PopupMenu(Map_Activity.this, view, 0, androidx.appcompat.R.attr.popupMenuStyle, 0);
            popup.getMenuInflater().inflate(R.menu.notes_item_longclick_menu, popup.getMenu());

            popup.show();

			// Set up the menu item click listener
            popup.setOnMenuItemClickListener(new NoteMenuListener(this, position));

			return true;
		}
	}

	public class BottomNavClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.bottomSettingsButton:
					openSettings(Map_Activity.this, null);
					break;
				case R.id.bottomNaviReportsButton:
				case R.id.bottomNaviOrdersButton:
					// A connection state of 0 disables the reports and orders menus; the tap is
					// ignored.
					if (SettingsHolder.connectionState.get() == 0) {
						break;
					}
					if (view.getId() == R.id.bottomNaviReportsButton) {
						List<MenuItem2> list = getMenuItems();
						// With no report items the dialog is not opened at all.
						if ((list == null) || list.isEmpty()) {
							return;
						}
						MessageDialog helper = new MessageDialog();
						helper.showListDialog(Map_Activity.this, null, new MenuItemAdapter(Map_Activity.this, list), true, false,
								getString(R.string.close).toUpperCase(), new MapMenuClickListener(Map_Activity.this, helper), null);
					} else {
						List<String> list = buildOrderMenu();
						// An empty order list still opens the dialog; only null cancels it.
						if (list == null) {
							return;
						}
						ArrayAdapter<String> adapter = new ArrayAdapter<>(Map_Activity.this, R.layout.item_single_centered, R.id.trips_txt, list);
						ListView listView = new ListView(Map_Activity.this);
						listView.setAdapter(adapter);
                        listView.setDivider(Map_Activity.this.getDrawable(R.drawable.listitem_divider));
						listView.setDividerHeight(1);
						// Inside the listener "this" is the listener, so the activity is passed
						// explicitly as the context.
						AlertDialog.Builder builder = new AlertDialog.Builder(Map_Activity.this, R.style.DialogTheme); //Ne peut pas utiliser this
						builder.setCancelable(true);
						builder.setNegativeButton(getString(R.string.close), null);
						builder.setView(listView);
						AlertDialog dialog = builder.create();
						// Only the close button or back dismisses the dialog, never an outside
						// tap.
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();
                        // The button exists only after show(), so its colour must be set
                        // afterwards.
                        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(Map_Activity.this, R.color.deleteButton));
						// The listener receives the dialog so it can dismiss it after a selection.
						listView.setOnItemClickListener(new MapMenuClickListener(Map_Activity.this, dialog));
					}
					break;
				case R.id.bottomNaviCarButton:
					startDataRefresh(1, null, null, true, false);
					break;
				default:
					break;
			}
		}
	}
}
