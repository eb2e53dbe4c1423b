/*
 * Gathers several unrelated callbacks (a file pick, a map popup menu, a date-range dialog button
 * and a transport critical section) into one class whose three Object fields are filled by the
 * constructor and cast back inside each callback. Each callback assumes one matching constructor:
 * the (Map_Activity, Vehicle, String) one for the file pick, (Map_Activity, List, LatLng) for the
 * menu, (RouteAnimationHelper, IntervalState, RangeCallback) for the dialog button and
 * (DefaultScheduler, TransportContext, EventInternal) for execute. If a callback runs on an
 * instance built by a different constructor, its cast of a non-null field throws
 * ClassCastException. No state is shared between instances.
 */
package app.ui;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.snackbar.Snackbar;
import com.renrovel.mobile_terminal_4.activities.Map_Activity;
import com.renrovel.mobile_terminal_4.helpers.ReverseGeocoder;
import com.renrovel.mobile_terminal_4.helpers.media.Media_helper;
import com.renrovel.mobile_terminal_4.helpers.messages.Messages;

import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import pl.renrovel.seris_smart_gps.R;

import valvirel.Vehicle;

public final class MapMenuHandler implements SynchronizationGuard.CriticalSection, PopupMenu.OnMenuItemClickListener, Messages.FileCallback, LicenseDialogHelper.LicenseCheckListener, DateRangePicker.PickListener {

    // Shared callback holder: what the three fields hold depends on the constructor used.
    public final Object activity;
    public final Object callbackData;
    public final Object payload;

    /**
     * Pairs with execute(), which casts the three fields back to these types.
     */
    public MapMenuHandler(DefaultScheduler defaultScheduler, TransportContext transportContext, EventInternal eventInternal) {
        this.activity = defaultScheduler;
        this.callbackData = transportContext;
        this.payload = eventInternal;
    }

    /**
     * Pairs with onFileSelected(): the vehicle and string are forwarded with each picked file.
     */
    public MapMenuHandler(Map_Activity map_activity, Vehicle vehicle, String str) {
        this.activity = map_activity;
        this.callbackData = vehicle;
        this.payload = str;
    }

    /**
     * Pairs with onMenuItemClick(): the list feeds the siren entry and latLng is the map point
     * that the other entries act on.
     */
    public MapMenuHandler(Map_Activity map_activity, List list, LatLng latLng) {
        this.activity = map_activity;
        this.callbackData = list;
        this.payload = latLng;
    }

    public MapMenuHandler(ItemSelectionHelper itemSelectionHelper, RecyclerView recyclerView, View view) {
        this.activity = itemSelectionHelper;
        this.callbackData = recyclerView;
        this.payload = view;
    }

    /**
     * Pairs with the dialog onClick(), which writes the chosen range into intervalState and then
     * notifies rangeCallback.
     */
    public MapMenuHandler(RouteAnimationHelper routeAnimationHelper, IntervalState intervalState, RouteAnimationHelper.RangeCallback rangeCallback) {
        this.activity = routeAnimationHelper;
        this.callbackData = intervalState;
        this.payload = rangeCallback;
    }

