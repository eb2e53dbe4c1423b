/*
 * Gson type token for LicenseEntry; the constructor ignores its MessageRouter argument.
 */
package app.ui;

import com.google.gson.reflect.TypeToken;

public class SettingsTypeToken extends TypeToken<LicenseEntry> {
    public SettingsTypeToken(MessageRouter owner) {}
}
