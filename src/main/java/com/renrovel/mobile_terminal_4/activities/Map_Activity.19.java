package com.renrovel.mobile_terminal_4.activities;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import androidx.appcompat.widget.AppCompatTextView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.renrovel.mobile_terminal_4.helpers.messages.Messages;
import app.ui.Account2;
import app.ui.CarState;
import app.ui.IconInfo2;
import app.ui.IdentityStore;
import app.ui.ListItemClickListener;
import app.ui.MapCallbacks;
import app.ui.MapControls;
import app.ui.MapNoteTask;
import app.ui.Message2;
import app.ui.MessageAdapter;
import app.ui.MessageLongClickListener;
import app.ui.OrderTag;
import app.ui.Permission;
import app.ui.Session;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import pl.renrovel.seris_smart_gps.R;

public class Map_Activity extends BaseClass_Activity implements GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener, GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraIdleListener, GoogleMap.OnPolygonClickListener, MapCallbacks.DataListener, MapCallbacks.ListAdapterCallback {

    public static List<CarState> vehicles;
    public ExecutorService appContext;
    public AppCompatTextView distanceText;
    public AppCompatTextView addressLabel;
    public AppCompatTextView speedText;
    public boolean durationVisible;
    public AppCompatTextView altitudeText;
    public int accentColor;
    public volatile boolean accountsOpening;
    public AppCompatTextView infoText;
    public AppCompatTextView addressText2;
    public ListView drawerList;
    public GoogleMap.CancelableCallback cameraCallback;
    public GoogleMap googleMap;
    public MessageAdapter messagesAdapter;
    public MapControls mapControls;
    public Map<String, Map<String, String>> accountMap;
    public ExecutorService networkExecutor;
    public int selection;
    public volatile boolean isTiltShown;
    public AppCompatTextView detailText;
    public AppCompatTextView summaryText;
    public AppCompatTextView altitudeText2;
    public AppCompatTextView captionText;
    public volatile boolean isVoltageShown;
    public AppCompatTextView noteText;

    public final AtomicInteger animationGuard = new AtomicInteger();

    @Override
    public void onPause() {
        super.onPause();
        sharedHelper.updateMarkerState(this, false, null);
        // The tilt flag takes the value of accountsOpening at pause time, so whether the accounts
        // screen was opening is carried across the pause.
        this.isTiltShown = this.accountsOpening;
        mapControls.unregisterSensors();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MapCallbacks.handlePermissionResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        // The API is disconnected before the superclass stop runs, while the activity is still in
        // its started state.
        mapControls.disconnectApi();
        super.onStop();
    }

    /**
     * Build the order menu list, or null when the user lacks ordering permissions.
     */
    public final List<String> buildOrderMenu() {
        Account2 whoami = Session.current.whoami;
        if (whoami == null) return null;
        // The account is read again from Session.current rather than reusing whoami, so both reads
        // assume the session does not change in between.
        List<Permission> permissions = Session.current.whoami.getPermissions();
        List<String> menu = new ArrayList<>();
        if (new IdentityStore().isAllowed(permissions, "FLEET", "ORDERS")) {
            menu.add(getString(R.string.ordersPreview));
            menu.add(getString(R.string.ordersReport));
        }
        // An empty menu is returned as null, so callers treat "no permitted entries" the same as
        // "no logged-in account".
        return menu.isEmpty() ? null : menu;
    }

    /**
     * Focus the map camera on a specific CarState.
     */
    public final void focusMarker(CarState state) {
        // The animation guard lets only one camera animation run at a time; it is set to 1 here
        // and must be reset to 0 elsewhere (through cameraCallback), or no later focus or animated
        // select will ever run.
        if (animationGuard.get() == 0) {
            animationGuard.set(1);
            setMapPadding(true);
            // Zoom level 18 over 1000 ms; the padding is set first so the marker is framed within
            // the padded area.
            CameraUpdate cameraUpdate = CameraUpdateFactory
                    .newLatLngZoom(state.marker.getPosition(), 18);
            googleMap.animateCamera(cameraUpdate, 1000, cameraCallback);
        }
    }

