/*
 * Gson TypeToken capturing LicenseEntry; the constructor's argument is ignored.
 */
package app.ui;

import com.google.gson.reflect.TypeToken;

import valvirel.LoginActivity;

public class ItemTypeToken extends TypeToken<LicenseEntry> {
    public ItemTypeToken(LoginActivity loginFragment) {
        
    }
}
