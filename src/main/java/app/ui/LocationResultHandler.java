/*
 * Each handler is bound to a looper chosen by its creator and to the map activity. Before touching
 * views, each one checks whether the activity's window is destroyed, because a geocoder reply can
 * arrive after the screen has closed. The three differ only in where the address ends up.
 */
package app.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.renrovel.mobile_terminal_4.activities.Map_Activity;
import com.renrovel.mobile_terminal_4.model.reports.routeAnimation.RouteAnimation;

import pl.renrovel.seris_smart_gps.R;

/**
 * Receivers of ReverseGeocoder results on the map screen; the address arrives under "revgeo".
 */
public final class LocationResultHandler {

    /** Shows the selected vehicle's address in the car panel. */
    public static class MainLooperHandler extends Handler {
        public final Map_Activity activity;

        public MainLooperHandler(Looper looper, Map_Activity activity) {
            super(looper);
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // A reply that arrives after the window is gone is dropped.
            if (!activity.isWindowDestroyed())
                activity.clockLabel.setText(msg.getData().getString("revgeo"));
        }
    }

    /** Puts the address into the parking point's info window (msg.obj is the point). */
    public static class MainLooperCallback extends Handler {
        public final Map_Activity activity;

        public MainLooperCallback(Looper looper, Map_Activity activity) {
            super(looper);
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // msg.obj must be a PinEventMarker; any other object throws ClassCastException.
            RouteAnimation.PinEventMarker pin = (RouteAnimation.PinEventMarker) msg.obj;
            // The address is stored before the checks below, so the pin keeps it even when no info
            // window is shown.
            pin.geoData = msg.getData().getString("revgeo");
            // Skips the pin when the window is destroyed or the pin has no marker.
            if (!activity.isWindowDestroyed() && pin.marker != null)
                pin.marker.showInfoWindow();
        }
    }

    /** Copies the address of a long-pressed point to the clipboard. */
    public static class ResultHandler extends Handler {
        public final Map_Activity activity;

        public ResultHandler(Looper looper, Map_Activity activity) {
            super(looper);
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // Returning early avoids clipboard and snackbar work for a screen that has closed.
            if (activity.isWindowDestroyed()) return;
            String address = msg.getData().getString("revgeo");
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            String text;
            // getSystemService can return null. In that case the user sees an error message
            // instead of the copy confirmation.
            if (clipboard != null) {
                clipboard.setPrimaryClip(ClipData.newPlainText(activity.getString(R.string.address), address));
                // The confirmation repeats the address after the localized address label, so the
                // user sees exactly what was copied.
                text = activity.getString(R.string.copiedToClipboard) + " " + activity.getString(R.string.address) + ": " + address;
            } else {
                text = activity.getString(R.string.errorWhileCopyToClipboard);
            }
            MessageBar.makeSnackbar(activity.findViewById(R.id.mainView), text, 0).show();
        }
    }
}
