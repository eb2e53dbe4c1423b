/*
 * Gathers helpers that the app's screens call through the single instance in
 * AppUtils.InstanceHolder: a loading dialog and busy broadcasts, SharedPreferences access,
 * connectivity and task checks, formatting of durations, sizes and values, file and JSON reading,
 * and building the vehicle list handed to CarsDevicesSearchList_Activity. The instance holds no
 * fields. The only shared state it touches is static, in DrawableNames, SettingsHolder and
 * MobileTerminalApp.appContext, plus the preferences files. Loading dialogs follow a call order:
 * showLoadingDialog returns a Dialog that the caller keeps and passes back to setLoadingText,
 * updateLoadingProgress and the next showLoadingDialog. openCarList sorts a copy of the vehicles,
 * turns it into CarData rows through buildCarList, and starts the list activity with those rows
 * and the filter extras.
 */
package com.renrovel.mobile_terminal_4.helpers;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import at.grabner.circleprogress.CircleProgressView;
import at.grabner.circleprogress.TextMode;

import com.google.android.gms.maps.GoogleMap;
import com.renrovel.mobile_terminal_4.MobileTerminalApp;
import com.renrovel.mobile_terminal_4.activities.CarsDevicesSearchList_Activity;

import app.ui.AccountSettings;
import app.ui.AccountUtils;
import app.ui.ActivityProvider;
import app.ui.AttachedDevice;
import com.renrovel.mobile_terminal_4.activities.BaseClass_Activity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.ui.CarComparator;
import app.ui.CarData;
import valvirel.Vehicle;
import androidx.core.content.ContextCompat;
import app.ui.MessageDialog;
import app.ui.Driver;
import app.ui.DrawableNames;
import app.ui.FileOpener;
import app.ui.IconInfo;
import app.ui.Logger2;
import app.ui.MapSettings;
import app.ui.PrefsProvider;
import app.ui.SettingsHolder;
import app.ui.TrackSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

import pl.renrovel.seris_smart_gps.R;

/**
 * Utility object reached as AppUtils.InstanceHolder.instance. Its methods read only their
 * arguments and static holders, so one instance serves every caller.
 */
public class AppUtils {
    /**
     * Private so that InstanceHolder's field is the only way to obtain an instance.
     */
    private AppUtils() {
    }

    /**
     * The JVM runs this nested class's initializer once, on first access to instance, so the
     * object is created lazily and only once.
     */
    public static class InstanceHolder {
        public static final AppUtils instance = new AppUtils();
    }

    /**
     * Changes the caption of a dialog built by showLoadingDialog. A null dialog, for example when
     * showLoadingDialog declined to open one, is ignored.
     */
    public void setLoadingText(Dialog loadingPanelObject, String text) {
        if (loadingPanelObject == null)
            return;
        TextView tv = (TextView) loadingPanelObject.findViewById(R.id.loadingPanelText);
        tv.setText(text);
    }

    /**
     * Builds a fresh dialog from progressbar_overlay with no title, a transparent background and
     * wrap-content size, after dismissing the dialog passed in, so callers replace their stored
     * reference with the return value. It returns null for a null context or for an activity that
     * is finishing, since showing a window for a finishing activity fails. Back and outside
     * touches cannot cancel it, so it stays until the caller dismisses it. It opens in
     * indeterminate mode: the plain ProgressBar is visible and the percentage circle is hidden.
     */
    public Dialog showLoadingDialog(Context activity, Dialog loadingPanelObject, String text) {
        if (activity == null)
            return null;

        if ((activity instanceof Activity) && ((Activity) activity).isFinishing()) {
            return null;
        }

        // Closing the previous dialog before replacing it keeps only one overlay on screen and
        // leaves no shown window without a reference.
        if (loadingPanelObject != null) {
            loadingPanelObject.dismiss();
        }

        loadingPanelObject = new Dialog(activity);

        loadingPanelObject.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingPanelObject.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        loadingPanelObject.setContentView(R.layout.progressbar_overlay);
        loadingPanelObject.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        loadingPanelObject.setCancelable(false);
        loadingPanelObject.setCanceledOnTouchOutside(false);

        // Checked again after building, because the activity may have started finishing in the
        // meantime. In that case null is returned and the dialog is never shown.
        if ((activity instanceof Activity) && ((Activity) activity).isFinishing()) {
            return null;
        }

        loadingPanelObject.show();
        TextView tv = (TextView) loadingPanelObject.findViewById(R.id.loadingPanelText);
        ProgressBar progressBar = (ProgressBar) loadingPanelObject.findViewById(R.id.circle_progress);
        progressBar.setVisibility(View.VISIBLE);
        CircleProgressView circleProgressView = (CircleProgressView) loadingPanelObject.findViewById(R.id.circle_progress2);
        circleProgressView.setVisibility(View.GONE);
        tv.setText(text);
        return loadingPanelObject;
    }

    /**
     * Switches the dialog between its two indicators. Type 0 shows the spinning ProgressBar; any
     * other value shows the CircleProgressView, reset to 0 with maxProgressValue as its full scale
     * and its text as a percentage. For example, with max 200 a later value of 50 reads 25
     * percent. This method only prepares the circle; callers set its value afterwards.
     */
    public void updateLoadingProgress(Dialog loadingPanelObject, int type, float maxProgressValue) {
        if (loadingPanelObject == null)
            return;
        ProgressBar progressBar = (ProgressBar) loadingPanelObject.findViewById(R.id.circle_progress);
        CircleProgressView circleProgressView = (CircleProgressView) loadingPanelObject.findViewById(R.id.circle_progress2);

        if (type == 0) {
            progressBar.setVisibility(View.VISIBLE);
            circleProgressView.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            circleProgressView.setVisibility(View.VISIBLE);
            circleProgressView.setMaxValue(maxProgressValue);
            circleProgressView.setValue(0);
            circleProgressView.setTextMode(TextMode.PERCENT); // text mode
            circleProgressView.setUnitVisible(true);
        }
    }

