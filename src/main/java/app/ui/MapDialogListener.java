/*
 * Turns a dialog button click into an action on the map activity, chosen by the integer action
 * code fixed at construction. onClick switches on that code. Depending on it, the listener clears
 * navigation state and restores the map controls, closes the activity, opens the app's system
 * details settings, sends the user to the settings screen flagged for a new login, or schedules
 * the activity's pending parking task. Codes 1, 3, 4 and 5 behave the same and only finish the
 * activity.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.renrovel.mobile_terminal_4.activities.Map_Activity;
import com.renrovel.mobile_terminal_4.activities.Settings_Activity;

import pl.renrovel.seris_smart_gps.R;

// Button handler shared by the map screen's dialogs; the action code selects what a click does.
public final class MapDialogListener implements DialogInterface.OnClickListener {
    public final Map_Activity activity;
    /**
     * Codes 0 to 7 have their own branch, and any other value falls to the default delayed post.
     */
    public final int action;

    public MapDialogListener(Map_Activity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.action) {
            case 0:
                // Restores the orientation saved in savedOrientation before guidance state is
                // cleared.
                this.activity.setRequestedOrientation(this.activity.savedOrientation);
                this.activity.dataAdapter.unregisterSensors();
                this.activity.dataAdapter.disconnectApi();
                this.activity.dataAdapter.finishMarkerShown = false;
                this.activity.dataAdapter.removeMarkers();
                this.activity.dataAdapter.removePolyline();
                this.activity.dataAdapter.targetLocation = null;
                // Swaps the navigation panel for the bottom panel and search box, so the map
                // returns to its non-guidance layout.
                this.activity.setNaviPanelVisible(false);
                this.activity.findViewById(R.id.bottomNaviPanel).setVisibility(View.VISIBLE);
                this.activity.findViewById(R.id.mapSearch).setVisibility(View.VISIBLE);
                return;
            case 1:
                this.activity.finish();
                return;
            case 2:
                dialog.dismiss();
                Intent settingsIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", this.activity.getPackageName(), null));
                // Request code 6 lets the activity recognise the return from system settings in
                // its result callback.
                this.activity.startActivityForResult(settingsIntent, 6);
                return;
            case 3:
                this.activity.finish();
                return;
            case 4:
                this.activity.finish();
                return;
            case 5:
                this.activity.finish();
                return;
            case 6:
                this.activity.resetRouteState();
                this.activity.finish();
                return;
            case 7:
                dialog.dismiss();
                Bundle bundle = new Bundle();
                bundle.putBoolean("RELOGIN_REQUIRED", true);
                Intent localIntent = new Intent(this.activity, Settings_Activity.class);
                localIntent.putExtra("BUNDLE_MSG__MESSAGE", bundle);
                this.activity.startActivity(localIntent);
                this.activity.overridePendingTransition(R.anim.slide_in_left, R.animator.zoom_out);
                // With a null name and flag 1 (POP_BACK_STACK_INCLUSIVE), every fragment entry is
                // popped. The call is skipped when the stack is already empty.
                if (this.activity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    this.activity.getSupportFragmentManager().popBackStack(null, 1);
                }
                this.activity.finish();
                return;
            default:
                // The reminder delay is in seconds and is converted to milliseconds, so 30 seconds
                // posts the task after 30000 ms.
                this.activity.uiHandler.postDelayed(this.activity.pendingParkingTask, Session.accountSettings.accountLicenseInfo.reminder.getDelaySeconds() * 1000);
                return;
        }
    }
}
