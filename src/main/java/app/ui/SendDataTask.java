/*
 * Checks connectivity, writes one flag into the record, serializes the whole record with Gson and
 * sends it to "sent/<id>" through ServerApi. On any code other than 200 it posts a ToggleRevert to
 * the main looper, logs the error and shows an error dialog. On success it shows a snackbar on a
 * Map_Activity or updates the cached vehicle's record, depending on the ToggleCallback type.
 */
package app.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.CompoundButton;

import com.google.gson.Gson;
import com.renrovel.mobile_terminal_4.activities.Map_Activity;
import com.renrovel.mobile_terminal_4.helpers.AppUtils;
import com.renrovel.mobile_terminal_4.helpers.ServerApi;

import java.util.HashMap;
import java.util.List;

import pl.renrovel.seris_smart_gps.R;

import valvirel.Vehicle;

/**
 * Pushes one EtollSentRecord flag change to the server and reports the outcome; UI work after a failed
 * upload is posted to the main looper.
 */
public final class SendDataTask implements Runnable {
    public final Context context;
    public final boolean eToll;
    public final EtollSentRecord settings;
    /**
     * Holds the constructor's state argument, which is the value written into the record and also
     * the value handed to ToggleRevert on failure.
     */
    public final boolean revert;
    public final CompoundButton toggle;
    public final SettingsFragment.Callback callback;

    public SendDataTask(Context context, boolean eToll, EtollSentRecord settings, boolean state, CompoundButton toggle, SettingsFragment.Callback callback) {
        this.context = context;
        this.eToll = eToll;
        this.settings = settings;
        this.revert = state;
        this.toggle = toggle;
        this.callback = callback;
    }

    @Override
    public final void run() {
        Context context = this.context;
        boolean eToll = this.eToll;
        EtollSentRecord settings = this.settings;
        boolean val = this.revert;
        CompoundButton checkbox = this.toggle;
        SettingsFragment.Callback callback = this.callback;
        int i = SettingsFragment.DEFAULT_FLAG;
        // Without a network the task shows a dialog and returns before touching the record, so no
        // flag changes.
        if (!ServerApi.ServerApiHolder.INSTANCE.networkUtils.updateNetworkState(context, null)) {
            new MessageDialog().showSimpleDialog(context, context.getString(R.string.connectionState), context.getString(R.string.networkError), context.getString(R.string.close));
            return;
        }
        // The eToll field picks which of the two setters receives val; the other flag keeps its
        // value.
        if(eToll) {
            settings.setSend2EToll(val);
        } else {
            settings.setSend2SENT(val);
        }
        // The whole record is serialized, so the server receives every field and not just the
        // changed flag; for id 42 the path is sent/42.
        String data = new Gson().toJson(this.settings);
        String path = "sent/" + this.settings.getId();
        HashMap<String, String> requestHeaders = new HashMap<>();
        requestHeaders.put("Renrovel-webAppInstanceId", Installation.installId);
        okhttp3.OkHttpClient client = ServerApi.httpClient.client;
        Context context1 = context;
        // The result of clone() on the session account settings is passed rather than the shared
        // instance.
        AccountSettings accounts = (AccountSettings) Session.accountSettings.clone();
        ServerApi.ApiResult response = ServerApi.ServerApiHolder.INSTANCE.postOrPutData(context1, 1, accounts, path, data, path.concat("_PUT"), requestHeaders);
        // Only 200 counts as success; any other code, including other 2xx codes, takes the failure
        // path.
        if (response.code != 200) {
            // Put the switch back on the UI thread, since the upload failed
            new Handler(Looper.getMainLooper()).post(new ToggleRevert(checkbox, val));
            Context context2 = context;
            Logger2.error("(api/" + path + ") error: " + response.code, null);
            MessageDialog dm = new MessageDialog();
            dm.showSimpleDialog(context2, context2.getString(R.string.errorDuringUploadingData), context2.getString(R.string.errorSetOptionForVehicle) + ":\n" + this.settings.getName(), context2.getString(R.string.close));
            return;
        }
        // A null callback ends the task after a successful upload; any other callback must be a
        // ToggleCallback or the cast throws.
        if (callback != null) {
            ToggleCallback resultCallback = (ToggleCallback) callback;
            // Type 0 expects a Map_Activity target, and every other type expects a EtollSentRecord
            // target.
            switch(resultCallback.type) {
                case 0:
                    Map_Activity activity;
                    boolean success;
                    activity = (Map_Activity) resultCallback.target;
                    // data is the value carried by the callback; the snackbar appears only when it
                    // is true, and the eToll field picks the message resource.
                    success = resultCallback.data;
                    List<Vehicle> vehicles = Map_Activity.vehicles;
                    if (success) {
                        MessageBar.makeSnackbar(activity.findViewById(R.id.mainView), activity.getString(eToll
                                ? R.string.vehicleBroadcastsToEToll : R.string.vehicleBroadcastsToSENT), 0).show();
                    }
                    return;
                default:
                    EtollSentRecord tag;
                    tag = (EtollSentRecord) resultCallback.target;
                    success = resultCallback.data;
                    // The cached vehicle is looked up by the record's vehicle id; if the vehicle
                    // or its sent record is missing, nothing is updated.
                    Vehicle vehicle = Map_Activity.vehiclesById.get(tag.getVehicleId());
                    if (vehicle != null) {
                        EtollSentRecord sent = vehicle.sent;
                        if (sent != null) {
                            // Copies the result into the in-memory record, using the callback's
                            // data rather than val.
                            if (eToll) {
                                sent.setSend2EToll(success);
                                return;
                            }
                            sent.setSend2SENT(success);
                            return;
                        }
                    }
                    return;
            }
        }
    }
}
