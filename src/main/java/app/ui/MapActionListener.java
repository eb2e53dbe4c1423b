/*
 * One click listener serves many controls of the map screen, and the integer fixed at construction
 * picks which reaction runs. Each click reads or changes state held by the shared map activity:
 * the selected vehicle, the filter sets, the camera and the panel flags. Some branches open
 * dialogs filled from the selected vehicle, such as temperature alarms, a list of phone numbers to
 * call, or map display settings. Any action value without its own case opens the Places
 * autocomplete screen, first setting up the Places client with a key decoded from a string
 * resource if that has not yet been done.
 */
package app.ui;

import android.content.Context;
import android.util.Base64;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.renrovel.mobile_terminal_4.activities.Map_Activity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.renrovel.seris_smart_gps.R;

import valvirel.Vehicle;

public final class MapActionListener implements View.OnClickListener {
    /**
     * Codes 0 to 11 each have their own branch in onClick, and every other value falls through to
     * the place search.
     */
    public final int action;
    public final Map_Activity activity;

    /**
     * The switch has only a default branch, so the activity is stored for every action value.
     */
    public MapActionListener(Map_Activity activity, int action) {
        this.action = action;
        switch (action) {
            default:
                this.activity = activity;
        }
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                final Map_Activity act = this.activity;
                if (act.selectedCar != null && act.selectedCar.carEvent != null) {
                    // Alarms are loaded for the device's attached vehicle when one exists, and
                    // otherwise for the selected vehicle; the bus line, id and name all come from
                    // the same vehicle.
                    TemperatureAlarmManager temperatureAlarmManager = new TemperatureAlarmManager(act);
                    AttachedDevice attachedDevice = act.selectedCar.carEvent.attachetDevice;
                    if (attachedDevice != null && attachedDevice.attachedIdObject != null) {
                        Vehicle attachedCar = attachedDevice.attachedIdObject;
                        temperatureAlarmManager.loadAlarms(attachedCar.carEvent.busLine, attachedCar.id, attachedCar.name);
                    } else {
                        temperatureAlarmManager.loadAlarms(act.selectedCar.carEvent.busLine, act.selectedCar.id, act.selectedCar.name);
                    }
                }
                break;
            }
            case 1: {
                final Map_Activity act = this.activity;
                if (act.selectedCar != null) {
                    final CallDialogHelper callDialogHelper = new CallDialogHelper(act);
                    // A driver is used only when a non-empty phone number is set, and the
                    // displayed name is the first and last name joined by one space.
                    String driver1Name = null;
                    String driver1Number = null;
                    String driver2Name = null;
                    String driver2Number = null;
                    String attachedDevice = null;
                    if (act.selectedCar.driver1 != null && act.selectedCar.driver1.phoneNo != null && !act.selectedCar.driver1.phoneNo.isEmpty()) {
                        driver1Name = act.selectedCar.driver1.firstName.concat(" ").concat(act.selectedCar.driver1.lastName);
                        driver1Number = act.selectedCar.driver1.phoneNo;
                    }
                    if (act.selectedCar.driver2 != null && act.selectedCar.driver2.phoneNo != null && !act.selectedCar.driver2.phoneNo.isEmpty()) {
                        driver2Name = act.selectedCar.driver2.firstName.concat(" ").concat(act.selectedCar.driver2.lastName);
                        driver2Number = act.selectedCar.driver2.phoneNo;
                    }
                    if (act.selectedCar.carEvent != null && act.selectedCar.carEvent.attachetDevice != null
                            && act.selectedCar.carEvent.attachetDevice.attachedMobileObject != null
                            && act.selectedCar.carEvent.attachetDevice.attachedMobileObject.contactPhoneNo != null
                            && !act.selectedCar.carEvent.attachetDevice.attachedMobileObject.contactPhoneNo.isEmpty()) {
                        attachedDevice = act.selectedCar.carEvent.attachetDevice.attachedMobileObject.contactPhoneNo;
                    }
                    // This check runs after the attached mobile number is read, so the vehicle's
                    // own contact number replaces it when both are set.
                    if (act.selectedCar.contactPhoneNo != null && !act.selectedCar.contactPhoneNo.isEmpty()) {
                        attachedDevice = act.selectedCar.contactPhoneNo;
                    }

                    // Entries keep the order first driver, second driver, device, and only entries
                    // with a number are added; if none has a number, the dialog still opens with
                    // an empty list.
                    ArrayList<PhoneEntry> phoneList = new ArrayList<>();
                    if (driver1Number != null)
                        phoneList.add(new PhoneEntry(act.getString(R.string.callToDriver), driver1Name, driver1Number));
                    if (driver2Number != null)
                        phoneList.add(new PhoneEntry(act.getString(R.string.callToSecondDriver), driver2Name, driver2Number));
                    if (attachedDevice != null)
                        phoneList.add(new PhoneEntry(act.getString(R.string.callToKT4), null, attachedDevice));

                    final MessageDialog dialogHelper = new MessageDialog();
                    // The adapter and the item click listener get the same list object, and the
                    // listener also gets the call helper and this dialog.
                    dialogHelper.showListDialog(act, act.getString(R.string.selectAConnection), new PhoneAdapter(act, R.layout.item_phone_number, phoneList),
                            true, false, act.getString(R.string.close).toUpperCase(), new MenuItemClickListener(callDialogHelper, dialogHelper, phoneList), null);
                }
                break;
            }
            case 2:
                this.activity.clearSelectedVehicle();
                break;
            case 3: {
                final Map_Activity activity = this.activity;
                // The selected marker is shown only while the bottom panel is hidden.
                if (!activity.bottomPanelShown) {
                    activity.showSelectedMarker(true);
                }
                break;
            }
            case 4:
                final Map_Activity act = this.activity;
                // The largest allowed track length comes from an integer resource, and the current
                // track length and thickness come from the shared settings holder.
                MapSettingsDialog mapSettingsDialog = new MapSettingsDialog(act.getResources().getInteger(R.integer.tracks_length_max), true, true,
                        SettingsHolder.trackSettings.trackLength, SettingsHolder.trackSettings.trackThickness, true);
                // The two map listeners differ only in their code, 0 and 1.
                mapSettingsDialog.showMapSettingsDialog(act, act.carViewSettings, act.new ToggleListener(), new MapListener(act, 0), new MapListener(act, 1));
                break;
            case 5:
                this.activity.showFinaliseDirectNaviDialog();
                break;
            case 6: {
                final Map_Activity activity = this.activity;
                // The list of vehicles with unread messages opens only after the map data has loaded.
                if (activity.dataReady)
                    activity.startDataRefresh(3, null, null, false, false);
                break;
            }
            case 7: {
                final Map_Activity activity = this.activity;
                // Setting the icon filter to null removes it; the filter layout, the markers and
                // the camera are then refreshed in that order, so the camera fit runs after the
                // markers are rebuilt.
                activity.activeIconIds = null;
                activity.updateFilterIconsLayout();
                activity.updateCarMarkers();
                activity.fitCameraToMarkers();
                break;
            }
            case 8: {
                final Map_Activity activity = this.activity;
                // Same reset as the icon filter, applied to the name filter.
                activity.selectedNames = null;
                activity.updateFilterIconsLayout();
                activity.updateCarMarkers();
                activity.fitCameraToMarkers();
                break;
            }
            case 9:
                this.activity.googleMap.animateCamera(CameraUpdateFactory.zoomIn());
                break;
            case 10:
                this.activity.googleMap.animateCamera(CameraUpdateFactory.zoomOut());
                break;
            case 11:
                this.activity.fitCameraToMarkers();
                break;
            default: {
                final Map_Activity activity = this.activity;
                // The Places client is initialized only once, so later clicks skip the key
                // decoding.
                if (!Places.isInitialized()) {
                    Context applicationContext = activity.getApplicationContext();
                    String encodedKey = activity.getString(R.string.renrovel_tfu);
                    String apiKey = null;
                    // A missing or empty resource string gives an empty key.
                    if (encodedKey != null && !encodedKey.isEmpty()) {
                        try {
                            byte[] data = Base64.decode(encodedKey, Base64.NO_WRAP);
                            if (data.length >= 3) {
                                // First two bytes hold the key; each following byte is shifted by 119
                                // and XORed with its position times the key.
                                int key = (data[0] << 8 & 0xffff) | (data[1] & 0xff);
                                // The key is a 16-bit value built from the first two bytes, but
                                // the cast keeps only the low byte of each XOR. For example,
                                // header bytes 1 and 2 give a key of 258: at i = 0 the mask's low
                                // byte is 2, and at i = 1 the mask is 516, whose low byte is 4.
                                byte[] decoded = new byte[data.length - 2];
                                for (int i = 0; i < data.length - 2; i++) {
                                    decoded[i] = (byte) ((data[i + 2] - 119) ^ (i + 1) * key);
                                }
                                apiKey = new String(decoded, StandardCharsets.UTF_8);
                            }
                        } catch (Exception e) {
                            // Any decoding failure is logged and replaced by an empty key, so
                            // initialization still runs.
                            Logger2.error("(dec)", e);
                            apiKey = "";
                        }
                    } else {
                        apiKey = "";
                    }
                    Places.initialize(applicationContext, apiKey);
                }
                // Only these five place fields are requested, which limits what the returned place
                // carries.
                List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.ADDRESS,
                        Place.Field.LAT_LNG, Place.Field.PHONE_NUMBER, Place.Field.NAME);
                // Request code 4 lets the activity tell this result apart from other results it
                // receives.
                activity.startActivityForResult(new Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY, fields).build(activity), 4);
            }
        }
    }
}
