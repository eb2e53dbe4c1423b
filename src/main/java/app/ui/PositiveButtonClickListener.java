/*
 * Every click reads the three text fields and the checkbox into a fresh AccountSettings, validates
 * it, and then either appends it to Session.accounts or copies it onto the edited entry, saving
 * the whole list each time. Both paths take the same shared saveLock around the duplicate check,
 * the list change and the save. After a save the list UI is updated, through the holder's views in
 * the add path and through RefreshHelper.refreshItem in the edit path.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.renrovel.mobile_terminal_4.helpers.ServerApi;

import pl.renrovel.seris_smart_gps.R;

import valvirel.LicenseStore;

/**
 * Handles the save button of the license dialog: adds a new license when isNewLicense is true,
 * otherwise edits existingLicense in place.
 */
public final class PositiveButtonClickListener implements View.OnClickListener {
    public final LicenseDialogHelper owner;
    public final View rootView;
    public final boolean isNewLicense;
    /**
     * listHolder and licenses are declared as interfaces here but are cast below to MapMenuHandler
     * and RefreshHelper, so callers must pass one of those types or null.
     */
    public final LicenseDialogHelper.LicenseCheckListener listHolder;
    public final DialogInterface dialog;
    public final AccountSettings existingLicense;
    public final LicenseDialogHelper.LicenseCallback licenses;