    /**
     * Add legend icons to the container layout.
     */
    public final void addLegendIcons(List<IconInfo2> icons, LinearLayout container) {
        if (icons == null) return;
        for (IconInfo2 item : icons) {
            int icon = sharedHelper.resolveIcon(this, item.icon);
            ImageView iv = new ImageView(this);
            iv.setImageResource(icon);
            // The size is converted once per icon; for example 20 gives a 20 x 20 square in pixels
            // with a 4 unit right margin between icons.
            int px = sharedHelper.toPixels(20);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(px, px));
            lp.setMargins(0, 0, sharedHelper.toPixels(4), 0);
            iv.setLayoutParams(lp);
            container.addView(iv);
        }
    }

    /**
     * Select a vehicle marker, open its info window, and move or animate the camera.
     */
    public final void selectMarker(CarState val, boolean animate) {
        // A vehicle without a marker cannot be selected, because both the click handling and the
        // camera target need its position.
        if (val == null || val.marker == null) return;
        // This is set before onMarkerClick, so the click handler already sees durationVisible as
        // true.
        this.durationVisible = true;
        this.onMarkerClick(val.marker);
        if (animate) {
            // An animated select is dropped entirely while another animation holds the guard, but
            // the info window from onMarkerClick is still opened.
            if (animationGuard.get() == 0) {
                animationGuard.set(1);
                CameraUpdate camera = CameraUpdateFactory
                        .newLatLng(val.marker.getPosition());
                googleMap.animateCamera(camera, 500, cameraCallback);
            }
        } else {
            // A non-animated move skips the guard, so it can run even while an animation is in
            // progress.
            CameraUpdate camera = CameraUpdateFactory
                    .newLatLng(val.marker.getPosition());
            googleMap.moveCamera(camera);
        }
    }

    /**
     * Start background sync for the selected vehicle's marker data.
     */
    public void syncMarkerData(int statusId) {
        int idx = this.selection;
        // A selection outside the vehicle list, including a negative one or an empty list, falls
        // back to an empty id instead of throwing.
        String id = (idx >= 0 && idx < this.vehicles.size())
                        ? this.vehicles.get(this.selection).id : "";
        // This flag lets only one sync start until something else clears it; later calls while it
        // is true do nothing, even with a different statusId.
        if (!this.isVoltageShown) {
            this.isVoltageShown = true;
            String[] args = {id};
            new MarkerSyncTask(this, statusId, null).execute(args);
        }
    }

    /**
     * Set up the messages adapter on the List, with a one-time guard.
     *
     * @param messages the messages list to display
     * @return true if the adapter was set up, false if it already exists (skipped)
     */
    public boolean setupMessagesAdapter(List<Message2> messages) {
        // The adapter is built only once; later calls return false and keep the message list given
        // the first time.
        if (messagesAdapter == null) {
            // The executor is rebuilt before OrderTag gets it, so the tag holds the new appContext
            // instance.
            this.appContext = Messages.buildMessages(this.appContext, null);
            messagesAdapter = new MessageAdapter(
                    Map_Activity.this,
                    this.accountMap,
                    messages,
                    new ListItemClickListener(Map_Activity.this, drawerList),
                    new MessageLongClickListener(Map_Activity.this, drawerList, findViewById(R.id.mainView)),
                    new OrderTag(Map_Activity.this, appContext));
            drawerList.setAdapter(messagesAdapter);
            return true;
        }
        return false;
    }

    /**
     * Ensures the background worker pool is initialized and ready.
     * Lazy-inits or re-creates the fixed-size ExecutorService.
     */
    public void ensureWorkerPool() {
        // A pool that has been shut down is replaced with a new four-thread pool, so callers can
        // always submit work after this call.
        if (this.networkExecutor == null || this.networkExecutor.isShutdown()) {
            this.networkExecutor = Executors.newFixedThreadPool(4);
        }
    }

    /**
     * Runs a MapNoteTask for the given values on the UI thread.
     */
    public void showMarkerOnUi(final String text1, final String key, final int val,
                                 final String ident, final LatLng position) {
        // The task is posted to the UI thread, so this method can be called from background
        // workers.
        runOnUiThread(new MapNoteTask(this, text1, val, ident, position, key));
    }

    /**
     * Reset the status texts to a dash and the accent color.
     */
    public final void resetStatusTexts() {
        // Every status field shows a dash in the accent color until new data arrives.
        this.addressText2.setText("—");
        this.addressText2.setTextColor(this.accentColor);
        this.speedText.setText("—");
        this.speedText.setTextColor(this.accentColor);
        this.altitudeText2.setText("—");
        this.altitudeText2.setTextColor(this.accentColor);
        this.addressLabel.setText("—");
        this.addressLabel.setTextColor(this.accentColor);
        this.altitudeText.setText("—");
        this.altitudeText.setTextColor(this.accentColor);
        this.distanceText.setText("—");
        this.distanceText.setTextColor(this.accentColor);
    }

}
