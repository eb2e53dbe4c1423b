package com.renrovel.mobile_terminal_4.activities;

import android.graphics.Point;
import android.os.Looper;
import android.util.Log;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.renrovel.mobile_terminal_4.helpers.ReverseGeocoder;
import com.renrovel.mobile_terminal_4.model.reports.routeAnimation.RouteAnimation;

import app.ui.AppUpdateActivity;
import app.ui.CallbackHub;
import app.ui.CarState;
import app.ui.DialogShowRunnable;
import app.ui.LocationResultHandler;
import app.ui.MapCallbacks;
import app.ui.MapMarkerItem;
import app.ui.MapNavigator;
import app.ui.MapRegion;
import app.ui.MapSettings;
import app.ui.MessageBar;
import app.ui.MessageDialog;
import app.ui.NoteEditListener;
import app.ui.RegionOverlay;
import app.ui.Session;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import pl.renrovel.seris_smart_gps.R;

public class Map_Activity extends BaseClass_Activity implements GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener,  GoogleMap.OnMapLongClickListener, GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraIdleListener, GoogleMap.OnPolygonClickListener, MapCallbacks.DataListener, MapCallbacks.ListAdapterCallback
{
    public MapSettings carViewSettings;
    public List<RouteAnimation.PinEventMarker> pinEventMarkers;
    public GoogleMap googleMap;
    public List<MapMarkerItem> notes;
    public MapNavigator mapNavigator;
    public AppUpdateActivity appUpdateActivity;
    public RegionOverlay regionOverlay;
    public boolean durationVisible;
    public boolean panelShown;
    public Marker selectedMarker;
    public String selectedMarkerId;
    public long lastUpdateTime;
    public ExecutorService backgroundExecutor;
    public volatile boolean isTiltShown;
    public volatile boolean accountsOpening;
    public static List<CarState> cars;
    public final Object carLock = new Object();
    public final Object notesLock = new Object();