    @Override
    public final void onClick(View v) {
        final LicenseDialogHelper self = owner;
        final View rootView = this.rootView;
        final boolean isNewLicense = this.isNewLicense;
        final LicenseDialogHelper.LicenseCheckListener listHolder = this.listHolder;
        final DialogInterface dialog = this.dialog;
        final AccountSettings existingLicense = this.existingLicense;
        final LicenseDialogHelper.LicenseCallback licenses = this.licenses;
        TextInputEditText licenseNameInput = rootView.findViewById(R.id.licenseName);
        TextInputEditText loginInput = rootView.findViewById(R.id.login);
        TextInputEditText passInput = rootView.findViewById(R.id.pass);
        AccountSettings formData = new AccountSettings();
        // Empty fields give empty strings here; judging them is left to validateRequiredFields.
        formData.licenseName = licenseNameInput.getText().toString();
        formData.login = loginInput.getText().toString();
        formData.pass = passInput.getText().toString();
        // isPrivate is forced to false for every form, both new and edited.
        formData.isPrivate = false;
        AppCompatCheckBox isProdDevCheckBox = rootView.findViewById(R.id.prodDevCheckBox);
        formData.isProdDev = isProdDevCheckBox.isChecked();
        // Reads the form fresh on each click, so a failed validation leaves the dialog open for
        // another try.
        LicenseStore licenseStore = new LicenseStore(self.context);
        // The add path stores formData itself in the list; the edit path only copies some of its
        // fields and then drops it.
        if (isNewLicense) {
            // A new AccountSettings gets its server clamped into 1..4, falling back to 1 when out
            // of range.
            if (formData.server < 1 || formData.server > 4) {
                // For example, a starting server of 0 or 5 becomes 1, while 3 is kept.
                formData.server = 1;
            }
            int port;
            // isPrivate was just set to false, so this branch always takes the public addresses;
            // isProdDev then picks port 8780 or 8880.
            if (formData.isPrivate) {
                formData.serverAddress = formData.isProdDev ? "http://192.168.1.20" : "http://192.168.1.81";
                port = 8081;
            } else {
                if (formData.isProdDev) {
                    formData.serverAddress = "https://tracker-api.example";
                    port = 8780;
                } else {
                    formData.serverAddress = "https://tracker-api-dev.example";
                    port = 8880;
                }
            }
            // The address and the port are chosen in the same branch, so the new license always
            // gets a matching pair.
            formData.port = port;
            String.format("getServerAddressPort %s:%d", formData.serverAddress, formData.port);
            // validateRequiredFields gets the login and password views as well as formData; a
            // false result skips the whole save.
            if (LicenseStore.validateRequiredFields(self.context, loginInput, passInput, formData)) {
                okhttp3.OkHttpClient httpClient = ServerApi.clientConfig;
                // Duplicate check, key generation, list change and save run under one lock so two
                // saves cannot both pass the duplicate check and add the same license.
                synchronized (ServerApi.ServerApiHolder.INSTANCE.saveLock) {
                    // On a duplicate this returns before dismiss, so the dialog stays open.
                    if (LicenseStore.checkDuplicate(self.context, formData, self.context.getString(R.string.addingALicenseToTheList)))
                        return;
                    // The key and the hash are set only after the duplicate check passes, so a
                    // rejected form never gets them.
                    formData.licenseKey = LicenseStore.createRandomHash();
                    formData.loginHash = licenseStore.computeLoginHash(formData, true);
                    // The position is looked up after saving so the adapter is told the index the
                    // item actually holds.
                    if (Session.accounts.add(formData)) {
                        // The whole list is written, not just the new entry; both paths pass an
                        // empty string as the first argument.
                        licenseStore.saveLicenses("", Session.accounts);
                        if (listHolder != null) {
                            // indexOf returns the first equal element; for a list that appends,
                            // three earlier entries give index 3.
                            int insertedPosition = Session.accounts.indexOf(formData);
                            // The holder carries the list fragment, its RecyclerView and the companion view
                            MapMenuHandler holder = (MapMenuHandler) listHolder;
                            // The holder's activity, callbackData and payload fields are untyped,
                            // and these casts fix what the add path expects them to hold: an
                            // ItemSelectionHelper, a RecyclerView and a View.
                            ItemSelectionHelper controller = (ItemSelectionHelper) holder.activity;
                            RecyclerView recyclerView = (RecyclerView) holder.callbackData;
                            View emptyView = (View) holder.payload;
                            int listMode = ItemSelectionHelper.mode;
                            // Views are updated before notifyItemInserted so the empty placeholder
                            // and the RecyclerView show the new item together.
                            controller.updateListViews(recyclerView, emptyView);
                            controller.adapter.notifyItemInserted(insertedPosition);
                        }
                    }
                }
                // Dismiss happens only after validation passes, outside the lock.
                dialog.dismiss();
            }
        } else {
            // Editing needs a target license; a null existingLicense ignores the click.
            if (existingLicense != null && LicenseStore.validateRequiredFields(self.context, loginInput, passInput, formData)) {
                okhttp3.OkHttpClient httpClient = ServerApi.clientConfig;
                // The edit path takes the same lock as the add path, so an edit and an add cannot
                // interleave between their duplicate checks and saves.
                synchronized (ServerApi.ServerApiHolder.INSTANCE.saveLock) {
                    // The existing key is kept so the edited entry keeps its identity in the
                    // stored list.
                    formData.licenseKey = existingLicense.licenseKey;
                    // Fields are copied only when checkDuplicateStrict returns false; otherwise the
                    // dialog stays open unchanged.
                    if (!LicenseStore.checkDuplicateStrict(self.context, formData, self.context.getString(R.string.editTheLicense))) {
                        // Only name, login, pass and isProdDev are copied; the existing license
                        // keeps its server, address, port and isPrivate.
                        existingLicense.licenseName = formData.licenseName;
                        existingLicense.login = formData.login;
                        existingLicense.pass = formData.pass;
                        existingLicense.isProdDev = formData.isProdDev;
                        // The hash is recomputed because login and pass may have changed.
                        existingLicense.loginHash = licenseStore.computeLoginHash(existingLicense, true);
                        // existingLicense was changed in place, so saving Session.accounts stores
                        // the edit when it is an element of that list.
                        licenseStore.saveLicenses("", Session.accounts);
                        if (licenses != null) {
                            // indexOf gives −1 when existingLicense is not in Session.accounts,
                            // and that value is passed to refreshItem unchanged.
                            int index = Session.accounts.indexOf(existingLicense);
                            ((RefreshHelper) licenses).refreshItem(index);
                        }
                        // Unlike the add path, the edit path dismisses inside the lock.
                        dialog.dismiss();
                    }
                }
            }
        }
    }

    /**
     * Stores the arguments unchanged; existingLicense and licenses are read only when isNewLicense
     * is false, and listHolder only when it is true.
     */
    public PositiveButtonClickListener(LicenseDialogHelper owner, View rootView, boolean isNewLicense, LicenseDialogHelper.LicenseCheckListener listHolder, DialogInterface dialog, AccountSettings existingLicense, LicenseDialogHelper.LicenseCallback licenses) {
        this.owner = owner;
        this.rootView = rootView;
        this.isNewLicense = isNewLicense;
        this.listHolder = listHolder;
        this.dialog = dialog;
        this.existingLicense = existingLicense;
        this.licenses = licenses;
    }
}
