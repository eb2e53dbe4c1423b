/*
 * Shows a dialog for adding or editing a license's name, login and password. showLicenseDialog
 * builds the custom layout through MessageDialog and hands a DialogShowHandler the helper, the
 * mode, the listener, the settings and the callback. It then sets the title for the mode,
 * configures the prod/dev checkbox and, for edits, pre-fills the fields from the given
 * AccountSettings.
 */
package app.ui;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.textfield.TextInputEditText;

import pl.renrovel.seris_smart_gps.R;

public class LicenseDialogHelper {

    public final Context context;
    public interface LicenseCheckListener{

    }
    /**
     * Views are looked up in dialogHelper.dialogView after showCustomLayoutDialog returns;
     * isNewLicense picks the title and decides whether fields are pre-filled.
     */
    public final void showLicenseDialog(AccountSettings accountSettings, boolean isNewLicense, LicenseCheckListener listener, LicenseCallback callback){
        MessageDialog dialogHelper = new MessageDialog();
        dialogHelper.showCustomLayoutDialog(context, R.layout.alertdialog_license_data, true, false, false,
                context.getString(R.string.save).toUpperCase(), context.getString(R.string.cancel).toUpperCase(),
                null, null, null, null, new DialogShowHandler(this, dialogHelper, isNewLicense, listener, accountSettings, callback));

        // The prod/dev toggle is only shown outside production mode
        AppCompatCheckBox prodDevCheckBox = dialogHelper.dialogView.findViewById(R.id.prodDevCheckBox);
        prodDevCheckBox.setVisibility(SettingsHolder.devMode ? View.VISIBLE : View.GONE);
        // Checked by default, so a new license starts with the flag on; an edit replaces it with
        // the stored isProdDev below.
        prodDevCheckBox.setChecked(true);

        AppCompatTextView title = dialogHelper.dialogView.findViewById(com.google.firebase.R.id.title);
        title.setText(context.getString(isNewLicense
                                            ? R.string.addingALicenseToTheList
                                            : R.string.editTheLicense));
        // An edit with null settings leaves the fields empty and the box checked, the same as a
        // new license apart from the title.
        if (!isNewLicense && accountSettings != null) {
            TextInputEditText licenseName = dialogHelper.dialogView.findViewById(R.id.licenseName);
            TextInputEditText login = dialogHelper.dialogView.findViewById(R.id.login);
            TextInputEditText pass = dialogHelper.dialogView.findViewById(R.id.pass);

            licenseName.setText(accountSettings.licenseName);
            login.setText(accountSettings.login);
            pass.setText(accountSettings.pass);

            prodDevCheckBox.setChecked(accountSettings.isProdDev);
        }
    }

    public LicenseDialogHelper(Context context) {
        this.context = context;
    }

    public interface LicenseCallback{
        void refreshItem(int position);
    }
}