    @Override
    public void onFileSelected(Media_helper.FileListItem fileListItem, String str) {
        // These casts hold only for instances built with the (Map_Activity, Vehicle, String)
        // constructor.
        Map_Activity map_activity = (Map_Activity) this.activity;
        Vehicle vehicle = (Vehicle) this.callbackData;
        String str2 = (String) this.payload;
        List<Vehicle> list = Map_Activity.vehicles;
        // A null activity fails here with NullPointerException, before any message is built.
        Objects.requireNonNull(map_activity);
        // One clock reading feeds both time arguments, so they always agree: 1700000000123 ms is
        // also passed as 1700000000 whole seconds.
        long currentTimeMillis = System.currentTimeMillis();
        map_activity.addAttachmentMessage(vehicle, str2, str2, fileListItem, str, null, currentTimeMillis, (int) (currentTimeMillis / 1000));
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        RouteAnimationHelper routeAnimationHelper = (RouteAnimationHelper) this.activity;
        IntervalState intervalState = (IntervalState) this.callbackData;
        RouteAnimationHelper.RangeCallback rangeCallback = (RouteAnimationHelper.RangeCallback) this.payload;
        Objects.requireNonNull(routeAnimationHelper);
        // The dialog must be an appcompat AlertDialog whose layout holds all four pickers; a
        // missing id makes findViewById return null, and the picker calls below then throw.
        androidx.appcompat.app.AlertDialog dialogHost = (androidx.appcompat.app.AlertDialog) dialog;
        DatePicker datePicker = (DatePicker) dialogHost.findViewById(R.id.datePickerBegin);
        TimePicker timePicker = (TimePicker) dialogHost.findViewById(R.id.timePickerBegin);
        DatePicker datePicker2 = (DatePicker) dialogHost.findViewById(R.id.datePickerEnd);
        TimePicker timePicker2 = (TimePicker) dialogHost.findViewById(R.id.timePickerEnd);
        int currentHour;
        int currentMinute;
        int currentHour2;
        int currentMinute2;
        // getHour and getMinute exist only from API 23; older releases fall back to the
        // getCurrentHour and getCurrentMinute pair, whose Integer results are unboxed here.
        if (Build.VERSION.SDK_INT >= 23) {
            currentHour = timePicker.getHour();
            currentMinute = timePicker.getMinute();
            currentHour2 = timePicker2.getHour();
            currentMinute2 = timePicker2.getMinute();
        } else {
            currentHour = timePicker.getCurrentHour();
            currentMinute = timePicker.getCurrentMinute();
            currentHour2 = timePicker2.getCurrentHour();
            currentMinute2 = timePicker2.getCurrentMinute();
        }
        // One Calendar is reused for both ends, so each end must be read out before the next set
        // call. The set call zeroes seconds but leaves the millisecond field at the current clock
        // value.
        Calendar instance = Calendar.getInstance();
        instance.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), currentHour, currentMinute, 0);
        long timeInMillis = instance.getTimeInMillis();
        instance.set(datePicker2.getYear(), datePicker2.getMonth(), datePicker2.getDayOfMonth(), currentHour2, currentMinute2, 0);
        long timeInMillis2 = instance.getTimeInMillis();
        ((TextView) routeAnimationHelper.activity.findViewById(R.id.routeAnimation_intervals_beginning)).setText(DateFormat.format("EEEE d MMM yyyy HH:mm", timeInMillis).toString());
        ((TextView) routeAnimationHelper.activity.findViewById(R.id.routeAnimation_intervals_end)).setText(DateFormat.format("EEEE d MMM yyyy HH:mm", timeInMillis2).toString());
        // Dropping the stray milliseconds gives whole seconds, so 1700000000456 becomes
        // 1700000000000, and the end time is handled the same way.
        intervalState.beginTime = (timeInMillis / 1000) * 1000;
        intervalState.endTime = (timeInMillis2 / 1000) * 1000;
        // The callback is optional; intervalState and the labels are updated whether or not it is
        // set.
        if (rangeCallback != null) {
            rangeCallback.onRangeSelected(intervalState);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // The failing branches only set these three locals and break, so a single error dialog
        // after the switch serves all of them.
        MessageDialog dialogHelper;
        String string;
        int i;
        Map_Activity map_activity = (Map_Activity) this.activity;
        List<Vehicle> list = (List) this.callbackData;
        LatLng latLng = (LatLng) this.payload;
        List<Vehicle> list2 = Map_Activity.vehicles;
        Objects.requireNonNull(map_activity);
        switch (menuItem.getItemId()) {
            // The note dialog shows the current date and time, and DialogActionListener receives
            // the tapped point with the creation time in whole seconds.
            case R.id.addNoteOnMap:
                long currentTimeMillis = System.currentTimeMillis();
                int i2 = (int) (currentTimeMillis / 1000);
                MessageDialog dialogHelper2 = new MessageDialog();
                dialogHelper2.showEditTextDialogAsync(map_activity, map_activity.getString(R.string.noteAdding), map_activity.sharedHelper.formatDateTime(currentTimeMillis), "", map_activity.getString(R.string.writeNote), true, false, map_activity.getString(R.string.save), map_activity.getString(R.string.close), null, new DialogActionListener(map_activity, dialogHelper2, latLng, i2), null, null);
                return true;
            case R.id.copyAddress:
                // When the network check fails, no lookup starts and the connection error dialog
                // is shown instead.
                if (!map_activity.sharedHelper.updateNetworkState(map_activity, null)) {
                    dialogHelper = new MessageDialog();
                    string = map_activity.getString(R.string.connectionState);
                    i = R.string.networkError;
                    break;
                } else {
                    // The address lookup runs on the activity's background executor, and its
                    // result is delivered through a handler bound to the main looper.
                    new ReverseGeocoder().resolveAddressAsync(map_activity, map_activity.backgroundExecutor, new LocationResultHandler.ResultHandler(Looper.getMainLooper(), map_activity), 1, 1, 0, latLng.latitude, latLng.longitude, null);
                    return true;
                }
            case R.id.copyLatLon:
                // String.valueOf prints each double in full, so the point (52.2297, 21.0122) is
                // copied as "52.2297, 21.0122".
                String str = String.valueOf(latLng.latitude) + ", " + String.valueOf(latLng.longitude);
                // getSystemService can return null, and that case shows the error snackbar instead
                // of copying.
                ClipboardManager clipboardManager = (ClipboardManager) map_activity.getSystemService("clipboard");
                Snackbar make;
                if (clipboardManager != null) {
                    clipboardManager.setPrimaryClip(ClipData.newPlainText("A4M koordynaty", str));
                    make = MessageBar.makeSnackbar(map_activity.findViewById(R.id.mainView), map_activity.getString(R.string.copiedToClipboard) + " " + map_activity.getString(R.string.coordinates) + ": " + str, 0);
                } else {
                    make = MessageBar.makeSnackbar(map_activity.findViewById(R.id.mainView), map_activity.getString(R.string.errorWhileCopyToClipboard), 0);
                }
                make.show();
                return true;
            case R.id.navigateDirectionally:
                // The target is stored before any check, so it stays set even when navigation is
                // not started here.
                map_activity.dataAdapter.targetLocation = latLng;
                // A device without the GPS hardware feature gets the not-supported dialog.
                if (!map_activity.getPackageManager().hasSystemFeature("android.hardware.location.gps")) {
                    dialogHelper = new MessageDialog();
                    string = map_activity.getString(R.string.notSupported);
                    i = R.string.missingGpsDevice;
                    break;
                } else if (ContextCompat.checkSelfPermission(map_activity, "android.permission.ACCESS_FINE_LOCATION") != 0) {
                    ActivityCompat.requestPermissions(map_activity, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 1);
                    return true;
                } else {
                    map_activity.dataAdapter.startNavigation();
                    return true;
                }
            case R.id.navigateMap:
                // The URI carries the point as "lat,lon", for example
                // google.navigation:q=52.2297,21.0122&mode=d.
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(new StringBuilder("google.navigation:q=").append(String.valueOf(latLng.latitude)).append(",").append(String.valueOf(latLng.longitude)).append("&mode=d").toString()));
                intent.setPackage("com.google.android.apps.maps");
                // resolveActivity returns null when no installed app from the named package can
                // handle the intent, which leads to the map-missing dialog.
                if (intent.resolveActivity(map_activity.getPackageManager()) != null) {
                    map_activity.startActivity(intent);
                    return true;
                }
                dialogHelper = new MessageDialog();
                string = map_activity.getString(R.string.notSupported);
                i = R.string.googleMapMissing;
                break;
            case R.id.turnOffTheAlarmSiren:
                // A single vehicle gets the siren dialog at once; with more, the vehicle is chosen
                // from a list first.
                if (list == null || list.size() <= 1) {
                    // An empty or null list leaves the handler without showing any dialog.
                    if (list != null && !list.isEmpty()) map_activity.showSirenDialog(list.get(0));
                    return true;
                }
                map_activity.showVehicleListDialog(list, 1);
                return true;
            // Unknown item ids still return true, so the click counts as handled and goes no
            // further.
            default:
                return true;
        }
        // Only the branches that break reach this line, each with its own title and message
        // resource.
        dialogHelper.showSimpleDialogIfActive(map_activity, string, map_activity.getString(i), map_activity.getString(R.string.close));
        return true;
    }

    @Override
    public Object execute() {
        // Hands the event to the scheduler, which stores it and schedules its upload in a critical
        // section under its synchronization guard; nothing waits on the outcome.
        ((DefaultScheduler) this.activity).schedule((TransportContext) this.callbackData, (EventInternal) this.payload, e -> { });
        // The scheduling call is the only work done here, and the critical section always returns
        // null.
        return null;
    }
}
