package com.renrovel.mobile_terminal_4.activities;

import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatTextView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.renrovel.mobile_terminal_4.helpers.CarMarker_helper;
import com.renrovel.mobile_terminal_4.helpers.ReverseGeocoder;
import com.renrovel.mobile_terminal_4.viewPagers.CarViewPager;
import app.ui.CarState;
import app.ui.LabelBinder;
import app.ui.LocationResultHandler;
import app.ui.MapCallbacks;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

import pl.renrovel.seris_smart_gps.R;

/**
 * Map screen that shows the selected vehicle's data in a panel and reacts to map, camera, polygon
 * and list events through the listener interfaces it implements.
 */
public class Map_Activity extends BaseClass_Activity
						  implements GoogleMap.OnMarkerClickListener
						  			,GoogleMap.OnMapClickListener
						  			,GoogleMap.OnMapLongClickListener
						  			,GoogleMap.OnCameraMoveStartedListener
						  			,GoogleMap.OnCameraIdleListener
						  			,GoogleMap.OnPolygonClickListener
						  			,MapCallbacks.DataListener
									,MapCallbacks.ListAdapterCallback {
	public ExecutorService backgroundExecutor;
	public CarViewPager carViewPager;
    public GoogleMap googleMap;
    public AppCompatTextView adBlueText;
	public GoogleMap.CancelableCallback cameraCallback;
	public boolean panelExpanded;
	// driver1
	public AppCompatTextView addressText
			,dayWorkLabel
			,driver1IdLabel
			,dayDrivingLabel
			,driver1ExtraLabel
			,distanceText2;
	// driver2
	public AppCompatTextView addressText2
			,dayWorkLabel2
			,altitudeText2
			,addressLabel
			,altitudeText
			,distanceText;
	public AppCompatTextView headerTextView
			,footerTextView;
	// selected vehicle data
	public AppCompatTextView distanceText3
			,speedText
			,engineRpmText
			,fuelText
			,altitudeLabel
			,satellitesText
            ,trailerVoltageText
            ,sizeLabel
			;
    
    /**
     * Refreshes the map and side panel for the selected pin; updateCamera recenters the map on it,
     * updateSubUI forces the panel labels to refresh even while the panel is collapsed.
     */
    public final void updateSelectedCar(boolean updateCamera, boolean updateSubUI){
        CarState selectedPin = findSelectedPin();
        // Nothing is updated without a selected pin that has a marker, because both the camera
        // move and the labels read from it.
        if(selectedPin==null || selectedPin.marker == null){
            return;
        }
	    if(updateCamera) {
		    // Padding is set before the animation so the pin is centered in the area the panel
		    // leaves visible, which differs when the panel is expanded.
		    setMapPadding(panelExpanded);
		    CameraUpdate cameraUpdate;
		    cameraUpdate = CameraUpdateFactory.newLatLng(selectedPin.marker.getPosition());
		    googleMap.animateCamera(cameraUpdate, 500, cameraCallback);
	    }
        // Panel labels are only rewritten when the panel is expanded or a refresh is forced, so a
        // collapsed panel keeps its old text until the next such call.
        if(panelExpanded || updateSubUI) {
            // An empty vehicleId means there is no vehicle data, and the labels are reset instead
            // of filled.
            if(!selectedPin.carEvent.vehicleId.isEmpty()) {
                speedText.setText(String.valueOf(selectedPin.carEvent.speed).concat(getString(R.string.kilometerPerHour_shortcut)));
	            engineRpmText.setText(String.valueOf(selectedPin.carEvent.engineRPM).concat(getString(R.string.roundPerMinute_shortcut)));
	            // Locale.US keeps a dot as decimal separator whatever the device locale, e.g.
	            // 12.34 becomes "12.3" followed by the liter suffix.
	            fuelText.setText(String.format(Locale.US,"%.1f", selectedPin.carEvent.fuel).concat(getString(R.string.liter_shortcut)));
	            satellitesText.setText(String.valueOf(selectedPin.carEvent.busLine.satellites));
		        // A battery level of -1 means no battery reading, and the label is hidden.
		        if (selectedPin.carEvent.batteryLevel != -1) {
			        altitudeLabel.setText(String.valueOf(selectedPin.carEvent.batteryLevel).concat("%"));
			        altitudeLabel.setVisibility(View.VISIBLE);
			        CarMarker_helper.BatteryStatus batteryStatus = selectedPin.carEvent.batteryStatus;
			        int drawableId;
			        // NA is drawn like DISCHARGING, as a plain level icon with no charging mark.
			        if(batteryStatus == CarMarker_helper.BatteryStatus.DISCHARGING || batteryStatus == CarMarker_helper.BatteryStatus.NA){
				        int batteryLevel = selectedPin.carEvent.batteryLevel;;
				        // Each bound is inclusive, so 20 gives the 20 icon, 21 gives the 30 icon,
				        // and anything above 90 gives the full icon.
				        if (batteryLevel <= 20) {
					        drawableId = R.drawable.battery_20;
				        } else if (batteryLevel <= 30) {
					        drawableId = R.drawable.battery_30;
				        } else if (batteryLevel <= 50) {
					        drawableId = R.drawable.battery_50;
				        } else if (batteryLevel <= 60) {
					        drawableId = R.drawable.battery_60;
				        } else if (batteryLevel <= 80) {
					        drawableId = R.drawable.battery_80;
				        } else if (batteryLevel <= 90) {
					        drawableId = R.drawable.battery_90;
				        } else {
					        drawableId = R.drawable.battery_full;
				        }
			        }else if(batteryStatus == CarMarker_helper.BatteryStatus.CHARGING){
				        int batteryLevel = selectedPin.carEvent.batteryLevel;
				        if (batteryLevel <= 20) {
					        drawableId = R.drawable.battery_charging_20;
				        } else if (batteryLevel <= 30) {
					        drawableId = R.drawable.battery_charging_30;
				        } else if (batteryLevel <= 50) {
					        drawableId = R.drawable.battery_charging_50;
				        } else if (batteryLevel <= 60) {
					        drawableId = R.drawable.battery_charging_60;
				        } else if (batteryLevel <= 80) {
					        drawableId = R.drawable.battery_charging_80;
				        } else if (batteryLevel <= 90) {
					        drawableId = R.drawable.battery_charging_90;
				        } else {
					        drawableId = R.drawable.battery_charging_full;
				        }
			        }else if(batteryStatus == CarMarker_helper.BatteryStatus.FULL){
				        drawableId = R.drawable.battery_full;
			        }else if(batteryStatus == CarMarker_helper.BatteryStatus.NOT_CHARGING){
				        drawableId = R.drawable.battery_alert;
			        }else {
				        drawableId = R.drawable.battery_unknown;
			        }
			        // The icon goes on the left of the text; the other positions are cleared.
			        altitudeLabel.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
		        } else {
			        altitudeLabel.setVisibility(View.GONE);
		        }
                distanceText3.setText(String.valueOf(selectedPin.carEvent.distance).concat(getString(R.string.kilometers_hortcut)));
                double lat = selectedPin.carEvent.lat;
                double lon = selectedPin.carEvent.lon;
                ReverseGeocoder reverseGeocoder = new ReverseGeocoder();
		        // The address lookup runs on backgroundExecutor and its result is delivered to the
		        // main looper, so the handler may update views; it arrives after this method has
		        // returned.
		        Handler addressHandler = new LocationResultHandler.MainLooperHandler(Looper.getMainLooper(), this);
		        reverseGeocoder.resolveAddressAsync(this, backgroundExecutor, addressHandler, 0, 1 , 0, lat, lon, null);
                // Temperatures for the vehicle's own bus line are shown here; an attached
                // trailer's temperatures are shown later and come after these.
                showTemperatures(selectedPin.carEvent.busLine);
                if(selectedPin.carEvent.totalWeight!=null) {
	                footerTextView.setVisibility(View.VISIBLE);
	                LabelBinder.bind(footerTextView, getString(R.string.totalWeight));
	                footerTextView.setText(String.valueOf(selectedPin.carEvent.totalWeight).concat(getString(R.string.kilograms_hortcut)));
                }else {
	                footerTextView.setVisibility(View.GONE);
                }
	            if(selectedPin.carEvent.busLine.ADBlueEx){
		            adBlueText.setVisibility(View.VISIBLE);
		            adBlueText.setText(String.format(Locale.US,"%.1f".concat(getString(R.string.liter_shortcut)),selectedPin.carEvent.busLine.ADBlue));
	            }else {
		            adBlueText.setVisibility(View.GONE);
	            }
            }else{
	            resetLabels();
            }
            // The two-page driver view is used only when the vehicle has a tachograph and driver 1
            // is known; otherwise, only the driver name or a no-data note is shown.
            if(selectedPin.carEvent.hasTachograph && selectedPin.driver1 != null) {
	            AppCompatTextView lbDriverName = findViewById(R.id.lbDriverName);
                lbDriverName.setVisibility(View.GONE);
                View driverVP = findViewById(R.id.driverVP);
                driverVP.setVisibility(View.VISIBLE);
	            View driverVP_noTachoDataInfo = findViewById(R.id.driverVP_noTachoDataInfo);
	            driverVP_noTachoDataInfo.setVisibility(View.GONE);
                showDriverInfo(1, selectedPin, addressText, dayWorkLabel, driver1IdLabel, dayDrivingLabel, driver1ExtraLabel, distanceText2);
                View parentView = (View) driverVP_noTachoDataInfo.getParent();
                View dotsView = parentView.findViewById(R.id.VP_dots);
                View driver2page = findViewById(R.id.driverPage2);
                // With a second driver, paging and the page dots are enabled; without one, paging
                // is off and the driver 2 status is cleared so it shows nothing left over from a
                // previous vehicle.
                if(selectedPin.driver2!=null) {
                    showDriverInfo(2, selectedPin, addressText2, dayWorkLabel2, altitudeText2, addressLabel, altitudeText, distanceText);
	                dotsView.setVisibility(View.VISIBLE);
                    driver2page.setVisibility(View.VISIBLE);
	                carViewPager.setPagingEnabled(true);
                }else {
                    dotsView.setVisibility(View.INVISIBLE);
                    driver2page.setVisibility(View.GONE);
	                carViewPager.setPagingEnabled(false);
	                resetStatusTexts();
					updateDriverStatusIcons(2, false);
                }
            }else{
                View driverVP = findViewById(R.id.driverVP);
                driverVP.setVisibility(View.GONE);
                View parentView = (View) driverVP.getParent();
                View dotsView = parentView.findViewById(R.id.VP_dots);
                dotsView.setVisibility(View.INVISIBLE);
                View driverVP_noTachoDataInfo = findViewById(R.id.driverVP_noTachoDataInfo);
	            AppCompatTextView lbDriverName = findViewById(R.id.lbDriverName);
                if(selectedPin.driver1 != null) {
	                driverVP_noTachoDataInfo.setVisibility(View.GONE);
	                lbDriverName.setVisibility(View.VISIBLE);
                    // Reads firstName and lastName with no null check, so both must be set
                    // whenever driver1 is set.
                    lbDriverName.setText(selectedPin.driver1.firstName.concat(" ").concat(selectedPin.driver1.lastName));
                }else {
                	driverVP_noTachoDataInfo.setVisibility(View.VISIBLE);
	                lbDriverName.setVisibility(View.GONE);
	                resetInfoTexts();
	                resetStatusTexts();
	                updateDriverStatusIcons(1, false);
                    updateDriverStatusIcons(2, false);
				}
            }

            LinearLayout lineIconsLayout;
			View car_main_view = findViewById(R.id.carVP_mainView);
			lineIconsLayout = car_main_view.findViewById(R.id.linesIconsLayoutAttachment);

			// The attachment icon row is cleared before each refresh so icons from the previously
			// selected pin do not pile up.
			lineIconsLayout.removeAllViews();
			trailerVoltageText.setVisibility(View.GONE);
			AppCompatTextView lbTrailerNo = findViewById(R.id.lbTrailerNo);
			AppCompatTextView lbNoTrailerAttached = findViewById(R.id.lbNoTrailerAttached);
			lbNoTrailerAttached.setVisibility(View.GONE);
			// Mobile devices never show the supply voltage; other types show it only when it is
			// positive, e.g. 24.06 becomes "24.1" followed by the volt suffix.
			if (selectedPin.classification == CarMarker_helper.Classification.mobileDevice) {
				sizeLabel.setVisibility(View.GONE);
			}else if (selectedPin.carEvent.powerSourceVoltage > 0) {
				sizeLabel.setVisibility(View.VISIBLE);
				String txtVoltage = String.format(Locale.US, "%.1f", selectedPin.carEvent.powerSourceVoltage).concat(getString(R.string.voltage_shortcut));
				String strCarLHW = txtVoltage;
				sizeLabel.setText(strCarLHW);
			} else {
				sizeLabel.setVisibility(View.GONE);
			}
			updateGeoSwitches(selectedPin);
			// The message bar appears only for a non-mobile vehicle with an attached mobile
			// object.
			if (selectedPin.classification != CarMarker_helper.Classification.mobileDevice && selectedPin.carEvent.attachetDevice != null) {
				if (selectedPin.carEvent.attachetDevice.attachedMobileObject != null) {
					findViewById(R.id.msgsDriverCarBar).setVisibility(View.VISIBLE);
					TextView msgsCarName = findViewById(R.id.msgsCarName);
					msgsCarName.setText(selectedPin.registrationNo);
				} else {
					findViewById(R.id.msgsDriverCarBar).setVisibility(View.GONE);
				}
			}else {
				findViewById(R.id.msgsDriverCarBar).setVisibility(View.GONE);
			}
			String driverString = "";
			String attachmentString = "";
			// Each attachment adds a line to the header, e.g. the name, then the mobile object
			// line, then the trailer line, each after a newline.
			if (selectedPin.carEvent != null && selectedPin.carEvent.attachetDevice != null) {
				if (selectedPin.carEvent.attachetDevice.attachedMobileObject != null) {
					if (selectedPin.carEvent.account != null) {
						driverString = selectedPin.carEvent.account.getDisplayName();
					}
					attachmentString = "\n".concat(getString(R.string.kt4_upperCase)).concat(": ").concat(selectedPin.carEvent.attachetDevice.attachedMobileObject.name);
					if (selectedPin.carEvent.attachetDevice.attachedIdObject == null) {
						// A mobile object with no trailer attached shows the no-trailer note.
						lbNoTrailerAttached.setVisibility(View.VISIBLE);
					}
				}
				TextView msgsDriverName = findViewById(R.id.msgsDriverName);
				msgsDriverName.setText(driverString);
				if (selectedPin.carEvent.attachetDevice.attachedIdObject != null) {
					attachmentString = attachmentString.concat("\n").concat(getString(R.string.trailer)).concat(": ").concat(selectedPin.carEvent.attachetDevice.attachedIdObject.name);
					// Reads the trailer's carEvent with no null check, so an attached trailer
					// object must always carry one.
					String txtVoltage = String.format(Locale.US, "%.1f", selectedPin.carEvent.attachetDevice.attachedIdObject.carEvent.powerSourceVoltage).concat(getString(R.string.voltage_shortcut));
					trailerVoltageText.setText(txtVoltage);
					trailerVoltageText.setVisibility(View.VISIBLE);
					lbTrailerNo.setText(getString(R.string.trailerData).concat(": ").concat(selectedPin.carEvent.attachetDevice.attachedIdObject.name));
					lbTrailerNo.setVisibility(View.VISIBLE);
					showTemperatures(selectedPin.carEvent.attachetDevice.attachedIdObject.carEvent.busLine);
					addLegendIcons(selectedPin.carEvent.attachetDevice.attachedIdObject.carEvent.lineIcons, lineIconsLayout);
				}

				headerTextView.setText(selectedPin.name.concat(attachmentString));
			} else {
				lbTrailerNo.setVisibility(View.GONE);
				headerTextView.setText(selectedPin.name);

				// With no attachment, a trailer shows its own line icons, and any other type shows
				// the no-trailer note.
				if (selectedPin.classification == CarMarker_helper.Classification.refrigeratedTrailer || selectedPin.classification == CarMarker_helper.Classification.trailer) {
					addLegendIcons(selectedPin.carEvent.lineIcons, lineIconsLayout);
				} else {
					lbNoTrailerAttached.setVisibility(View.VISIBLE);
				}
			}
			String gpsSyncTime;
			// Zero means no GPS sync was ever recorded. Otherwise the value is in seconds and is
			// scaled to milliseconds for DateFormat, e.g. 1000 becomes 1000000 ms.
			if (selectedPin.carEvent.lastGpsSync == 0) {
				gpsSyncTime = getString(R.string.noData);
			} else {
				gpsSyncTime = DateFormat.format("dd-MM-y HH:mm:ss", selectedPin.carEvent.lastGpsSync * 1000L).toString();
			}
			AppCompatTextView lbLastGpsSync = car_main_view.findViewById(R.id.lbLastGpsSync);
			lbLastGpsSync.setText(getString(R.string.dataFrom).concat(": ").concat(gpsSyncTime));
			// This second row holds the vehicle's own line icons, separate from the attachment row
			// filled above.
			lineIconsLayout = car_main_view.findViewById(R.id.linesIconsLayout);
			lineIconsLayout.removeAllViews();
			addLegendIcons(selectedPin.carEvent.lineIcons, lineIconsLayout);
			//Check if phone call is available
			View phoneCallView = car_main_view.findViewById(R.id.carMakeCall);
			// The call button needs telephony hardware and is shown for the first non-empty
			// number: driver 1, then driver 2, then the attached mobile object, then the pin's own
			// contact number.
			if (getPackageManager().hasSystemFeature(android.content.pm.PackageManager.FEATURE_TELEPHONY)) {
				if(selectedPin.driver1 != null && selectedPin.driver1.phoneNo != null && !selectedPin.driver1.phoneNo.isEmpty()){
					phoneCallView.setVisibility(View.VISIBLE);
				}else if(selectedPin.driver2 != null && selectedPin.driver2.phoneNo != null && !selectedPin.driver2.phoneNo.isEmpty()){
					phoneCallView.setVisibility(View.VISIBLE);
				}else if (selectedPin.carEvent.attachetDevice != null && selectedPin.carEvent.attachetDevice.attachedMobileObject != null && selectedPin.carEvent.attachetDevice.attachedMobileObject.contactPhoneNo != null && !selectedPin.carEvent.attachetDevice.attachedMobileObject.contactPhoneNo.isEmpty()) {
					phoneCallView.setVisibility(View.VISIBLE);
				}else if(selectedPin.contactPhoneNo != null && !selectedPin.contactPhoneNo.isEmpty()){
					phoneCallView.setVisibility(View.VISIBLE);
				}else {
					phoneCallView.setVisibility(View.GONE);
				}
			}else {
				phoneCallView.setVisibility(View.GONE);
			}
		}
        // The selected name is set even when the panel labels above were skipped.
        TextView selectedVehicleText = findViewById(R.id.selectedVehicleText);
        selectedVehicleText.setText(selectedPin.name);
    }
    
}