    /**
     * Posts an in-process broadcast with action BUSY_OFF_RECEIVER and MESSAGE set to BUSYOFF.
     * sendBusyOn uses the same action, so one receiver tells the two apart by the MESSAGE extra.
     * Nothing is sent for a null context or a finishing activity.
     */
    public void sendBusyOff(Context context) {
        if (context == null)
            return;

        if ((context instanceof Activity) && ((Activity) context).isFinishing())
            return;

        Intent intent = new Intent("BUSY_OFF_RECEIVER");
        Bundle extras = new Bundle();
        extras.putString("MESSAGE", "BUSYOFF");
        intent.putExtras(extras);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Same action as sendBusyOff, with MESSAGE set to BUSYON and the text to display under MSG.
     */
    public void sendBusyOn(Context context, String msg) {
        if (context == null)
            return;

        if ((context instanceof  Activity) && ((Activity) context).isFinishing())
            return;

        Intent intent = new Intent("BUSY_OFF_RECEIVER");
        Bundle extras = new Bundle();
        extras.putString("MESSAGE", "BUSYON");
        extras.putString("MSG",msg);
        intent.putExtras(extras);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * A null or empty file name selects the app's default preferences through PrefsProvider; any
     * other name opens that private preferences file. getPrefs makes the same choice, so readers
     * and writers passing the same name use the same file.
     */
    public final SharedPreferences.Editor getPrefsEditor(Context context, String prefsFileName){
        SharedPreferences prefs;
        if(prefsFileName != null && !prefsFileName.isEmpty()) {
            prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        } else {
            prefs = PrefsProvider.getDefaultPrefs(context);
        }
        return prefs.edit();
    }

    public final SharedPreferences getPrefs(Context context, String prefsFileName){
        SharedPreferences prefs;
        if(prefsFileName != null && !prefsFileName.isEmpty()) {
            prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        } else {
            prefs = PrefsProvider.getDefaultPrefs(context);
        }
        return prefs;
    }

    /**
     * Null or empty values are skipped rather than stored, so an existing entry cannot be blanked
     * here; removePref deletes it instead. apply() writes to disk in the background, while reads
     * made right afterwards already see the new value in memory.
     */
    public void putStringPref(Context context, String prefsFileName, String name, String value) {
        if(context == null || name.isEmpty() || value == null || value.isEmpty())
            return;
        SharedPreferences.Editor edit = getPrefsEditor(context, prefsFileName);
        edit.putString(name, value);
        edit.apply();
    }

    public void putBooleanPref(Context context, String prefsFileName, String name, boolean value) {
        if(context == null || name.isEmpty())
            return;
        SharedPreferences.Editor edit = getPrefsEditor(context, prefsFileName);
        edit.putBoolean(name, value);
        edit.apply();
    }
    /**
     * A null context or an empty name returns false, not defValue; otherwise a missing key yields
     * defValue.
     */
    public boolean getBooleanPref(Context context, String prefsFileName, String name, boolean defValue) {
        if(context == null || name.isEmpty())
            return false;

        SharedPreferences prefs = getPrefs(context, prefsFileName);
        return prefs.getBoolean(name, defValue);
    }

    /**
     * Unlike getBooleanPref, invalid input here returns defValue.
     */
    public String getPrefString(Context context, String prefsFileName, String name, String defValue) {
        if(context == null || name.isEmpty())
            return defValue;

        SharedPreferences prefs = getPrefs(context, prefsFileName);
        return prefs.getString(name, defValue);
    }

    public void removePref(Context context, String prefsFileName, String name) {
        if(context == null || name.isEmpty())
            return;

        SharedPreferences.Editor edit = getPrefsEditor(context, prefsFileName);
        edit.remove(name);
        edit.apply();
    }

    /**
     * Looks the name up among this package's drawable resources. getIdentifier answers 0 for an
     * unknown name, which is also the value returned for null or empty input, so callers treat 0
     * as "no drawable".
     */
    public int getDrawableIdByName(Context context, String drawableName) {
        if(drawableName != null && !drawableName.isEmpty())
            return context.getResources().
                    getIdentifier(drawableName, "drawable", context.getPackageName());
        else
            return 0;
    }

    /**
     * Linear scan by exact id match that returns the first match. It returns null for a null list,
     * a null or empty id, or no match.
     */
    public Vehicle findCarById(String carId, List<Vehicle> carsList) {
        if((carsList != null) && (carId != null) && !carId.isEmpty()) {
            for (Vehicle car : carsList) {
                if (carId.equals(car.id)) {
                    return car;
                }
            }
        }
        return null;
    }

    /**
     * True only for a mobile-device entry whose attached-device record has a host vehicle that is
     * not a pro-forma entry. buildCarList uses this to leave such devices out of the list for
     * request codes 1 and 3.
     */
    public boolean isAttachedToHostVehicle(Vehicle mobileDevice) {
        if(mobileDevice.classification == CarMarker_helper.Classification.mobileDevice &&
                mobileDevice.carEvent.attachetDevice != null) {
            if (mobileDevice.carEvent.attachetDevice.hostVehicleObject != null &&
                    mobileDevice.carEvent.attachetDevice.hostVehicleObject.classification != CarMarker_helper.Classification.proForma) {
                return true;
            }
        }
        return false;
    }

    /**
     * True for a trailer or refrigerated trailer whose attached-device record carries both a
     * linked object and a non-empty attached id. buildCarList hides these for request codes 1 and
     * 3.
     */
    public boolean isTrailerWithAttachedId(Vehicle mobileDevice) {
        if((mobileDevice.classification == CarMarker_helper.Classification.refrigeratedTrailer ||
                mobileDevice.classification == CarMarker_helper.Classification.trailer) &&
                mobileDevice.carEvent.attachetDevice != null) {
            if(mobileDevice.carEvent.attachetDevice.attachedIdObject != null &&
                    mobileDevice.carEvent.attachetDevice.attachedId != null &&
                    !mobileDevice.carEvent.attachetDevice.attachedId.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reports the active connection into result: code 200 with the mobile-data or Wi-Fi label on
     * success, otherwise code 0 with an error label. The boolean mirrors success. When result is
     * null a local object is filled instead, so only the boolean reaches the caller. Below Android
     * M it reads NetworkInfo types; from M on it reads the transports of the active network.
     */
    public boolean updateNetworkState(Context context, ServerApi.ApiResult result) {
        if(context == null)
            return false;

        if(result == null)
            result = new ServerApi.ApiResult();
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Preset to the generic network error so that every early false return leaves a defined
        // code and message.
        result.code = 0;
        result.errorMessage = context.getString(R.string.networkError);
        if(connectivityManager == null){
            return false;
        }
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            if(networkInfo == null){
                return false;
            }

            if (!networkInfo.isConnected()) {
                result.code = 0;
                result.errorMessage = context.getString(R.string.networkNotAvailable);
                return false;
            }
            // Only Wi-Fi and mobile types count. Any other type, Ethernet for example, returns
            // false with the generic network error still set.
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    result.code = 200;
                    result.errorMessage = context.getString(R.string.wifi);
                    return true;
                case ConnectivityManager.TYPE_MOBILE:
                    result.code = 200;
                    result.errorMessage = context.getString(R.string.mobileData);
                    return true;
                default:
                    return false;
            }
        } else {
            Network network = connectivityManager.getActiveNetwork();
            if(network == null){
                return false;
            }

            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
            if(capabilities == null){
                return false;
            }

            // Cellular is tested first, so a network reporting both transports is labelled as
            // mobile data.
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    result.code = 200;
                    result.errorMessage = context.getString(R.string.mobileData);
                    return true;
                }
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    result.code = 200;
                    result.errorMessage = context.getString(R.string.wifi);
                    return true;
                }
            } else {
                // Neither transport is present, so the message changes to the not-available label,
                // and the method then falls through to return false.
                result.code = 0;
                result.errorMessage = context.getString(R.string.networkNotAvailable);
            }
        }
        return false;
    }

    /**
     * Compares class names case-insensitively with the activity's canonical name. Below Android M
     * it walks getRunningTasks and checks each task's base activity. From M on it walks this app's
     * own tasks, checking the base (root) activity when oldVersion is true and the top activity
     * when it is false. For example, a task rooted at activity A with activity B on top matches B
     * only when oldVersion is false.
     */
    public boolean isActivityRunning(Class activityClass, Context context, boolean oldVersion) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
        if (activityManager == null)
            return false;
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(
                    Integer.MAX_VALUE);

