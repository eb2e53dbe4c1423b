package valvirel;

import app.ui.DrawableNames;
import app.ui.Logger2;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import app.ui.AccountSettings;
import app.ui.MessageDialog;
import app.ui.TerminalMessage;

import com.google.android.material.textfield.TextInputEditText;
import com.renrovel.mobile_terminal_4.MobileTerminalApp;
import com.renrovel.mobile_terminal_4.helpers.AppUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ui.PrefsProvider;
import app.ui.Session;

import pl.renrovel.seris_smart_gps.R;

/**
 * Checks, hashes and saves license accounts.
 *
 * <p>Duplicate checks run against the {@link Session#accounts} list;
 * accounts are persisted by calling {@link #saveLicenses}.</p>
 */
public class LicenseStore {

    // ── Storage paths ──────────────────────────────────────────────────────
    public static final String storeBase = Logger2.filesPath
            + MobileTerminalApp.fileSeparator + "cfg" + MobileTerminalApp.fileSeparator;
    public static final String storeId   = storeBase + "";
    public static final String storePath = storeBase + "lic.json";

    public final Context context;

    public LicenseStore(Context context) {
        this.context = context;
    }

    // ── Validation helpers ─────────────────────────────────────────────────

    /**
     * Returns {@code true} when all required fields (login, pass) are non-empty.
     * Sets the error message on the offending field and requests focus.
     *
     * @return {@code true} if valid, {@code false} if a required field is missing
     */
    public static boolean validateRequiredFields(Context activity,
                                                 TextInputEditText tieLogin,
                                                 TextInputEditText tiePass,
                                                 AccountSettings accountData) {
        if (activity == null) return false;

        if (accountData.login.isEmpty()) {
            tieLogin.requestFocus();
            tieLogin.setError(activity.getString(R.string.fieldRequired));
            return false;
        }
        if (accountData.pass.isEmpty()) {
            tiePass.requestFocus();
            tiePass.setError(activity.getString(R.string.fieldRequired));
            return false;
        }
        return true;
    }

    /**
     * Checks whether another account already uses the same license name or
     * login as {@code data}.
     *
     * @return {@code true} if a duplicate was found (and a dialog shown)
     */
    public static boolean checkDuplicate(Context activity, AccountSettings data,
                                         String dialogTag) {
        if (activity == null) return true;

        for (AccountSettings existLicense : Session.accounts) {
            if (!existLicense.licenseName.isEmpty()
                    && existLicense.licenseName.equals(data.licenseName)) {
                new MessageDialog().showSimpleDialog(activity, dialogTag,
                        activity.getString(R.string.licenseNameAlreadyExists),
                        activity.getString(R.string.close));
                return true;
            } else if (existLicense.login.equals(data.login)) {
                new MessageDialog().showSimpleDialog(activity, dialogTag,
                        activity.getString(R.string.loginNameAlreadyExists),
                        activity.getString(R.string.close));
                return true;
            }
        }
        return false;
    }

    /**
     * Like {@link #checkDuplicate}, but skips accounts that have the same
     * license key as {@code data}.
     *
     * @return {@code true} if a duplicate was found (and a dialog shown)
     */
    public static boolean checkDuplicateStrict(Context activity, AccountSettings data,
                                               String dialogTag) {
        if (activity == null) return true;

        for (AccountSettings existLicense : Session.accounts) {
            if (!existLicense.licenseKey.equals(data.licenseKey)
                    && !existLicense.licenseName.isEmpty()
                    && existLicense.licenseName.equals(data.licenseName)) {
                new MessageDialog().showSimpleDialog(activity, dialogTag,
                        activity.getString(R.string.licenseNameAlreadyExists),
                        activity.getString(R.string.close));
                return true;
            } else if (!existLicense.licenseKey.equals(data.licenseKey)
                    && existLicense.login.equals(data.login)) {
                new MessageDialog().showSimpleDialog(activity, dialogTag,
                        activity.getString(R.string.loginNameAlreadyExists),
                        activity.getString(R.string.close));
                return true;
            }
        }
        return false;
    }

    /** Finds an existing account with the same name or login; returns null if none. */
    public static AccountSettings findExisting(AccountSettings data) {
        for (AccountSettings existLicense : Session.accounts) {
            if ((!existLicense.licenseName.isEmpty()
                    && existLicense.licenseName.equals(data.licenseName))
                    || existLicense.login.equals(data.login)) {
                return existLicense;
            }
        }
        return null;
    }

    // ── Hash helpers ───────────────────────────────────────────────────────

    /**
     * Computes a hex digest of login + server for the given account.
     * Returns the cached value when {@code force} is {@code false} and cache is set.
     */
    public String computeLoginHash(AccountSettings accountData, boolean force) {
        if (!force && !accountData.loginHash.isEmpty())
            return accountData.loginHash;

        String result = "";
        if (!accountData.login.isEmpty()) {
            String combined = accountData.login + accountData.server;
            if (combined != null && !combined.isEmpty()) {
                try {
                    MessageDigest digest = MessageDigest.getInstance("");
                    digest.reset();
                    digest.update(combined.getBytes());
                    byte[] hash = digest.digest();
                    char[] hexHash = new char[hash.length * 2];
                    for (int i = 0; i < hash.length; i++) {
                        int v = hash[i] & 255;
                        hexHash[i * 2]     = DrawableNames.hexDigits[v >> 4];
                        hexHash[i * 2 + 1] = DrawableNames.hexDigits[v & 15];
                    }
                    result = new String(hexHash);
                } catch (NoSuchAlgorithmException e) {
                    Logger2.error("(md5_Hash) ", e);
                }
            }
        }
        return result;
    }

