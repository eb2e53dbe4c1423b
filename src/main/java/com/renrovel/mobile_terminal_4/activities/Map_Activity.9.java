package com.renrovel.mobile_terminal_4.activities;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import androidx.fragment.app.Fragment;
import com.google.android.gms.maps.GoogleMap;
import app.ui.AccountSettings;
import app.ui.AppSettingsDialog;
import app.ui.MessageDialog;
import app.ui.MapCallbacks;
import app.ui.MapDialogListener;
import app.ui.PermissionHelper;
import java.util.Iterator;
import java.util.List;

import pl.renrovel.seris_smart_gps.R;

import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;

public class Map_Activity extends BaseClass_Activity implements
        GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMapClickListener,
        GoogleMap.OnMapLongClickListener,
        GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraIdleListener,
        GoogleMap.OnPolygonClickListener,
        MapCallbacks.DataListener,
        MapCallbacks.ListAdapterCallback {

    public static Dialog progressDialog;
    public static AccountSettings cacheHolder;
    public int selectedIndex;

    /**
     * Call back called when user does not grant asked permissions.
     *
     * @param requestCode  request code,
     * @param deniedPerms A list of permissions denied by the user.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> deniedPerms) {

        PermissionHelper permissionHelper = PermissionHelper.from(this);
        Iterator<String> iterator = deniedPerms.iterator();
        boolean denied;
        while (true) {
            if (!iterator.hasNext()) {
                denied = false;
                break;
            }
            // The loop stops at the first listed permission that is still not granted; an empty
            // list or an all-granted list leaves denied false and falls through to the
            // request-code branches.
            if (!permissionHelper.isGranted(iterator.next())) {
                denied = true;
                break;
            }
        }

        if (denied) {

            // Check whether the user denied a permission
            // and checked the 'never ask again' entry.
            // Then - send the user to the app settings screen.
            String cancelBtn = getString(R.string.cancel);
            String permissionsDenied = getString(R.string.permissionsRequired);
            String rationaleAskAgain = getString(R.string.permissionsOpenSettingsWindowAsk);
            // Each dialog text falls back to the library default when the app string resource is
            // empty, so the dialog never shows a blank title or message.
            rationaleAskAgain = TextUtils.isEmpty(rationaleAskAgain) ? getString(pub.devrel.easypermissions.R.string.rationale_ask_again) : rationaleAskAgain;
            permissionsDenied = TextUtils.isEmpty(permissionsDenied) ? getString(pub.devrel.easypermissions.R.string.title_settings_dialog) : permissionsDenied;
            String oKBtn = null;
            // oKBtn starts null, so this always resolves to the platform OK label.
            oKBtn = TextUtils.isEmpty(oKBtn) ? getString(android.R.string.ok) : oKBtn;
            if (TextUtils.isEmpty(cancelBtn)) {
                cancelBtn = getString(android.R.string.cancel);
            }

            // Arguments follow the AppSettingsDialog constructor order: host, theme (-1),
            // rationale, title, positive and negative button text, request code 16061, intent
            // flags 0, and no extra listener.
            AppSettingsDialog settingsDialog = new AppSettingsDialog(
                    this,
                    -1,
                    rationaleAskAgain,
                    permissionsDenied,
                    oKBtn,
                    cancelBtn,
                    16061,
                    0,
                    null
            );
            Context context = settingsDialog.context;
            Intent intent = new Intent(context, AppSettingsDialogHolderActivity.class);
            // The dialog object travels as an intent extra under "extra_app_settings", which the
            // holder activity reads back to build and show the dialog.
            intent.putExtra("extra_app_settings", settingsDialog);
            // The dialog is started from whichever host (activity or fragment) it was built for.
            Object host = settingsDialog.activityOrFragment;
            // A host that is neither an Activity nor a Fragment starts nothing, so no settings
            // dialog appears.
            if (host instanceof Activity) {
                ((Activity) host).startActivityForResult(intent, settingsDialog.requestCode);
            } else if (host instanceof Fragment) {
                ((Fragment) host).startActivityForResult(intent, settingsDialog.requestCode);
            }

        } else if (requestCode == 2 && !MapCallbacks.hasPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            // Wyświetlamy informację osobną o braku uprawnień w przypadku dostępu
            // do sytemowego storage,
            MessageDialog helper = new MessageDialog();
            helper.showMessageDialogAsync(
                    this,
                    getString(R.string.permissions),
                    getString(R.string.writeExternalMemoryPermission),
                    false,
                    false,
                    getString(R.string.close),
                    null,
                    null,
                    new MapDialogListener(this, 4),
                    null,
                    null);
        } else if (requestCode == 1 && !MapCallbacks.hasPermission(this, "android.permission.ACCESS_FINE_LOCATION")) {
            // Wyświetlamy informację osobną o braku uprawnień w przypadku dostępu
            // do GPS,
            MessageDialog helper = new MessageDialog();
            helper.showSimpleDialogIfActive(
                    this,
                    getString(R.string.permissions),
                    getString(R.string.permissionNotGrantedToGpsReceived),
                    getString(R.string.close)
            );
        }
    }

}