            for (ActivityManager.RunningTaskInfo task : tasks) {
                if ((task.baseActivity != null)) {
                    String baseActivityClassName = task.baseActivity.getClassName();
                    if (baseActivityClassName.equalsIgnoreCase(activityClass.getCanonicalName())) {
                        return true;
                    }
                }
            }
        } else {
            List<ActivityManager.AppTask> tasks = activityManager.getAppTasks();
            for (ActivityManager.AppTask task : tasks) {
                if(oldVersion && (task.getTaskInfo().baseActivity != null)) {
                    String baseActivityClassName = task.getTaskInfo().baseActivity.getClassName();
                    if (baseActivityClassName.equalsIgnoreCase(activityClass.getCanonicalName())) {
                        return true;
                    }
                }

                if(!oldVersion && (task.getTaskInfo().topActivity != null)) {
                    String baseActivityClassName = task.getTaskInfo().topActivity.getClassName();
                    if (baseActivityClassName.equalsIgnoreCase(activityClass.getCanonicalName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns false when the sleep is interrupted, so a polling loop can stop without handling
     * InterruptedException itself.
     */
    public boolean sleepQuietly(int milis) {
        try {
            Thread.sleep(milis);
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }

    /**
     * Picks the largest binary unit the size reaches, prints the quotient with up to two decimals,
     * then adds a space and the localized unit string. For example, 1536 is at least 1024 and
     * below 1024*1024, so it becomes 1536/1024 = 1.5 and prints "1.5" followed by the kb string,
     * while 1023 stays in bytes. The (long) casts keep the terabyte and larger bounds out of int
     * overflow. Negative sizes fall into the first branch and print in bytes.
     */
    public String formatBytes(long size, final Context context) {
        final DecimalFormat decimalFormat = new DecimalFormat("#.##");
        if (size < 1024) {
            return decimalFormat.format(size) + " " + context.getString(R.string.bytes);
        } else if (size >= 1024 && size < 1024 * 1024) {
            return decimalFormat.format((double) size / 1024) + " " + context.getString(R.string.kb);
        } else if (size >= 1024 * 1024 && size < 1024 * 1024 * 1024) {
            return decimalFormat.format((double) size / (1024 * 1024)) + " " + context.getString(R.string.mb);
        } else if (size >= 1024 * 1024 * 1024 && size < (long) 1024 * 1024 * 1024 * 1024) {
            return decimalFormat.format((double) size / (1024 * 1024 * 1024)) + " " + context.getString(R.string.gb);
        } else if (size >= (long) 1024 * 1024 * 1024 * 1024 && size < (long) 1024 * 1024 * 1024 * 1024 * 1024) {
            return decimalFormat.format((double) size / ((long) 1024 * 1024 * 1024 * 1024)) + " " + context.getString(R.string.tb);
        } else if (size >= (long) 1024 * 1024 * 1024 * 1024 * 1024 && size < (long) 1024 * 1024 * 1024 * 1024 * 1024 * 1024) {
            return decimalFormat.format((double) size / ((long) 1024 * 1024 * 1024 * 1024 * 1024)) + " " + context.getString(R.string.pb);
        } else if (size >= (long) 1024 * 1024 * 1024 * 1024 * 1024 * 1024) {
            return decimalFormat.format((double) size / ((long) 1024 * 1024 * 1024 * 1024 * 1024 * 1024)) + " " + context.getString(R.string.eb);
        }
        return "???";
    }

    /**
     * Formats milliseconds since the epoch in the device's default time zone: zero-padded day,
     * month and four-digit year joined by dashes, then 24-hour hours, minutes and seconds joined
     * by colons.
     */
    public String formatDateTime(long time) {
        return DateFormat.format("dd-MM-yyyy HH:mm:ss", time).toString();
    }

    /**
     * Replaces whatever is in R.id.containerView with the fragment and records the step on the
     * back stack, so Back restores the previous fragment. A direction of 0 uses fades; any other
     * value slides in from the right and out to the left, reversed on pop. The arguments bundle is
     * attached only when given, so a fragment keeps its existing arguments otherwise. commit()
     * throws if the activity has already saved its state, so call this while the activity is
     * active.
     */
    public final void showFragment(Fragment fragment, FragmentActivity activity,
                                  Bundle arguments, int direction) {
        if (fragment == null || activity == null)
            return;
        if (arguments != null)
            fragment.setArguments(arguments);

        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (direction == 0)
            transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out,
                    R.animator.nothing, android.R.animator.fade_out);
        else
            transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        // The tag is the fragment's class string, so findFragmentByTag with that string finds the
        // shown instance of a class.
        transaction.replace(R.id.containerView, fragment, fragment.getClass().toString());
        transaction.addToBackStack(fragment.toString());
        transaction.commit();
    }

    /**
     * Hashes the UTF-8 bytes of text with the named MessageDigest algorithm and returns the digest
     * as hex text. Empty text, an empty algorithm name or an unknown algorithm gives "". Each byte
     * becomes two characters from DrawableNames.hexDigits, high nibble first, so the result is
     * twice the digest length: 64 characters for a 32-byte digest.
     */
    public String computeHash(String algorithm, String text) {
        if (text == null || text.isEmpty() || algorithm == null || algorithm.isEmpty())
            return "";
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance(algorithm);
            digest.reset();
            digest.update(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            Logger2.error("(createHASH) ", e);
            return "";
        }

        byte[] hash = digest.digest();

        if (hash == null || hash.length == 0)
            return "";

        final char[] hexChars = new char[hash.length * 2];
        for (int j = 0; j < hash.length; j++) {
            // Masking with 0xFF turns the signed byte into 0..255, so the shift and mask below
            // yield indexes 0..15 into the digit table.
            int v = hash[j] & 0xFF;
            hexChars[j * 2] = DrawableNames.hexDigits[v >>> 4];
            hexChars[j * 2 + 1] = DrawableNames.hexDigits[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Shows a file-access error when the file is missing or unreadable, and a no-associated-app
     * error when FileOpener reports it could not show the file. On success nothing further happens
     * here.
     */
    public void openAttachment(Context context, File file) {
        if (!file.exists() || !file.canRead()) {
            MessageDialog dialogHelper = new MessageDialog();
            dialogHelper.showSimpleDialog(context,
                    context.getString(R.string.attachmentOpening),
                    context.getString(R.string.fileAccessError),
                    context.getString(R.string.close));
            return;
        }

        if(!new FileOpener().showFile(context, file, null)) {
            MessageDialog dialogHelper = new MessageDialog();
            dialogHelper.showSimpleDialog(context,
                    context.getString(R.string.attachmentOpening),
                    context.getString(R.string.attachmentNoAssociatedApp),
                    context.getString(R.string.close));
        }
    }

    /**
     * Stores resource entry names, which are the drawable file names without extension, into
     * DrawableNames' static fields. It must run before code that reads those fields needs them.
     */
    public void loadCarIconNames(Context context) {
        DrawableNames.dropStopGreen = context.getResources().getResourceEntryName(R.drawable.drop_stop_green);
        DrawableNames.dropDrivingGreen =  context.getResources().getResourceEntryName(R.drawable.drop_driving_green);
        DrawableNames.dropStopGray =  context.getResources().getResourceEntryName(R.drawable.drop_stop_gray);
        DrawableNames.dropStopBlue =  context.getResources().getResourceEntryName(R.drawable.drop_stop_blue);
        DrawableNames.dropStopRed =  context.getResources().getResourceEntryName(R.drawable.drop_stop_red);
        DrawableNames.car_1 =  context.getResources().getResourceEntryName(R.drawable.car_1);
        DrawableNames.car_2 =  context.getResources().getResourceEntryName(R.drawable.car_2);
        DrawableNames.car_3 =  context.getResources().getResourceEntryName(R.drawable.car_3);
        context.getResources().getResourceEntryName(R.drawable.car_4);
        DrawableNames.car_5 =  context.getResources().getResourceEntryName(R.drawable.car_5);
        context.getResources().getResourceEntryName(R.drawable.car_6);
        context.getResources().getResourceEntryName(R.drawable.car_7);
        context.getResources().getResourceEntryName(R.drawable.car_8);
        context.getResources().getResourceEntryName(R.drawable.car_9);
        context.getResources().getResourceEntryName(R.drawable.car_10);
        context.getResources().getResourceEntryName(R.drawable.car_11);
        context.getResources().getResourceEntryName(R.drawable.car_12);
        context.getResources().getResourceEntryName(R.drawable.car_13);
        context.getResources().getResourceEntryName(R.drawable.car_14);
        context.getResources().getResourceEntryName(R.drawable.car_15);
        context.getResources().getResourceEntryName(R.drawable.car_16);
        context.getResources().getResourceEntryName(R.drawable.car_17);
        DrawableNames.car_18 =  context.getResources().getResourceEntryName(R.drawable.car_18);
        context.getResources().getResourceEntryName(R.drawable.car_19);
        DrawableNames.car_20 =  context.getResources().getResourceEntryName(R.drawable.car_20);
        context.getResources().getResourceEntryName(R.drawable.car_21);
        DrawableNames.car_22 =  context.getResources().getResourceEntryName(R.drawable.car_22);
        context.getResources().getResourceEntryName(R.drawable.car_23);
        DrawableNames.car_24 =  context.getResources().getResourceEntryName(R.drawable.car_24);
        DrawableNames.car_25 =  context.getResources().getResourceEntryName(R.drawable.car_25);
        DrawableNames.car_26 =  context.getResources().getResourceEntryName(R.drawable.car_26);
        context.getResources().getResourceEntryName(R.drawable.car_27);
        DrawableNames.envelopeClosed =  context.getResources().getResourceEntryName(R.drawable.koperta_zamknieta_stroke);
        DrawableNames.parkingIndicator = context.getResources().getResourceEntryName(R.drawable.wskaznik_postoj);
        DrawableNames.stopIndicator = context.getResources().getResourceEntryName(R.drawable.wskaznik_zatrzymanie);
        DrawableNames.startIndicator = context.getResources().getResourceEntryName(R.drawable.wskaznik_start);
        DrawableNames.finishIndicator = context.getResources().getResourceEntryName(R.drawable.wskaznik_finish);
        DrawableNames.refuelIndicator = context.getResources().getResourceEntryName(R.drawable.wskaznik_tankowanie);
        DrawableNames.fuelLossIndicator = context.getResources().getResourceEntryName(R.drawable.wskaznik_ubytek);
        DrawableNames.adBlueRefuelIndicator = context.getResources().getResourceEntryName(R.drawable.wskaznik_tankowanie_adblue);
        DrawableNames.adBlueLossIndicator = context.getResources().getResourceEntryName(R.drawable.wskaznik_ubytek_adblue);
    }

    /**
     * Fetches the existing toolbar_button from the toolbar rather than creating one, tints the
     * rozwiniecie_lewo icon with color2 and places it at the button's start. From Android Q the
     * tint uses BlendModeColorFilter; older versions use the PorterDuff overload. Both use
     * source-atop, which keeps the icon's shape and replaces its colour.
     */
    public Button createToolbarButton(Context context, Toolbar toolbar) {
        Button logoutButton = (Button) toolbar.findViewById(R.id.toolbar_button);
        Drawable icon=context.getDrawable(R.drawable.rozwiniecie_lewo);
        if(icon != null) {
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                BlendModeColorFilter colorFilter =  new BlendModeColorFilter(ContextCompat.getColor(context, R.color.color2), BlendMode.SRC_ATOP);
                icon.setColorFilter(colorFilter);
            } else {
                icon.setColorFilter(ContextCompat.getColor(context, R.color.color2), PorterDuff.Mode.SRC_ATOP);
            }
        }
        logoutButton.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        return logoutButton;
    }

    /**
     * Reads the current context from the application object, which must implement
     * ActivityProvider, and casts it to BaseClass_Activity. It returns null while the application
     * context is not set.
     */
    public BaseClass_Activity getMainActivity() {
        if(MobileTerminalApp.appContext == null)
            return null;
        ActivityProvider activityProvider = (ActivityProvider)MobileTerminalApp.appContext;
        return (BaseClass_Activity) activityProvider.getCurrentContext();
    }

    /**
     * Turns vehicles into the CarData rows shown by the search list. Request code 3 keeps only
     * vehicles whose driver account appears in orgGroupsPriority. Codes 1 and 3 also drop trailers
     * with an attached id and devices attached to a host, and pro-forma entries and normal markers
     * are always dropped. Priority comes from orgGroupsPriority by driver account, or is 0
     * otherwise. The driver-account takeover writes into the Vehicle objects themselves, so the
     * change is visible wherever those vehicles are shared.
     */
    public ArrayList<CarData> buildCarList(Activity activity, List<Vehicle> carsList,
                                           Map<String, Integer> orgGroupsPriority, String selectedCarId,
                                           int requestCode) {
        ArrayList<CarData> carDataList = new ArrayList<>();
        // Iteration runs while holding the list object's monitor, so code that synchronizes on the
        // same list waits until the rows are built.
        synchronized (carsList) {
            for (Vehicle car : carsList) {
                // a vehicle takes over the driver account of its attached mobile device
                if (car.classification != CarMarker_helper.Classification.mobileDevice) {
                    AttachedDevice attachetDevice = car.carEvent.attachetDevice;
                    if (attachetDevice != null && attachetDevice.attachedMobileObject != null) {
                        car.carEvent.firstDriverAccountId =
                                attachetDevice.attachedMobileObject.carEvent.firstDriverAccountId;
                    }
                }

                // Computed after the takeover above, so a vehicle with an attached mobile device
                // is judged by the device's driver account.
                boolean noDriverAccount = AccountUtils.isEmpty(car.carEvent.firstDriverAccountId);
                boolean usePriority;
                // For example, with request code 3 and a map holding only account "A", a vehicle
                // on account "B" or with no account is skipped, while one on "A" takes its
                // priority from the map. Other codes use the map only when the vehicle has an
                // account.
                if (requestCode == 3) {
                    if (orgGroupsPriority == null || orgGroupsPriority.isEmpty() || noDriverAccount
                            || car.carEvent.firstDriverAccountId.isEmpty()
                            || !orgGroupsPriority.containsKey(car.carEvent.firstDriverAccountId)) {
                        continue;
                    }
                    usePriority = true;
                } else {
                    usePriority = !noDriverAccount;
                }

                // A vehicle qualifies when it is neither pro-forma nor a normal marker. For
                // request codes 1 and 3 only, it must also be neither a trailer with an attached
                // id nor a device attached to a host vehicle.
                if (car.classification != CarMarker_helper.Classification.proForma && !car.normalMarker
                        && ((requestCode != 1 && requestCode != 3)
                        || (!isTrailerWithAttachedId(car) && !isAttachedToHostVehicle(car)))) {
                    int statusColor = getDeviceStatusColor(activity, car);
                    int priority = 0;
                    if (usePriority && orgGroupsPriority != null && !orgGroupsPriority.isEmpty()
                            && !car.carEvent.firstDriverAccountId.isEmpty()) {
                        Integer groupPriority = orgGroupsPriority.get(car.carEvent.firstDriverAccountId);
                        if (groupPriority != null)
                            priority = groupPriority;
                    }
                    IconInfo iconDefinition = car.carEvent.iconDefinition;
                    String iconId = iconDefinition != null ? iconDefinition.iconId : null;
                    selectedCarId.equals(car.id);
                    CarData carData = new CarData(car.id, car.classification, car.name, car.objectType,
                            statusColor, car.carEvent.firstDriverAccountId, priority);
                    carData.tags = car.carEvent.tags;
                    carData.iconId = iconId;
                    carData.isPositionCorrect = car.carEvent.isPositionCorrect;
                    carData.hasTachograph = car.carEvent.hasTachograph;

                    Driver driver1 = car.driver1;
                    if (driver1 != null) {
                        // The name is the first name, a space, then the last name. Both parts must
                        // be non-null, because concat throws on null.
                        carData.driver1Name = driver1.firstName.concat(" ").concat(car.driver1.lastName);
                        carData.driver1LoggedIn = driver1.loggedIn;
                        // Working-day and daily time totals are copied only for the first driver;
                        // the second driver contributes only a name and login state.
                        carData.startWorkingDay = driver1.startWorkingDay;
                        carData.dayDriving = driver1.dayDriving;
                        carData.dayRest = driver1.dayRest;
                        carData.dayStandBy = driver1.dayStandBy;
                        carData.dayWork = driver1.dayWork;
                    }

                    Driver driver2 = car.driver2;
                    if (driver2 != null) {
                        carData.driver2Name = driver2.firstName.concat(" ").concat(car.driver2.lastName);
                        carData.driver2LoggedIn = car.driver2.loggedIn;
                    }
                    carDataList.add(carData);
                }
            }
            return carDataList;
        }
    }

    /**
     * Sorts a copy of carsList with CarComparator.comparator, so the caller's list order is
     * untouched, then builds the rows and starts CarsDevicesSearchList_Activity with them and
     * every filter extra. SINGLE_TOP together with CLEAR_TOP brings an existing instance of the
     * list to the front and delivers the intent to it, instead of stacking a new one.
     * selectedCarIconsList and selectedTagsList are always put, even when null; the two tree sets
     * and extraData2 are put only when non-null.
     */
    public final void openCarList(final Activity activity, List<Vehicle> carsList,
                             Map<String, Integer> orgGroupsPriority, Vehicle carSelected,
                             int requestCode, String extraData, Bundle extraData2, boolean showTachoData,
                             TreeSet<String> tagsList, TreeSet<String> carIconsList,
                             ArrayList<String> selectedCarIconsList,
                             ArrayList<String> selectedTagsList,
                             boolean useFilters, boolean downloadVehicleList) {
        ArrayList<Vehicle> carsListCopy = new ArrayList<>(carsList);
        Collections.sort(carsListCopy, CarComparator.comparator);

        ArrayList<CarData> carDataList = buildCarList(activity, carsListCopy, orgGroupsPriority,
                carSelected == null ? "" : carSelected.id, requestCode);
        Intent intent = new Intent(activity, CarsDevicesSearchList_Activity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putParcelableArrayListExtra("CARSLIST", carDataList);
        // EXTRA_DATA is always sent with request code 2, and with code 3 only when it is non-null.
        if (requestCode == 2 || (requestCode == 3 && extraData != null)) {
            intent.putExtra("EXTRA_DATA", extraData);
        }

        if (showTachoData) {
            intent.putExtra("showTachoData", true);
        }

        if (tagsList != null)
            intent.putExtra("TAGS_LIST", tagsList);

        if (carIconsList != null)
            intent.putExtra("CAR_ICONS_LIST", carIconsList);

        if (extraData2 != null) {
            intent.putExtra("EXTRA_DATA_2", extraData2);
        }

        intent.putStringArrayListExtra("SELECTED_CAR_ICONS_LIST", selectedCarIconsList);
        intent.putStringArrayListExtra("SELECTED_TAGS_LIST", selectedTagsList);
        intent.putExtra("USE_FILTERS", useFilters);
        intent.putExtra("REQUEST_CODE", requestCode);

        // A redownload request starts the list with MESSAGE set to VEHICLE_LIST_REDOWNLOAD and
        // expects no result. Otherwise the list opens for a result under requestCode, with a zoom
        // transition.
        if (downloadVehicleList) {
            intent.putExtra("MESSAGE", "VEHICLE_LIST_REDOWNLOAD");
            activity.startActivity(intent);
        } else {
            activity.startActivityForResult(intent, requestCode);
            activity.overridePendingTransition(R.animator.zoom_in, R.animator.zoom_out);
        }
    }

    /**
     * Returns the text between <tag> and </tag> from the first line that contains both, matching
     * them as plain substrings without parsing XML. For example, the line "<id>42</id>" with tag
     * "id" gives "42". A missing tag gives "", and an opening tag written with attributes, such as
     * <id x="1">, does not match.
     */
    public String findXmlValue(List<String> list, String tag) {
        int recordIndex = -1;
        String value = "";
        boolean success = false;
        for (int i = 0; i < list.size(); i++) {
            String s = list.get(i);
            if (s.indexOf("<".concat(tag).concat(">")) != -1 && s.indexOf("</".concat(tag).concat(">")) != -1) {
                recordIndex = i;
                break;
            }
        }

        if (recordIndex >= 0) {
            String rec = list.get(recordIndex);
            String openTag = "<".concat(tag).concat(">");
            String closeTag = "</".concat(tag).concat(">");
            int tagStartIndex = rec.indexOf(openTag);
            int tagEndIndex = rec.indexOf(closeTag);
            if (tagStartIndex != -1 && tagEndIndex != -1) {
                // The value starts right after the opening tag and ends at the first closing tag,
                // so nested tags of the same name are cut at the first close.
                value = rec.substring(tagStartIndex + openTag.length(), tagEndIndex);
                success = true;
            }

            if (success) {
                return value;
            } else {
                return "";
            }
        }
        return "";
    }

    /**
     * Multiplies by the screen density stored in SettingsHolder and adds 0.5 before truncating,
     * which rounds non-negative input to the nearest pixel. At density 1.5, 11 dp is 16.5 + 0.5 =
     * 17 px, and 12 dp is 18 + 0.5 = 18.5, truncated to 18. SettingsHolder.density must be set
     * before use.
     */
    public int dpToPx(int i) {
        return (int) ((i * SettingsHolder.density) + 0.5f);
    }

    /**
     * Deletes only an existing regular file. Directories, missing files and refused access all
     * return false, the last after logging.
     */
    public boolean deleteFile(File f) {
        try {
            if (f.exists() && !f.isDirectory()) {
                return f.delete();
            }
        } catch (SecurityException e) {
            Logger2.error("(_deleteFile) ", e);
        }
        return false;
    }

    /**
     * Reads the whole file into a buffer sized from file.length() and decodes it with the platform
     * default charset, which is UTF-8 on Android. Null or empty names, missing files, directories
     * and unreadable files return "", as do open or read errors after logging.
     */
    public String readTextFile(String fileName) {
        if (fileName == null || fileName.isEmpty())
            return "";

        File file = new File(fileName);
        if (!file.exists() || file.isDirectory() || !file.canRead()) {
            return "";
        }
        byte[] buffer;
        try {
            buffer = new byte[(int) file.length()];
            try (FileInputStream fis = new FileInputStream(file)) {
                fis.read(buffer);
            }
            return new String(buffer);
        } catch (FileNotFoundException e) {
            Logger2.error("(readTextFromFile:fileNotFound) ", e);
            return "";
        } catch (IOException e) {
            Logger2.error("(readTextFromFile:cannotReadFile) ", e);
            return "";
        }
    }

    /**
     * Creates the folder if it is absent, then writes content as the whole file, replacing any
     * previous contents. mkdir makes only the last path level, so the parent must already exist.
     * Returns false for an empty path or name, a folder that still does not exist or is a plain
     * file, or a write error.
     */
    public boolean saveTextToFile(String filePath, String fileName, String content) {
        if (filePath.isEmpty() || fileName.isEmpty()) {
            return false;
        }

        File folder = new File(filePath);

        if (!folder.exists()) {
            folder.mkdir();
        }

        if (!folder.exists() || !folder.isDirectory())
            return false;

        File file = new File(filePath, fileName);
        try {
            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(content.getBytes());
            }
            return true;
        } catch (FileNotFoundException e) {
            Logger2.error("(saveTextToFile:fileNotFound) ", e);
            return false;
        } catch (IOException e) {
            Logger2.error("(saveTextToFile:cannotWriteFile) ", e);
            return false;
        }
    }

    /**
     * Returns the suffix from the last dot, dot included, so "report.tar.gz" gives ".gz". A dot
     * only at index 0, as in ".profile", or no dot at all gives "", so hidden names count as
     * having no extension.
     */
    public String getFileExtension(String fileName) {
        if(fileName == null)
            return "";

        int pos = fileName.lastIndexOf(".");
        if (pos > 0) {
            return fileName.substring(pos);//"."
        } else {
            return "";
        }
    }

    /**
     * JSONObject.isNull is true both for a missing key and for an explicit JSON null, so these
     * helpers treat the two alike. A present, non-null value goes through optBoolean, which also
     * accepts the strings "true" and "false" and yields false for anything else.
     */
    public boolean getBooleanOrDefault(JSONObject jo, String key, boolean defVal) {
        return ((jo != null) && !jo.isNull(key))? jo.optBoolean(key) : defVal;
    }

    /**
     * optString turns any present value into text, so the number 5 comes back as "5".
     */
    public String getStringOrEmpty(JSONObject jo, String key) {
        return ((jo != null) && !jo.isNull(key))? jo.optString(key, "") : "";
    }

    /**
     * Gives null when the key is missing or JSON null, and otherwise the value as a string.
     */
    public String getStringOrNull(JSONObject jo, String key, String defVal) {
        return ((jo != null) && !jo.isNull(key))? jo.optString(key, null) : null;
    }

    /**
     * getInt also converts numeric strings and truncates decimals, so "12" and 12.7 both give 12.
     * Values that cannot be converted give defVal, as do a null object and a missing or null key.
     */
    public Integer getIntegerOrDefault(JSONObject jo, String key, Integer defVal) {
        if ((jo != null) && !jo.isNull(key)) {
            try {
                return jo.getInt(key);
            } catch (JSONException e) {
                return defVal;
            }
        }
        return defVal;
    }

    /**
     * Drops path separators and the characters file systems refuse; may leave "".
     */
    public String sanitizeFileName(String fileName) {
        // For example, " a/b:c?.txt " loses the slash, colon and question mark and is trimmed to
        // "abc.txt".
        return (fileName == null)? "" : fileName.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "").trim();
    }

    /**
     * optInt falls back to defVal when the present value cannot be read as a number.
     */
    public int getIntOrDefaultPrimitive(JSONObject jo, String key, int defVal) {
        return ((jo != null) && !jo.isNull(key))? jo.optInt(key, defVal) : defVal;
    }

    /**
     * Unlike the helpers above, this one needs jo to be non-null. A missing or null key gives
     * null, as does a value that getLong cannot convert.
     */
    public Long getLongOrNull(JSONObject jo, String key) {
        Long l = null;
        if(!jo.isNull(key)){
            try{
                l = jo.getLong(key);
            } catch (JSONException e){
                return null;
            }
        }
        return l;
    }

    /**
     * Once isNull is false the has check always passes, so a readable number is returned and
     * anything getDouble rejects gives null.
     */
    public Double getDoubleOrNull(JSONObject jo, String key) {
        if((jo != null) && !jo.isNull(key)) {
            Double v = null;
            if (jo.has(key)) {
                try {
                    v = jo.getDouble(key);
                } catch (JSONException e) {
                    return null;
                }
            }
            return v;
        } else {
            return null;
        }
    }

    /**
     * jo must be non-null here. A missing or null key, or a value that optDouble cannot convert,
     * gives defVal.
     */
    public double getDoubleOrDefault(JSONObject jo, String key, double defVal) {
        return jo.isNull(key)? defVal : jo.optDouble(key, defVal);
    }

    /**
     * Zero stands for missing, null and unreadable values alike, so callers cannot tell those
     * apart from a real 0.
     */
    public double getDoubleOrZero(JSONObject jo, String key) {
        return ((jo != null) && !jo.isNull(key))? jo.optDouble(key, 0) : 0;
    }

    /**
     * Fills the track settings from the default preferences under the map_ keys that
     * saveMapSettings writes, using 47, 7, 12 and 12 for keys never saved.
     */
    public void loadMapSettings(Context context, TrackSettings ts) {
        if (ts == null || context == null)
            return;
        SharedPreferences sharedPreferences = PrefsProvider.getDefaultPrefs(context);
        ts.trackLength = sharedPreferences.getInt("map_trackLength", 47); //Dlugosc petli
        ts.trackThickness = sharedPreferences.getInt("map_trackThickness", 7); //Szerokosc sciezek
        ts.trackLengthRouteAnimation = sharedPreferences.getInt("map_trackLengthRouteAnimation", 12); //Dlugosc petli trasy w modzie animacji
        ts.trackThicknessRouteAnimation = sharedPreferences.getInt("map_trackThicknessRouteAnimation", 12); //Szerokosc sciezek trasy
    }

    /**
     * Mirror of loadMapSettings: the same keys in the same default preferences file, written with
     * apply().
     */
    public void saveMapSettings(Context context, TrackSettings ts) {
        if (ts == null || context == null)
            return;
        SharedPreferences sharedPreferences = PrefsProvider.getDefaultPrefs(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("map_trackLength", ts.trackLength);
        editor.putInt("map_trackThickness", ts.trackThickness);
        editor.putInt("map_trackLengthRouteAnimation", ts.trackLengthRouteAnimation);
        editor.putInt("map_trackThicknessRouteAnimation", ts.trackThicknessRouteAnimation);
        editor.apply();
    }

    /**
     * Splits minutes into days of 1440, hours and minutes, and joins only the non-zero parts with
     * ":", each followed by its unit text d, h or m. For example, 1505 minutes is 1 day with 65
     * left, which is 1 hour and 5 minutes, giving "1d:1h:5m" with units "d", "h" and "m"; 60 gives
     * "1h". Zero gives "0h:0m" in those units when showZeros is set, and "" otherwise.
     */
    public String formatMinutes(boolean showZeros, int minutes, String d, String h, String m) {
        String p1 = "";
        String p2 = "";
        String p3 = "";

        int days = minutes / 1440;
        int hours = (minutes % 1440) / 60;
        int minutes2 = (minutes % 1440) % 60;

        if (days > 0)
            p1 = String.valueOf(days).concat(d);

        if (hours > 0)
            p2 = String.valueOf(hours).concat(h);

        if (minutes2 > 0)
            p3 = String.valueOf(minutes2).concat(m);

        if (!p2.isEmpty()) {
            if (!p1.isEmpty())
                p1 = p1.concat(":").concat(p2);
            else
                p1 = p2;
        }
        if (!p3.isEmpty()) {
            if (!p1.isEmpty())
                p1 = p1.concat(":").concat(p3);
            else
                p1 = p3;
        }

        if (showZeros && p1.isEmpty())
            p1 = "0" + h + ":" + "0" + m;
        if (!showZeros && p1.isEmpty())
            p1 = "";
        return p1;
    }

    /**
     * Takes seconds and shows days, hours and minutes, adding seconds only when nothing else was
     * written. Hours and minutes are included according to their running totals but print their
     * remainders. So 3725 seconds gives "1h" and "2m" joined by the separator, 86400 gives "1d",
     * "0h" and "0m", and 45 gives "45s" with secondsName "s". Zero gives "0" plus secondsName.
     */
    public String formatDurationBasic(long duration, String separator, String daysName, String hourName, String minsName, String secondsName) {
        String result = "";
        long seconds = duration;
        long minutes = seconds / 60;
        long hours =  minutes / 60;
        long days = hours / 24;
        long seconds2 = seconds % 60;
        long minutes2 = minutes % 60;
        long hours2 =  hours % 24;
        long days2 = days;

        if (days2 > 0)
            result = String.valueOf(days2).concat(daysName);
        if (hours > 0)
            result = result.concat(result.isEmpty()? "" : separator).concat(String.valueOf(hours2).concat(hourName));
        if (minutes > 0)
            result = result.concat(result.isEmpty()? "" : separator).concat(String.valueOf(minutes2).concat(minsName));
        if (seconds2 >  0 && result.isEmpty())
            result = result.concat(String.valueOf(seconds2).concat(secondsName));

        if (result.isEmpty())
            result = "0" + secondsName;

        return result;
    }

    /**
     * Uses the same split as formatDurationBasic, but each part appears only when its own
     * remainder is non-zero, and seconds appear only below one hour. For example, 3725 seconds
     * gives "1h" and "2m" joined by the separator, dropping the 5 seconds; 125 gives "2m" and
     * "5s"; 86400 gives just "1d". Zero gives "0" plus secondsName.
     */
    public String formatDurationFull(long duration, String separator, String daysName, String hourName, String minsName, String secondsName) {
        String result = "";
        long seconds = duration;
        long minutes = seconds / 60;
        long hours =  minutes / 60;
        long days = hours / 24;
        long seconds2 = seconds % 60;
        long minutes2 = minutes % 60;
        long hours2 =  hours % 24;
        long days2 = days;

        if (days2 > 0)
            result = String.valueOf(days2).concat(daysName);
        if (hours2 > 0 && hours > 0)
            result = result.concat(result.isEmpty()? "" : separator).concat(String.valueOf(hours2).concat( hourName));
        if (minutes2 > 0 && minutes > 0)
            result = result.concat(result.isEmpty()? "" : separator).concat(String.valueOf(minutes2).concat(minsName));
        if (seconds2 != 0 && days < 1 && hours < 1)
            result = result.concat(result.isEmpty()? "" : separator).concat(String.valueOf(seconds2).concat(secondsName));

        if (result.isEmpty())
            result = "0" + secondsName;

        return result;
    }

    /**
     * Null minutes give defVal. Otherwise the minutes become seconds through a long
     * multiplication, which keeps large values out of int overflow, and formatDurationFull formats
     * them.
     */
    public String formatMinutesOrDefault(String defVal,
                                         Integer durationMinutes,
                                         String separator,
                                         String daysName,
                                         String hourName,
                                         String minsName,
                                         String secondsName) {
        if(durationMinutes == null)
            return defVal;
        return formatDurationFull(durationMinutes * 60L, separator, daysName, hourName, minsName, secondsName);
    }

    /**
     * Null gives defVal; otherwise the seconds go straight to formatDurationFull.
     */
    public String formatSecondsOrDefault(String defVal,
                                         Long duration,
                                         String separator,
                                         String daysName,
                                         String hourName,
                                         String minsName,
                                         String secondsName) {
        if(duration == null)
            return defVal;
        return formatDurationFull(duration, separator, daysName, hourName, minsName, secondsName);
    }

    /**
     * Integers print as they are, or through numberFormat after conversion to double, so the
     * pattern must be a floating one such as "%.1f" (7 gives "7.0"). Doubles with a fraction use
     * numberFormat when given, so 5.75 with "%.1f" gives "5.8". Whole doubles, and fractional ones
     * without a format, print their truncated int value, so 5.75 alone gives "5". Locale.US keeps
     * the decimal separator a dot. Any other type, or null, gives defVal, and a non-null suffix is
     * appended.
     */
    public String formatValueInternal(String defVal, Object value, String numberFormat, String suffix) {
        if(value == null)
            return defVal;
        String text;
        if (value instanceof Integer)
        {
            if (numberFormat != null) {
                text = String.format(Locale.US, numberFormat, (double) ((Integer) value).intValue());
            } else {
                text = String.valueOf(value);
            }
        } else if (value instanceof Double) {
            Double dbl = (Double)value;
            if (dbl % 1 != 0 && numberFormat != null) {
                text = String.format(Locale.US, numberFormat, dbl);
            } else
                text = String.valueOf(dbl.intValue());
        } else {
            return defVal;
        }

        if (suffix != null)
            return text.concat(suffix);

        return text;
    }

    /**
     * With no number format, 5.0 with suffix " km" gives "5 km".
     */
    public String formatValueWithSuffix(String defVal, Object value, String suffix) {
        return formatValueInternal(defVal, value, null, suffix);
    }

    public int clampNonNegative(int value) {
        return Math.max(value, 0);
    }

    /**
     * NaN passes through unchanged, since comparing it with 0 is false.
     */
    public double clampNonNegativeDouble(double value) {
        return (value < 0)? 0 : value;
    }

    /**
     * Same as formatValueWithSuffix without a suffix: 12 gives "12" and 3.9 gives "3".
     */
    public String formatValue(String defVal, Object value) {
        return formatValueInternal(defVal, value, null, null);
    }

    /**
     * Two-level lookup that answers "" for a null or empty outer map, a missing or empty inner
     * map, or a missing key, so callers never receive null.
     */
    public String getNestedValue(Map<String, Map<String, String>> map, String mainCategory, String subKey) {
        if (map == null || map.isEmpty())
            return "";
        Map<String, String> subMap = map.get(mainCategory);
        if (subMap == null || subMap.isEmpty())
            return "";
        String value = subMap.get(subKey);
        if (value == null) {
            return "";
        } else {
            return value;
        }
    }

    /**
     * Blokuje orientację ekranu na "portrait" dla telefonów.
     *
     * @param activity Aktywność, dla której ma zostać ustawiona orientacja
     */
    public void lockPortraitOrientation(Activity activity) {
        if (!SettingsHolder.isTablet) { // tylko dla telefonów
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Hides the soft keyboard using the window token of the activity's root view, so it works
     * whichever view has focus. A keepVisible of true leaves the keyboard as it is.
     */
    public void hideKeyboard(Activity activity, boolean keepVisible, View view) {
        if (activity == null)
            return;
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null)
            return;
        if (!keepVisible) {
            inputMethodManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getRootView().getWindowToken(), 0);
        }
    }

    /**
     * Normalizes the server index, then sets the address and port from two flags. isPrivate
     * selects one of two local hosts on port 8081, chosen by isProdDev. Otherwise isProdDev
     * selects the production host on port 8780, and its absence the development host on port 8880.
     * The settings object is changed in place.
     */
    public void applyServerConfig(AccountSettings accountSettings) {
        // numer serwera spoza zakresu 1..4 zamieniany na 1
        if (accountSettings.server < 1 || accountSettings.server > 4) {
            accountSettings.server = 1;
        }

        // isPrivate is tested first, so it wins over isProdDev when both are set.
        if (accountSettings.isPrivate) {
            // Adres prywatny
            accountSettings.serverAddress =
                    accountSettings.isProdDev ? "http://192.168.1.20" : "http://192.168.1.81";
            accountSettings.port = 8081;
        } else if (accountSettings.isProdDev) {
            // Adres publiczny – produkcja
            accountSettings.serverAddress = "https://fleet-api.example";
            accountSettings.port = 8780;
        } else {
            // Adres publiczny – deweloperski
            accountSettings.serverAddress = "https://fleet-api-dev.example";
            accountSettings.port = 8880;
        }

        String.format("getServerAddressPort %s:%d",
                accountSettings.serverAddress,
                accountSettings.port);
    }

    /**
     * Reads the map view options from the named private preferences file, with defaults 0, 3, 0, 1
     * and 0 for keys never written. There are no null checks here, so context and m_mapSettings
     * must be non-null. The file name goes straight to getSharedPreferences, without getPrefs'
     * fallback to the default file.
     */
    public void loadViewMode(Context context, String sFileName, MapSettings m_mapSettings) {
        String fileName = sFileName;

        SharedPreferences sharedPreferences = context.getSharedPreferences(
                fileName, Context.MODE_PRIVATE);
        m_mapSettings.mapMode = sharedPreferences.getInt("map_mapmode", 0);
        m_mapSettings.carViewMode = sharedPreferences.getInt("map_carViewMode", 3);
        m_mapSettings.regions = sharedPreferences.getInt("map_regions", 0);
        m_mapSettings.carTracks = sharedPreferences.getInt("map_carTracks", 1);
        m_mapSettings.notes = sharedPreferences.getInt("map_notes", 0);
    }

    /**
     * Writes the same five keys that loadViewMode reads, to the same named file.
     */
    public void saveViewMode(Context context, String sFileName, MapSettings m_mapSettings) {
        if (m_mapSettings == null || context == null)
            return;

        SharedPreferences sharedPreferences = context.getSharedPreferences(
                sFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("map_mapmode", m_mapSettings.mapMode);
        editor.putInt("map_carViewMode", m_mapSettings.carViewMode);
        editor.putInt("map_regions", m_mapSettings.regions);
        editor.putInt("map_carTracks", m_mapSettings.carTracks);
        editor.putInt("map_notes", m_mapSettings.notes);
        editor.apply();
    }

    /**
     * Maps the stored mode: 1 is hybrid, and 0 or any other value is normal.
     */
    public void setMapType(GoogleMap mMap, int mapType) {
        switch (mapType) {
            case 0:
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                break;
            case 1:
                mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                break;
            default:
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                break;
        }
    }

    /**
     * True when activity is exactly of activityClass and its fragment manager holds a fragment of
     * exactly fragmentClass. Subclasses match neither check, and fragments that are added but
     * hidden still count.
     */
    public boolean isFragmentShown(BaseClass_Activity activity, Class activityClass, Class fragmentClass) {
        if (activity == null)
            return false;

        if (activity.getClass() == activityClass) {
            List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
            for (Fragment f : fragments) {
                if (f.getClass()  == fragmentClass) {
                    return true;
                }
            }
        }
        return false;

    }

    /**
     * A null event or status gives the dead colour before the switch is reached. Because the
     * switch reads ordinal(), the colour follows the declaration order of the status enum, so
     * reordering its constants changes the colours.
     */
    public int getDeviceStatusColor(Context context, Vehicle carState) {
        if(carState.carEvent == null || carState.carEvent.deviceStatus == null) {
            return ContextCompat.getColor(context, R.color.deviceDead);
        }
        int colorID = R.color.deviceDead;
        // status order: 0 - alive, 1 - wounded, 2 - dying, others - dead
        switch (carState.carEvent.deviceStatus.ordinal()) {
            case 0:
                colorID = R.color.deviceAlive;
                break;
            case 1: colorID = R.color.deviceWounded;
                break;
            case 2: colorID = R.color.deviceDying;
                break;
            default:
                break;
        }
        return ContextCompat.getColor(context, colorID);
    }

    /**
     * Draws the icon's number, or "N/A" when none is set, in bold white 12 dp text centred
     * horizontally on x. Adding half the text-bound height to y places the glyphs' vertical middle
     * near y. For example, bounds 17 px high lower the baseline by 8 px, because the int division
     * drops the half. A new Paint is built on each call.
     */
    public void drawCarNumber(Vehicle car, Canvas canvas, float x, float y) {
        String numberText = "N/A";
        if(car.carEvent.iconDefinition != null && car.carEvent.iconDefinition.number != null)
            numberText = car.carEvent.iconDefinition.number;
        Paint numberPaint = new Paint();
        numberPaint.setAntiAlias(true);
        numberPaint.setStyle(Paint.Style.FILL);
        numberPaint.setColor(Color.WHITE); // Kolor tekstu
        numberPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        numberPaint.setTextSize(dpToPx(12)); // Rozmiar czcionki
        numberPaint.setTextAlign(Paint.Align.CENTER);
        // Obliczenie wysokości tekstu
        Rect textBounds = new Rect();
        numberPaint.getTextBounds(numberText, 0, numberText.length(), textBounds);
        int textHeight = textBounds.height();
        canvas.drawText(numberText, x, y + textHeight / 2, numberPaint);
    }
}
