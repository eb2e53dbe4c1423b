/*
 * Handles clicks on the login screen, with an action code fixed per listener: 0 hides the keyboard
 * and 1 opens ItemSelectionHelper with the current license key. Any other value validates the
 * login form, builds an AccountSettings from the fields, checkboxes and any matching stored
 * account, and starts LoginActivity.LoginTask with it.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;

import pl.renrovel.seris_smart_gps.R;
import valvirel.LoginActivity;

import valvirel.LicenseStore;
import valvirel.LoginActivity;

public final class LicenseClickListener implements View.OnClickListener {
    /**
     * 0, 1 or any other value; see onClick.
     */
    public final int action;
    public final LoginActivity owner;

    public LicenseClickListener(LoginActivity owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                LoginActivity owner = this.owner;
                owner.appUtils.hideKeyboard(owner.getActivity(), false, null);
                return;

            case 1:
                LoginActivity owner2 = this.owner;
                // Existing fragment arguments are reused so their other keys are kept; a new
                // Bundle is made only when there are none.
                Bundle args = owner2.getArguments();
                if (args == null) {
                    args = new Bundle();
                }
                args.putString("FRAGMENT_SELECTED_LICENSE", owner2.licenseKey);
                owner2.appUtils.showFragment(new ItemSelectionHelper(), owner2.getActivity(), args, 0);
                return;

            default:
                LoginActivity owner3 = this.owner;
                String pass = owner3.passEdit.getText().toString();
                // A typed password means saved credentials and the cached refresh token no longer
                // apply, so both are cleared before refreshTokenCache is passed on.
                if (!pass.isEmpty()) {
                    owner3.hasSavedCredentials = false;
                    owner3.refreshTokenCache = "";
                }

                AccountSettings a = new AccountSettings();
                a.login = owner3.loginEdit.getText().toString();
                a.pass = pass;
                // When validation fails nothing more happens; on success, login and password are
                // read again from the fields.
                if (LicenseStore.validateRequiredFields(owner3.getContext(),
                        owner3.loginEdit, owner3.passEdit, a)) {
                    a.login = owner3.loginEdit.getText().toString();
                    a.pass = owner3.passEdit.getText().toString();

                    // A stored account matching a supplies its license key; without one the key is
                    // empty.
                    AccountSettings existing = LicenseStore.findExisting(a);
                    if (existing != null) {
                        a.licenseKey = existing.licenseKey;
                    } else {
                        a.licenseKey = "";
                    }
                    a.isProdDev = ((AppCompatCheckBox) owner3.rootView.findViewById(R.id.prodDevCheckBox)).isChecked();
                    // The checkbox means "save license", so dontSaveLicense is its negation.
                    a.dontSaveLicense = !((AppCompatCheckBox) owner3.rootView.findViewById(R.id.saveLicenseCheckBox)).isChecked();

                    // A tag on the license name view blanks the name; without a tag the matching
                    // stored account's name is used, and with neither, licenseName keeps its
                    // default.
                    if (owner3.licenseNameView.getTag() != null) {
                        a.licenseName = "";
                    } else if (existing != null) {
                        a.licenseName = existing.licenseName;
                    }

                    // isPrivate and refreshToken are set after applyServerConfig, so these are the
                    // values LoginTask receives.
                    owner3.appUtils.applyServerConfig(a);
                    a.isPrivate = false;
                    a.refreshToken = owner3.refreshTokenCache;
                    new LoginActivity.LoginTask(owner3, owner3.hasSavedCredentials).execute(a);
                    return;
                }
                return;
        }
    }
}