    @Override
    public boolean onMarkerClick(Marker marker)
    {
        // The previous value is kept before the flag is cleared, so a click that only dismisses
        // the duration view does not also open the car choice below.
        boolean needCheckStopDuration = durationVisible;
        durationVisible = false;
        // While the finish marker is shown, every marker click is consumed and nothing is
        // selected.
        if (mapNavigator.finishMarkerShown)
            return true;

        CarState selectedCar = findCarByMarker2(marker);
        // Only a car drawn with its normal marker is selected directly; other cars fall through to
        // the pin, note and nearby-car checks.
        if (selectedCar != null && selectedCar.normalMarker && selectedCar.marker != null)
        {
            // Resetting to 0 makes the next update check treat the selected car as stale.
            lastUpdateTime = 0;
            if (panelShown)
                animateBottomPanel(false);

            selectedCar.marker.showInfoWindow();
            selectedMarker = selectedCar.marker;

            selectCarMarker(selectedMarker);
            focusSelectedCar(false);
            return true;
        }

        List<CarState> clickedCars = null;
        RouteAnimation.PinEventMarker pinEventMarker = null;
        MapMarkerItem note = null;

        if(carViewSettings.carTracks == 1)
        {
            // The pin list is searched under carLock and the match is used after the lock is
            // released, so the dialog and geocoding work never run while holding it.
            synchronized(carLock)
            {
                if(marker != null && pinEventMarkers != null)
                {
                    for(RouteAnimation.PinEventMarker pinEventMarkerNext: pinEventMarkers)
                    {
                        if(pinEventMarkerNext.marker != null && marker.getId().equals(pinEventMarkerNext.marker.getId()))
                        {
                            pinEventMarker = pinEventMarkerNext;
                            break;
                        }
                    }
                }
            }

            if (pinEventMarker != null && pinEventMarker.marker != null)
            {
                // The address is looked up only while the pin still shows the placeholder text, so
                // a resolved address is not requested again.
                if(pinEventMarker.geoData.equals(getString(R.string.addressDetermination_dotDotDot)))
                {
                    ReverseGeocoder reverseGeocoder = new ReverseGeocoder();
                    // The result is posted back through the main looper because the lookup runs on
                    // backgroundExecutor.
                    reverseGeocoder.resolveAddressAsync(this, backgroundExecutor, new LocationResultHandler.MainLooperCallback(Looper.getMainLooper(), this), 1, 1, 0, pinEventMarker.lat ,pinEventMarker.lon, pinEventMarker);
                }
                pinEventMarker.marker.showInfoWindow();
                return true;
            }
        }

        if(carViewSettings.notes == 1)
        {
            // The notes list is read under notesLock, and the match is used outside it.
            synchronized(notesLock)
            {
                if(marker != null && notes != null)
                {
                    for(MapMarkerItem noteNext: notes)
                    {
                        if(noteNext.marker != null && marker.getId().equals(noteNext.marker.getId()))
                        {
                            note = noteNext;
                            break;
                        }
                    }
                }
            }

            if (note != null && note.marker != null)
            {
                MessageDialog messageDialog = new MessageDialog();
                String noteTitle = getString(R.string.notePreviewEdit);
                // The note time is stored in seconds and is multiplied by 1000 to get
                // milliseconds.
                String noteTime = sharedHelper.formatDateTime(note.created * 1000L);
                String noteText = note.content;
                String editHint = getString(R.string.writeNote);
                String okCaption = getString(R.string.save);
                String cancelCaption = getString(R.string.close);
                String deleteCaption = getString(R.string.remove);

                NoteEditListener noteEditListener = new NoteEditListener(this, messageDialog, note);

                DialogShowRunnable runnable = new DialogShowRunnable(messageDialog, this, noteTitle, noteTime, noteText, editHint, true, false, okCaption, cancelCaption, deleteCaption, null, null, null, noteEditListener);
                messageDialog.runOnMainThread(runnable);
                return true;
            }
        }

        // The nearby-car search runs only when the click did not just close the duration view and
        // the clicked car uses a non-normal marker.
        if(!needCheckStopDuration && selectedCar != null && !selectedCar.normalMarker)
        {
            Projection projection = googleMap.getProjection();
            Point markerPoint = projection.toScreenLocation(marker.getPosition());

            // Collect visible cars within 70 px of the clicked marker
            for(CarState nextCar: cars)
            {
                if(nextCar.carEvent.isPositionCorrect && !sharedHelper.isCarHidden(nextCar) && !sharedHelper.isCarFiltered(nextCar))
                {
                    Point nextCarPoint = projection.toScreenLocation(nextCar.marker.getPosition());
                    int dx = nextCarPoint.x - markerPoint.x;
                    int dy = nextCarPoint.y - markerPoint.y;
                    // Squared screen distance; it is compared against 70 squared, so no square
                    // root is needed. Example: dx 30, dy 40 gives 2500, under 4900, so that car
                    // counts as nearby.
                    int dist = dy * dy + dx * dx;
                    if (Math.abs(dist) < 70 * 70)
                    {
                        if(clickedCars == null)
                            clickedCars = new ArrayList<>();

                        clickedCars.add(nextCar);
                    }
                }
            }


            // A choice list is shown only when more than one car lies near the click; a single car
            // falls through to normal selection.
            if(clickedCars != null && clickedCars.size() > 1)
            {
                showCarChoice(clickedCars, 0);
                return true;
            }
            // Clicking the marker that is already selected is consumed without selecting it again.
            if (selectedMarkerId.equals(marker.getId()))
                return true;
        }

        // All unmatched clicks end here, and returning true stops the map from running its default
        // marker handling.
        selectMarker(marker);
        return true;
    }

    @Override
    public void onPolygonClick(Polygon polygon) {
        // Clicks are handled when regions are enabled or the polygon carries a tag, but a name is
        // shown only for a tagged polygon.
        if(carViewSettings.regions == 1 || polygon.getTag() != null)
        {
            RegionOverlay overlay = regionOverlay;
            // The polygon tag is expected to be a String region id.
            String tag = (String) polygon.getTag();
            if (tag != null)
            {
                synchronized (overlay.regionsLock)
                {
                    // Every region whose id matches shows its name; the loop does not stop at the
                    // first match.
                    for (int i = 0; i < overlay.regions.size(); i++)
                    {
                        MapRegion region = overlay.regions.get(i);
                        if (tag.equals(region.id))
                        {
                            MessageBar.makeSnackbar(overlay.activity.findViewById(R.id.mainView),
                                    overlay.activity.getString(R.string.regionName_colon).concat("\n").concat(region.name), 0).show();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        mapNavigator.applyFinishMarker(mapNavigator.finishMarkerShown);
        isTiltShown = true;
        accountsOpening = false;

        // Marks the screen as resumed for code that reads Session.resumeState.
        Session.resumeState.set(1);
        if(Session.needsRefresh)
        {
            Session.needsRefresh = false;
        }

        AppUpdateActivity updateActivity = appUpdateActivity;
        if(updateActivity != null)
        {
            Log.i("!!!", "checkForNewVersionGooglePlay:enter");
            // The update check result is handled by CallbackHub when the update task succeeds.
            updateActivity.updateTask.addOnSuccessListener(new CallbackHub(updateActivity));
        }
    }

};
