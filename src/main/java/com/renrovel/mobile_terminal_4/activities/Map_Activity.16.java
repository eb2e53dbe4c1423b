package com.renrovel.mobile_terminal_4.activities;

import android.animation.ValueAnimator;
import android.os.Handler;
import android.view.View;
import androidx.appcompat.widget.AppCompatTextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.renrovel.mobile_terminal_4.model.reports.routeAnimation.RouteAnimation$PinEventMarker;

import app.ui.CarState;
import app.ui.MapCallbacks;
import app.ui.MapUpdateTask;
import app.ui.PanelAnimationListener;
import app.ui.RouteData;
import app.ui.Session;
import app.ui.SyncTask;
import java.util.List;
import java.util.Locale;

import pl.renrovel.seris_smart_gps.R;

public class Map_Activity extends BaseClass_Activity implements GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener, GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraIdleListener, GoogleMap.OnPolygonClickListener,
        MapCallbacks.DataListener, MapCallbacks.ListAdapterCallback {

    public static List<CarState> carStates;
    public int activeBottomButtonId;
    public AppCompatTextView dayWorkLabel;
    public AppCompatTextView detailLabel;
    public boolean dataReady;
    public AppCompatTextView driver1IdLabel;
    public boolean bottomPanelShown;
    public AppCompatTextView dayDrivingLabel;
    public AppCompatTextView summaryLabel;
    public AppCompatTextView distanceText2;
    public Runnable pendingParkingTask;
    public List<RouteAnimation$PinEventMarker> pinEventMarkers;
    public int accentColor;
    public AppCompatTextView addressText;
    public CarState selectedCar;
    public RouteData routeTrack;
    public String selectedMarkerId;
    public Thread workerThread;
    public int selectedIndex;
    public volatile boolean isTiltShown;
    public AppCompatTextView driver1ExtraLabel;
    public volatile boolean updatePending;
    public final Handler uiHandler;

    public final void resetInfoTexts() {
        addressText.setText("—");
        addressText.setTextColor(accentColor);
        dayWorkLabel.setText("—");
        dayWorkLabel.setTextColor(accentColor);
        driver1IdLabel.setText("—");
        driver1IdLabel.setTextColor(accentColor);
        dayDrivingLabel.setText("—");
        dayDrivingLabel.setTextColor(accentColor);
        driver1ExtraLabel.setText("—");
        driver1ExtraLabel.setTextColor(accentColor);
        distanceText2.setText("—");
        distanceText2.setTextColor(accentColor);
    }

    public boolean isWindowDestroyed() {
        return isFinishing() || isDestroyed();
    }

    // Clear selection state for map markers
    public final void clearSelection() {
        // The cached car is cleared along with every flag, so findSelectedPin will not hand back
        // the old car.
        selectedCar = null;
        if (carStates != null) {
            for (CarState bcarState : carStates) {
                bcarState.isSelected = false;
            }
        }
    }

    public final void showSelectedMarker(boolean shouldOpenPanel) {
        postUiUpdate();

        // Check if marker exists on the map

        CarState pinMarker = findSelectedPin();
        // When nothing is selected but cars exist, selection falls back to selectedIndex if it is
        // in range, otherwise to the first car. The method then returns, so the panel is not
        // opened on this call whatever shouldOpenPanel says.
        if (pinMarker == null && carStates != null && carStates.size() > 0) {
            pinMarker = selectedIndex != -1 && selectedIndex < carStates.size() ?
                    carStates.get(selectedIndex) :
                    carStates.get(0);
            selectMarker(pinMarker, true);
            return;
        }

        if (!shouldOpenPanel)
            return;

        // Normal open
        focusSelectedCar(false);
        updateSelectedCar(false, shouldOpenPanel);
        if (bottomPanelShown) {
            if (pinMarker != null) {
                if (activeBottomButtonId == R.id.messagesBtn) {
                    showMessages(true, false, pinMarker, new MarkerRemoveRunnable(this, pinMarker));
                } else if (activeBottomButtonId == R.id.notesBtn) {
                    showNotes(true, false, new GeocodeRunnable(this, pinMarker.id, null));
                }
            }
        } else {
            animateBottomPanel(true);
        }
    }

    public final void scheduleReminder() {
        cancelParkingTask();
        pendingParkingTask = new MapUpdateTask(this, 6);
        // The reminder is posted only when an active reminder exists; the delay is in seconds, so
        // a value of 30 gives 30000 ms. The task is built and stored either way, after any earlier
        // one is cancelled.
        if (Session.loginData.accountLicenseInfo.reminder != null &&
                Session.loginData.accountLicenseInfo.reminder.isActive())
            uiHandler.postDelayed(pendingParkingTask, Session.loginData.accountLicenseInfo.reminder.getDelaySeconds() * 1000);
    }

    public void animateBottomPanel(boolean isShow) {
        postUiUpdate();
        // The messages and notes buttons have their own panels; the height animation below runs
        // only when neither is active.
        if (activeBottomButtonId == R.id.messagesBtn) {
            toggleMessagesPanel(isShow, false, isShow ? new MarkerRemoveRunnable(this, findSelectedPin()) : null);
            return;
        } else if (activeBottomButtonId == R.id.notesBtn) {
            // This uses selectedCar.id, so a car has to be selected when the notes button is
            // active.
            showNotes(isShow, false, new GeocodeRunnable(this, selectedCar.id, null));
            return;
        }
        View bottomView = findViewById(R.id.selectedVehicleButtonParent);
        ValueAnimator heightAnim;
        long duration;
        if (isShow) {
            bottomView.setVisibility(View.GONE);
            // The panel height runs from 0 to the bottomSwipePanelHeight dimension in 300 ms when
            // shown, and back to 0 in 180 ms when hidden.
            heightAnim = ValueAnimator.ofInt(0, (int) getResources().getDimension(R.dimen.bottomSwipePanelHeight));
            heightAnim.addUpdateListener(new PanelAnimationListener(this, 2));
            duration = 300;
        } else {
            bottomView.setVisibility(View.VISIBLE);
            findViewById(R.id.mapSearch).setVisibility(View.VISIBLE);
            heightAnim = ValueAnimator.ofInt((int) getResources().getDimension(R.dimen.bottomSwipePanelHeight), 0);
            heightAnim.addUpdateListener(new PanelAnimationListener(this, 3));
            duration = 180;
        }
        heightAnim.setDuration(duration);
        heightAnim.start();
        // The flag is set as soon as the animation starts, not when it ends.
        bottomPanelShown = isShow;
    }

    public final void setTemperatureText(boolean addTemp, double temperature, AppCompatTextView tempLabel) {
        if (!addTemp) {
            tempLabel.setVisibility(View.GONE);
        } else {
            tempLabel.setVisibility(View.VISIBLE);
            // Locale.US keeps a dot as the decimal separator on every device locale, so 21.46 is
            // shown as "21.5°C".
            tempLabel.setText(String.format(
                    Locale.US,
                    "%.1f°C",   // one decimal place
                    temperature
            ));
        }
    }

    public final void showNotes(boolean isShow, boolean updateListTextAlign, Runnable onHidden) {
        showBottomPanel(R.id.notesBtn, isShow, updateListTextAlign, null, onHidden);
    }

    public void bottomSlideMenu_OnClick(View view) {
        onButtonClick(view, false);
    }

    // Stops the running workers, waits up to 3 s for the old thread to end, then starts a new one
    public final void restartWorker(String url) {
        stopWorkers();
        if (workerThread != null) {
            // Waits in 100 ms steps and gives up after about 3000 ms, so a thread that never ends
            // leaves the old one still alive while a new one starts.
            long start = System.currentTimeMillis();
            while (workerThread.isAlive()) {
                sleeper.sleep(100);
                if (System.currentTimeMillis() - start > 3000) break;
            }
        }
        // These flags are reset only after the wait, so the old thread cannot see the new state
        // while it is still finishing.
        isTiltShown = true;
        updatePending = true;
        // Until the new SyncTask sets dataReady again, findSelectedPin returns null and clears
        // selectedCar.
        dataReady = false;

        Object geoSwitch = Session.geoSwitch;
        workerThread = new Thread(new SyncTask(this, url, 0));
        workerThread.start();
    }

    public final CarState findSelectedPin() {
        // With no data yet, or an empty or null car list, the cached selection is dropped so that
        // a stale car is never returned.
        if (!dataReady || carStates == null || carStates.size() == 0) {
            selectedCar = null;
            return null;
        }

        // The cached car is returned as is, without checking that it is still in carStates or
        // still marked selected.
        if (selectedCar != null) {
            return selectedCar;
        }

        for (CarState bcarState : carStates) {
            // Only cars that already have a map marker can become the selection.
            if (bcarState.marker != null && bcarState.isSelected) {
                selectedCar = bcarState;
                return selectedCar;
            }
        }
        selectedCar = null;
        return null;
    }

    /**
     * Handles a click on a car marker: clears the event pins and the route track, then shows the selected car.
     */
    public final void onCarMarkerSelected(Marker targetMarker) {
        CarState pinMarker = findCarByMarker(targetMarker);
        // Clicks on markers that match no car, and on cars flagged normalMarker, are ignored
        // before any state changes.
        if (pinMarker == null || pinMarker.normalMarker) return;
        selectedMarkerId = targetMarker.getId();
        // Event pins and the route track are cleared before the selected car is shown, so they do
        // not stay on the map next to it.
        removeEventMarkers(pinEventMarkers);
        clearRouteTrack(routeTrack);
        Session.mapMode.set(1);
        showSelectedMarker(true);
    }
}
