package com.renrovel.mobile_terminal_4.activities;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.renrovel.mobile_terminal_4.helpers.CarMarker_helper;
import com.renrovel.mobile_terminal_4.helpers.ServerApi;
import com.renrovel.mobile_terminal_4.helpers.media.MediaResultHandler;
import com.renrovel.mobile_terminal_4.helpers.media.Media_helper;

import app.ui.AccountItem;
import androidx.core.content.ContextCompat;
import app.ui.CarState;
import app.ui.MessageDialog;
import app.ui.DisplaySettings;
import app.ui.FileUploadTask;
import app.ui.MapActionListener;
import app.ui.MapCallbacks;
import app.ui.MapDialogListener;
import app.ui.MapMenuHandler;
import app.ui.MapUpdateTask;
import app.ui.MarkerTag;
import app.ui.NotificationSettings;
import java.util.ArrayList;
import java.util.List;

import pl.renrovel.seris_smart_gps.R;

public class Map_Activity extends BaseClass_Activity implements
        GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMapClickListener,
        GoogleMap.OnMapLongClickListener,
        GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraIdleListener,
        GoogleMap.OnPolygonClickListener,
        MapCallbacks.DataListener,
        MapCallbacks.ListAdapterCallback {

    public static List<CarState> mapObjects;

    public AppCompatTextView distanceText3;
    public AppCompatTextView adBlueText;

    public AppCompatTextView infoTextView;
    public GoogleMap googleMap;
    public static Dialog progressDialog = null;

    public final DisplaySettings displaySettings = new DisplaySettings();

    public boolean bottomPanelShown;

    public ArrayList<String> activeIconIds;
    public ArrayList<String> selectedNames;


    public long lastUpdateTime;
    public long lastRefreshTime;
    public boolean filtersApplied;

    public int pendingRequestCode;
    private static final int PERMISSION_REQUEST_CODE = 16061;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A "myRequestCode" extra overrides the platform request code, so results forwarded from
        // other screens are dispatched by the code they carry rather than the one this activity
        // used.
        if (data == null) {
        } else {
            if (data.hasExtra("myRequestCode")) {
                requestCode = data.getIntExtra("myRequestCode", 0);
            }
        }
        boolean processed = false;
        // Background restriction can only be queried from API 28 onward, so code 6 is ignored on
        // older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && requestCode == 6) {
            if (!((ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE)).isBackgroundRestricted()) {
                processed = false;
            } else {
                new MessageDialog().showMessageDialogAsync(Map_Activity.this, getString(R.string.notify),
                        getString(R.string.restrictionRefused), false,
                        false, getString(R.string.close), null,
                        null, null, null, null);
            }
        }
        // Battery optimisation exemption exists from API 23 onward; the dialog is shown only when
        // the user left the app optimised.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && requestCode == 7) {
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            if (powerManager != null) {
                if (!powerManager.isIgnoringBatteryOptimizations(getPackageName())) {
                    new MessageDialog().showMessageDialogAsync(Map_Activity.this, getString(R.string.notify),
                            getString(R.string.restrictionRefused), false,
                            false, getString(R.string.close), null,
                            null, null, null, null);
                }
            }
        }
        // Code 5 returns from the notification access settings; without access a dialog offers
        // another attempt, with access the licence check below runs.
        if (requestCode == 5) {
            if (!NotificationSettings.pinEventMarkers(Map_Activity.this).contains(this.getPackageName())) {
                new MessageDialog().showMessageDialogAsync(Map_Activity.this,
                    getString(R.string.permissions), getString(R.string.notificationAccessPermission),
                    false, false, getString(R.string.close),
                    null, null,
                    new MapDialogListener(this, 1), null,
                    null);
            } else {
                processed = true;
            }
        }
        // Request code 5 only falls through here when notification access was granted, which sets
        // processed; codes 6 and 7 never set it to true, so they continue to the branches below.
        if (requestCode == PERMISSION_REQUEST_CODE || (processed)) {
            // Both write-storage permission and notification access are required to continue; if
            // either is missing the activity finishes instead of loading licenses.
            if (MapCallbacks.animationCache(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) && NotificationSettings.pinEventMarkers(Map_Activity.this)
                    .contains(this.getPackageName())) {
                loadLicenses();
            } else {
                finish();
            }
            // Returns so a permission result is never also treated as a filter, widget, place or
            // media result.
            return;
        }
        if ((requestCode == 3 || requestCode == 1)
                && resultCode == RESULT_OK && data != null) {
            // Filter results are applied only for request code 1 and only when vehicle tags or
            // icon groups are enabled; with code 3 and no filters the result selects a car
            // instead.
            if (data.getBooleanExtra("USE_FILTERS", false)) {
                if (requestCode == 1) {
                    if (displaySettings.vehicleTagsMarkers || displaySettings.vehicleIconsGroup) {
                        activeIconIds = data.getStringArrayListExtra("CAR_ICONS_LIST");
                        selectedNames = data.getStringArrayListExtra("TAGS_LIST");
                        LinearLayout filterIconsLayout = updateFilterIconsLayout();

                        if (filterIconsLayout != null) {
                            View vehicleFilter = filterIconsLayout.findViewById(R.id.mapFilterVehicleButton);
                            View tagFilter = filterIconsLayout.findViewById(R.id.mapFilterTagButton);
                            // A null or empty icon list hides the vehicle chip; otherwise the
                            // first id decides whether the chip is shown at all, since only a
                            // positive id is used.
                            if (activeIconIds == null || activeIconIds.isEmpty()) {
                                vehicleFilter.setVisibility(View.GONE);
                            } else {
                                int id = sharedHelper.putData(
                                        this,
                                        activeIconIds.get(0));
                                if (id > 0) {
                                    TextView filterText = vehicleFilter.findViewById(R.id.mapFilterText);
                                    AppCompatImageView icon = vehicleFilter.findViewById(R.id.mapFilterVehicleIcon);
                                    String formatString;
                                    // With one group the chip shows its icon and a plain label;
                                    // with several, e.g. 3 ids, the icon is hidden and the count
                                    // "3" is formatted into the label.
                                    if (activeIconIds.size() == 1) {
                                        Drawable drawable = getDrawable(id);
                                        if (drawable != null) {
                                            // The drawable is mutated so changes made through this
                                            // view do not alter the shared drawable state used
                                            // elsewhere.
                                            icon.setImageDrawable(drawable.mutate());
                                            icon.setVisibility(View.VISIBLE);
                                        }
                                        formatString = getString(R.string.only_colon);
                                    } else {
                                        icon.setVisibility(View.GONE);
                                        formatString = String.format(getString(R.string.selectedGroupsFormat), String.valueOf(activeIconIds.size()));
                                    }
                                    filterText.setText(formatString);
                                    vehicleFilter.setVisibility(View.VISIBLE);
                                    vehicleFilter.findViewById(R.id.mapFilterVehicleCheck).setOnClickListener(new MapActionListener(this, 7));
                                }
                            }

                            // The tag chip shows only the number of selected tags, e.g. 2 names
                            // give the count "2", and never an icon.
                            if (selectedNames == null || selectedNames.isEmpty()) {
                                tagFilter.setVisibility(View.GONE);
                            } else {
                                tagFilter.findViewById(R.id.mapFilterVehicleIcon).setVisibility(View.GONE);
                                TextView filterText2 = tagFilter.findViewById(R.id.mapFilterText);
                                filterText2.setText(String.format(getString(R.string.selectedTagsFormat), String.valueOf(selectedNames.size())));
                                tagFilter.setVisibility(View.VISIBLE);
                                tagFilter.findViewById(R.id.mapFilterVehicleCheck).setOnClickListener(new MapActionListener(this, 8));
                            }
                        }
                        // Set only after a filter result was applied, even when the filter layout
                        // could not be obtained.
                        filtersApplied = true;
                    }
                }
            } else if (selectCarById(data.getStringExtra("CAR_ID"))
                    && requestCode == 3) {
                (new Handler(Looper.myLooper())).postDelayed(new MapUpdateTask(this, 3), 100L);
            }
        } else if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
            showWidgetForCar(data.getStringExtra("EXTRA_DATA"), data.getStringExtra("EXTRA_DATA_2"),
                    data.getStringExtra("CAR_ID"), data.getStringExtra("EXTRA_WIDGET_CLASS"));
        } else if (requestCode == 4) {
            if (resultCode == RESULT_OK) {
                // Code 4 is the Places autocomplete result; data is read without a null check, so
                // RESULT_OK implies an intent was returned.
                Place place = Autocomplete.getPlaceFromIntent(data);
                if (bottomPanelShown)
                    animateBottomPanel(false);

                LatLng latLng = place.getLatLng();
                if (latLng != null) {
                    if (mapObjects != null) {
                        CarState googleCar = null;
                        // At most one searched-place pin is kept: the first normalMarker entry has
                        // its map marker removed and is dropped from the list before a new one is
                        // added.
                        for (CarState gt : mapObjects) {
                            if (!gt.normalMarker)
                                continue;
                            if (gt.marker != null) {
                                gt.marker.remove();
                                gt.marker = null;
                            }
                            googleCar = gt;
                            break;
                        }
                        if (googleCar != null) {
                            mapObjects.remove(googleCar);
                            // Resetting lastUpdateTime to zero makes the next update cycle treat
                            // the object list as changed.
                            lastUpdateTime = 0;
                        }
                    }

                    String text = place.getAddress();
                    if (text != null) {
                        // An empty address still yields a marker, with an empty snippet; a null
                        // address adds no marker.
                        if (TextUtils.isEmpty(text))
                            text = "";
                        String phone = "";
                        String lineSep = "";
                        if (!TextUtils.isEmpty(place.getPhoneNumber())) {
                            phone = place.getPhoneNumber().toString();
                            // The line separator is set only when a phone number exists, so a
                            // website alone is stored without a leading newline.
                            lineSep = "\n";
                        }
                        if (place.getWebsiteUri() != null) {
                            phone += lineSep + place.getWebsiteUri().toString();
                        }
                        CarState car = new CarState(null, place.getName());
                        car.normalMarker = true;
                        // The high zIndex keeps the searched place above vehicle markers.
                        car.marker = googleMap.addMarker(
                                new MarkerOptions()
                                        .position(latLng)
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.mapa_marker))
                                        .snippet(text)
                                        .zIndex(999f)
                                        .title(place.getName()));
                        // mapObjects is not null-checked here; a search result assumes the list
                        // was already created.
                        mapObjects.add(car);
                        if (!phone.isEmpty())
                            car.marker.setTag(new MarkerTag(phone));
                        // The new marker is opened immediately as if the user had tapped it.
                        onMarkerClick(car.marker);
                    }
                }
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Status status = Autocomplete.getStatusFromIntent(data);
                String error = status.toString();
            }
        } else {
            // Every other request code is handed to the media handler, which fills MediaList with
            // the chosen files.
            final ArrayList<Media_helper.FileListItem> MediaList = new ArrayList<>();
            (new MediaResultHandler(this)).onActivityResult(this, requestCode, resultCode, data,
                    Map_Activity.class.toString(), null, null, MediaList);
            sharedHelper.selectMarker(this, false, null);
            if (!MediaList.isEmpty()) {
                final ServerApi.ApiResult note = new ServerApi.ApiResult();
                // Uploading requires the user refresh to succeed first; on failure the error text
                // from the API result is shown and nothing is uploaded.
                if (!sharedHelper.updateDrawerUser(this, note)) {
                    new MessageDialog().showSimpleDialogIfActive(this,
                            this.getString(R.string.networkNotAvailable),
                            note.errorMessage, this.getString(R.string.close));
                } else {
                    CarState temporaryCar = findSelectedPin();
                    if (temporaryCar != null) {
                        // Mobile devices upload under the first driver's account id; other
                        // vehicles use their account, and a missing id becomes an empty string.
                        String userId = null;
                        if (temporaryCar.classification == CarMarker_helper.Classification.mobileDevice) {
                            userId = temporaryCar.carEvent.firstDriverAccountId;
                        } else {
                            AccountItem accountItem = temporaryCar.carEvent.account;
                            if (accountItem != null) {
                                userId = accountItem.pinEventMarkers();
                            }
                        }
                        if (userId == null)
                            userId = "";
                        final MapMenuHandler updateTask = new MapMenuHandler(this, temporaryCar, userId);
                        // The upload runs on a separate thread so file transfer does not block the
                        // UI thread.
                        new Thread(new FileUploadTask(this, MediaList,
                                userId, updateTask)).start();
                    }
                }
            }
        }
    }

}