    // ── Persistence ────────────────────────────────────────────────────────

    /**
     * Saves all accounts with login and password to the license file and records
     * the active license key in the preferences. When there is nothing to save,
     * deletes the file and removes the stored license key.
     *
     * @param selectedLicenseKey license key to write to preferences;
     *                           an empty string leaves the stored key unchanged
     */
    public void saveLicenses(String selectedLicenseKey, List<AccountSettings> accounts) {
        final List<AccountSettings> existLicenses = accounts != null ? accounts : new ArrayList<>();
        final String licFileName = "lic.json";
        final TerminalMessage msgParser = new TerminalMessage(11);

        final JSONArray currentLicense = new JSONArray();
        for (AccountSettings li : existLicenses) {
            try {
                if (!li.login.isEmpty() && !li.pass.isEmpty()) {
                    JSONObject obj = new JSONObject();
                    obj.put("login", msgParser.encodePayload(li.login));
                    obj.put("hash", msgParser.encodePayload(msgParser.encodePayload(msgParser.encodePayload(li.pass))));
                    obj.put("refreshToken", msgParser.encodePayload(li.refreshToken));
                    obj.put("licenseName", li.licenseName);
                    obj.put("serverProd", li.isProdDev);
                    obj.put("server", li.server);
                    obj.put("licenseKeyId", li.licenseKey);
                    currentLicense.put(obj);
                }
            } catch (JSONException e) {
                Logger2.error("(saveLicenes:JSONObject parse) ", e);
            }
        }
        if (currentLicense.length() > 0) {
            AppUtils.InstanceHolder.instance
                    .saveTextToFile(storeBase, licFileName, currentLicense.toString());
            if (!selectedLicenseKey.isEmpty()) {
                AppUtils.InstanceHolder.instance
                        .putStringPref(context, null, "licenseKey", selectedLicenseKey);
            }
        } else {
            File articleFile = new File(storePath);
            try {
                if (articleFile.exists() && !articleFile.isDirectory()) {
                    articleFile.delete();
                }
            } catch (SecurityException e) {
                Logger2.error("(_deleteFile) ", e);
            }
            if (context != null) {
                SharedPreferences sharedPreferences = PrefsProvider.getPreferences(context);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.remove("licenseKey");
                editor.apply();
            }
        }
    }

    // ── Copy helpers ───────────────────────────────────────────────────────

    public final void copyFrom(AccountSettings target, AccountSettings src) {
        target.accessToken = src.accessToken;
        target.refreshToken = src.refreshToken;
        target.login = src.login;
        target.pass = src.pass;
        target.server = src.server;
        target.isProdDev = src.isProdDev;
        target.licenseName = src.licenseName;
        target.licenseKey = src.licenseKey;
        target.loginHash = computeLoginHash(src, false);
    }

    /**
     * Hashes a random UUID with the digest algorithm decoded from the stored
     * string and returns the result as hex, or an empty string on failure.
     */
    public static String createRandomHash() {
        final String base64EncodedSalt = "";
        String saltString;

        try {
            byte[] encoded = Base64.decode(base64EncodedSalt, Base64.NO_WRAP);
            if (encoded.length < 3) {
                saltString = null;
            } else {
                // The first two bytes hold the key; the rest is shifted and XOR-masked text
                int key = encoded[0] << 8 & 0xffff | encoded[1] & 0xff;
                byte[] decoded = new byte[encoded.length - 2];
                for (int i = 0; i < encoded.length - 2; i++) {
                    decoded[i] = (byte) ((encoded[i + 2] - 119) ^ (i + 1) * key);
                }
                saltString = new String(decoded, StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            Logger2.error("(dec) " + base64EncodedSalt, e);
            saltString = "";
        }

        String lSalt = UUID.randomUUID().toString();

        String lHash = "";

        if (lSalt != null && !lSalt.isEmpty() && saltString != null && !saltString.isEmpty()) {
            MessageDigest digest;
            try {
                digest = MessageDigest.getInstance(saltString);
                digest.reset();
                digest.update(lSalt.getBytes(StandardCharsets.UTF_8));
            } catch (NoSuchAlgorithmException e) {
                Logger2.error("(createHASH) ", e);
                return lHash;
            }
            byte[] bytes = digest.digest();
            if (bytes != null && bytes.length != 0) {
                char[] hexHash = new char[bytes.length * 2];
                for (int i = 0; i < bytes.length; i++) {
                    int v = bytes[i] & 255;
                    hexHash[i * 2] = DrawableNames.hexDigits[v >>> 4];
                    hexHash[i * 2 + 1] = DrawableNames.hexDigits[v & 15];
                }

                lHash = new String(hexHash);
            }
        }

        return lHash;
    }

}
