package com.renrovel.mobile_terminal_4.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowInsets;
import android.view.animation.AccelerateInterpolator;
import android.widget.ToggleButton;
import com.google.android.gms.maps.GoogleMap;
import com.renrovel.mobile_terminal_4.helpers.ServerApi;
import app.ui.AccountSettings;
import app.ui.CarState;
import app.ui.MapCallbacks;
import app.ui.MapSettings;
import app.ui.PanelUpdateListener;
import app.ui.RefreshRunnable;
import app.ui.SettingsHolder;
import java.util.List;
import java.util.Map;

import pl.renrovel.seris_smart_gps.R;

public class Map_Activity extends BaseClass_Activity implements GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener, GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraIdleListener, GoogleMap.OnPolygonClickListener, MapCallbacks.DataListener, MapCallbacks.ListAdapterCallback {

    public final ServerApi clickHelper;
    public final Handler uiHandler;
    public final Handler refreshHandler;

    public boolean settingsPending;
    public int selectedPos;
    public MapSettings carViewSettings;
    public View bottomPanel;

    public int defaultPanelMode = 2;
    public int accentColor;

    public static List<CarState> carList;
    public static Map<String, Integer> cachedIndexes;
    public static Dialog activeDialog;
    public static SettingsHolder settingsHolder;
    public boolean dataReady;
    public volatile boolean accountsOpening;
    public boolean panelShown;
    public int tiltValue;

    public Map_Activity() {
        // Touches the shared HTTP object so that ServerApi is initialised before its holder is read
        okhttp3.f7L4VKo5IXgkp9f2lWYzjSJXqj7PDeVK0Pmk45Z8OR5YtcSQZE sharedHttpInstance = ServerApi.sharedHttpInstance;
        clickHelper = ServerApi.Holder.INSTANCE;
        uiHandler = new Handler(Looper.getMainLooper());
        refreshHandler = new Handler(Looper.getMainLooper());
        settingsPending = false;
    }

    public static void scheduleRefresh(Map_Activity mapActivity, final boolean animated, boolean forTilt) {
        // Only the chase view modes (1 and 2) follow the car; a tilt change always refreshes
        if (!(mapActivity.carViewSettings.carViewMode == 1 ||
                mapActivity.carViewSettings.carViewMode == 2 ||
                forTilt)) return;
        final Handler handler = new Handler(Looper.myLooper());
        // The 50 ms delay runs the refresh on a later pass of the calling thread's looper;
        // Looper.myLooper() requires the caller to be on a looper thread, normally the main
        // thread.
        handler.postDelayed(new RefreshRunnable   (mapActivity, animated, 1), 50 );

    }

    public final void startDataLoad(final int listMode, final String forceParameter, final Bundle bundle, final boolean isResume) {
        // Nothing is loaded until data is ready, the shared car list exists and at least one
        // request is active; any of these missing makes the call a silent no-op.
        if (!dataReady || carList == null || AccountSettings.activeRequests.get() == 0) return;
        // accountsOpening is set under the same lock as the list open, so code synchronizing on
        // geoSwitch sees the flag and the open together.
        synchronized (AccountSettings.geoSwitch) {
            accountsOpening = true;
            sharedHelper.openCarList(this,carList,cachedIndexes,findSelectedPin(),listMode,forceParameter, bundle, isResume, null,null,null,null, false, false);
        }
    }

    public static void setCarDisplayToggles(Map_Activity mapActivity,View parent, boolean initData, boolean initName, boolean initPath) {
        ToggleButton tb1 = parent.findViewById(R.id.mapSettings_carRegNumber);
        ToggleButton tb2 = parent.findViewById(R.id.mapSettings_carName);
        ToggleButton tb3 = parent.findViewById(R.id.mapSettings_carIcon);
        tb1.setChecked(initData);
        tb2.setChecked(initName);
        tb3.setChecked(initPath);
    }

    public static void openSettings(Map_Activity mapActivity, Bundle bundle) {
        Intent intent = new Intent(mapActivity, Settings_Activity.class);
        mapActivity.startActivity(intent);
        mapActivity.overridePendingTransition(R.anim.slide_in_left, R.animator.zoom_out);
    }

