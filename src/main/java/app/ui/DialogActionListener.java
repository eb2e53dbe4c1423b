/*
 * Serves as the click listener for two dialogs, and which one is set by the constructor used. The
 * first stores a map activity, message dialog, coordinate and position; on click it passes the
 * typed note to an AddMapNoteTask run through AsyncTask. The second stores a list holder,
 * position, recycler view and view; on click it removes that account, saves the remaining accounts
 * under a shared lock and deletes the account's data directory. The untyped fields are shared by
 * both modes, and onClick casts them back according to mode.
 */
package app.ui;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.renrovel.mobile_terminal_4.MobileTerminalApp;
import com.renrovel.mobile_terminal_4.activities.Map_Activity;
import com.renrovel.mobile_terminal_4.helpers.AppUtils;
import com.renrovel.mobile_terminal_4.helpers.ServerApi;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Objects;

import okhttp3.OkHttpClient;
import pl.renrovel.seris_smart_gps.R;

import valvirel.LicenseStore;
import valvirel.Vehicle;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    // 0: note dialog on the map, 1: account removal dialog
    public final int mode;
    /**
     * Holds the MessageDialog in mode 0 and the RecyclerView in mode 1; host and extra are reused
     * across modes the same way.
     */
    public final Object contentView;
    public final Object host;
    public final Object extra;
    public final int position;

    public DialogActionListener(final Map_Activity map_Activity, final MessageDialog dialogHelper, final LatLng latLng, final int position) {
        this.mode = 0;
        this.host = map_Activity;
        this.contentView = dialogHelper;
        this.extra = latLng;
        this.position = position;
    }

    public DialogActionListener(final ItemSelectionHelper licenseListHolder, final int position, final RecyclerView recyclerView, final View view) {
        this.mode = 1;
        this.host = licenseListHolder;
        this.position = position;
        this.contentView = recyclerView;
        this.extra = view;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        // Every mode other than 0 falls to the default branch, which is how mode 1 is handled.
        switch (this.mode) {
            default: {
                final ItemSelectionHelper licenseListHolder = (ItemSelectionHelper)this.host;
                final int position = this.position;
                final RecyclerView recyclerView = (RecyclerView)this.contentView;
                final View view = (View)this.extra;
                Objects.requireNonNull(licenseListHolder);
                // position must lie within Session.accounts, or get throws
                // IndexOutOfBoundsException; with an empty list nothing is removed or saved.
                if (Session.accounts.size() > 0) {
                    final AccountSettings carAccount = Session.accounts.get(position);
                    final LicenseStore storage = new LicenseStore(licenseListHolder.getContext());
                    // When the removed account holds the selected license key, the selection
                    // resets to -1 and the stored licenseKey preference is dropped, so no removed
                    // key stays selected.
                    if (licenseListHolder.currentLicenseKey != null && !licenseListHolder.currentLicenseKey.isEmpty() && licenseListHolder.currentLicenseKey.equals(carAccount.licenseKey)) {
                        ItemSelectionHelper.applySelection(licenseListHolder, -1);
                        licenseListHolder.appUtils.removePref(licenseListHolder.getContext(), null, "licenseKey");
                    }
                    // The item is removed from the list before notifyItemRemoved, so the adapter
                    // already sees the shortened list.
                    Session.accounts.remove(position);
                    licenseListHolder.adapter.notifyItemRemoved(position);
                    final okhttp3.OkHttpClient client = ServerApi.clientConfig;
                    // Hashing, saving and deleting hold the ServerApi save lock, so they cannot
                    // interleave with other saves guarded by the same lock.
                    synchronized (ServerApi.ServerApiHolder.INSTANCE.saveLock) {
                        // The recomputed login hash names the account's data directory under
                        // Logger2.filesPath.
                        carAccount.loginHash = storage.computeLoginHash(carAccount, true);
                        storage.saveLicenses("", Session.accounts);
                        final AppUtils appUtils = licenseListHolder.appUtils;
                        final String path = Logger2.filesPath.concat(MobileTerminalApp.fileSeparator).concat(carAccount.loginHash);
                        Objects.requireNonNull(appUtils);
                        // delete the removed account's data directory
                        if (path != null && !path.isEmpty()) {
                            final File file = new File(path);
                            if (file.exists()) {
                                final String command = "rm -r " + path;
                                final Runtime runtime = Runtime.getRuntime();
                                try {
                                    // exec starts the command without waiting for it; if starting
                                    // fails, the account removal and save still stand.
                                    runtime.exec(command);
                                }
                                catch (IOException ex) {}
                            }
                        }
                    }
                    dialogInterface.dismiss();
                }
                final int selectedIndex = ItemSelectionHelper.mode;
                // Runs whether or not an account was removed.
                licenseListHolder.updateListViews(recyclerView, view);
                break;
            }
            case 0: {
                final Map_Activity map_Activity = (Map_Activity)this.host;
                final MessageDialog dialogHelper = (MessageDialog)this.contentView;
                final LatLng latLng = (LatLng)this.extra;
                final int notePosition = this.position;
                final List<Vehicle> vehicles = Map_Activity.vehicles;
                Objects.requireNonNull(map_Activity);
                // The note text is read from the dialog's edit text at click time and runs in the
                // background with the coordinate, dialog and position.
                AsyncTask.execute(new AddMapNoteTask(map_Activity, ((AppCompatEditText)dialogHelper.dialog.findViewById(R.id.customAlert_editText)).getText().toString(), latLng, dialogHelper, notePosition));
                break;
            }
        }
    }
}
