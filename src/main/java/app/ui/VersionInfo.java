/*
 * Builds a two-line label: the version name with its numeric version code in parentheses, then a
 * build date formatted as day-month-year from a fixed timestamp. If the package lookup fails, the
 * error is logged and an empty string is returned.
 */
package app.ui;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.format.DateFormat;

import java.util.Date;

import pl.renrovel.seris_smart_gps.R;

public class VersionInfo {
    public final Context context;

    public VersionInfo(Context context) {
        this.context = context;
    }

    public String getVersionInfo() {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0);
            // getLongVersionCode exists only from API 28, so earlier releases read the int field;
            // the cast keeps only the low 32 bits of the long code.
            int versionCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? (int) pInfo.getLongVersionCode() : pInfo.versionCode;

            return context.getString(R.string.version_colon)
                    .concat(" ")
                    .concat(pInfo.versionName)
                    .concat("(")
                    .concat(String.valueOf(versionCode))
                    .concat(")")
                    .concat("\n")
                    .concat(context.getString(R.string.buildDate_colon)
                            .concat(" ")
                            .concat(DateFormat.format("dd-MM-yyyy", new Date(1637845873915L)).toString()));
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.error("(getPackageInfo) ", e);
        }
        return "";
    }
}