    public final void showBottomPanel(int clickedButton, boolean adjustView, boolean forceShow, CarState car, Runnable doOnComplete) {
        boolean showSettings = false;
        sharedHelper.hideKeyboard(this,false, null);
        final View topButton = findViewById(R.id.selectedVehicleButtonParent);
        if (adjustView) {
            topButton.setVisibility(View.GONE);

            if (clickedButton == R.id.messagesBtn) {
                // An explicit car takes precedence over the selected pin; with neither, the alert
                // keeps its current visibility and the panel collapses.
                CarState currentCar = car != null ? car : findSelectedPin();
                if (currentCar != null) {
                    View alertMessage = findViewById(R.id.msgs_ktMissing);
                    // Messages expand the panel only for cars passing isMobileDevice; otherwise
                    // the missing-terminal alert is shown and the panel stays small.
                    if (isMobileDevice(currentCar)) {
                        alertMessage.setVisibility(View.GONE);
                        showSettings = true;
                    } else {
                        alertMessage.setVisibility(View.VISIBLE);
                    }
                }
            } else if (clickedButton == R.id.notesBtn) {
                showSettings = true;
                findViewById(R.id.notesProgress).setVisibility(View.VISIBLE);
            }
            int duration=500;
            final View searchPanel = findViewById(R.id.mapSearch);
            ValueAnimator va = null;
            if (showSettings) {

                int tableHeight;
                DisplayMetrics dm = new DisplayMetrics();
                // getCurrentWindowMetrics and WindowInsets.Type exist only from API 30; older
                // devices fall back to getMetrics, which already excludes the system decorations.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    getDisplay().getRealMetrics(dm);
                    Insets insets = getWindowManager().getCurrentWindowMetrics().getWindowInsets().getInsets(WindowInsets.Type.systemBars());
                    tableHeight = dm.heightPixels - insets.bottom;
                } else {
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    tableHeight = dm.heightPixels;
                }
                // Leave out the area above the visible window frame (status bar)
                Rect visibleFrame = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
                // On API 30 and later the height is the real display minus the bottom system bar,
                // then minus the frame top; e.g. 2400 - 48 - 63 = 2289 pixels for the expanded
                // panel.
                tableHeight = tableHeight - visibleFrame.top;

                // The panel animates from its current height, so a second call mid-animation
                // continues from wherever the first left it.
                va = ValueAnimator.ofInt(bottomPanel.getHeight(), tableHeight);
                searchPanel.setVisibility(View.GONE);
            } else {
                // Expanding to full height takes 500 ms; collapsing to the swipe-panel height uses
                // the shorter 180 ms.
                duration=180;
                va = ValueAnimator.ofInt(bottomPanel.getHeight(), (int) getResources().getDimension(R.dimen.bottomSwipePanelHeight));
                searchPanel.setVisibility(View.VISIBLE);
            }
            if (va != null) {
                va.setInterpolator(new AccelerateInterpolator());
                va.addUpdateListener(new PanelUpdateListener(this,0));
                final boolean finalShowSettings = showSettings;
                va.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        super.onAnimationEnd(animator);
                        // The completion callback runs only after an expansion; a collapse never
                        // calls it, even when one is passed.
                        if (finalShowSettings && doOnComplete != null) doOnComplete.run();
                    }
                });
                va.setDuration(duration);
                va.start();
            }
        } else {
            final View searchPanel = findViewById(R.id.mapSearch);
            ValueAnimator va;
            // Without adjustView, forceShow restores the swipe-panel height, and otherwise the
            // panel closes to 0 and the top vehicle button reappears.
            if (forceShow) {
                va = ValueAnimator.ofInt(bottomPanel.getHeight(),(int) getResources().getDimension(R.dimen.bottomSwipePanelHeight));
                searchPanel.setVisibility(View.VISIBLE);
                topButton.setVisibility(View.GONE);
            } else {
                va = ValueAnimator.ofInt(bottomPanel.getHeight(),0);
                searchPanel.setVisibility(View.GONE);
                topButton.setVisibility(View.VISIBLE);

            }
            va.addUpdateListener(new PanelUpdateListener(this,1));
            va.setDuration(180);
            va.start();

        }
        // Recorded as shown whenever the panel is expanded or forced open, even while the
        // animation is still running.
        panelShown = adjustView || forceShow;
    }

}
