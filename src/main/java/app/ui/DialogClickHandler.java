/*
 * A single dialog click listener that picks its action from an integer kind fixed by the chosen
 * constructor, keeping three untyped slots (host, helper, extra) that each case casts back to the
 * types its constructor took. Kind 0 deletes file-explorer entries, kind 1 starts a map sync on a
 * new thread, kind 2 builds JSON for an edited vehicle note and saves it on a new thread, and kind
 * 3 sends the front activity to the settings screen with relogin flags. Any other kind dismisses a
 * dialog and then runs an optional Runnable.
 */
package app.ui;

import android.os.Bundle;

import androidx.appcompat.widget.AppCompatEditText;

import com.renrovel.mobile_terminal_4.activities.BaseClass_Activity;
import com.renrovel.mobile_terminal_4.activities.File_Explorer_Activity;
import com.renrovel.mobile_terminal_4.activities.Map_Activity;
import com.renrovel.mobile_terminal_4.activities.Settings_Activity;
import com.renrovel.mobile_terminal_4.helpers.ServerApi;

import pl.renrovel.seris_smart_gps.R;

import valvirel.LoginActivity;
import valvirel.MapSyncTask;
import valvirel.Vehicle;

public final class DialogClickHandler implements android.content.DialogInterface.OnClickListener {
    // Selects which dialog action onClick performs; set by the constructor used.
    public final int kind;
    /**
     * These slots are typed Object so that one class can serve five call sites; what each holds
     * depends on kind, for example kind 0 keeps a FileItem in extra.
     */
    public final Object host;
    public final Object helper;
    public final Object extra;

    /**
     * Kind 4 reaches the default branch; a null action is allowed and is simply skipped.
     */
    public DialogClickHandler(OrderDetailsBuilder host, MessageDialog helper, Runnable action) {
        kind = 4;
        this.host = host;
        this.helper = helper;
        this.extra = action;
    }

    /**
     * The context must be an Activity, because onClick casts it to one to reach the application.
     */
    public DialogClickHandler(ServerApi host, MessageDialog helper, android.content.Context context) {
        kind = 3;
        this.host = host;
        this.helper = helper;
        this.extra = context;
    }

    /**
     * The dialog given here goes to MapSyncTask; the dialog that onClick receives is the one that
     * gets dismissed.
     */
    public DialogClickHandler(Map_Activity host, MapMarkerItem helper, android.content.DialogInterface dialog) {
        kind = 1;
        this.host = host;
        this.helper = helper;
        this.extra = dialog;
    }

    /**
     * The item is the long-clicked file, and it is deleted only when no entry is flagged as
     * selected.
     */
    public DialogClickHandler(File_Explorer_Activity.ItemLongClickListener host, MessageDialog helper, com.renrovel.mobile_terminal_4.adapters.File_Explorer_adapter.FileItem item) {
        kind = 0;
        this.host = host;
        this.helper = helper;
        this.extra = item;
    }

    public DialogClickHandler(Map_Activity.ItemLongClickListener host, MessageDialog helper, NoteModels.NoteItem note) {
        kind = 2;
        this.host = host;
        this.helper = helper;
        this.extra = note;
    }

    /**
     * Every case casts the stored fields back to the types its constructor accepted; a new kind
     * needs both a constructor and a matching case, otherwise it falls into the default branch and
     * fails its cast to OrderDetailsBuilder.
     */
    @Override
    public final void onClick(android.content.DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                File_Explorer_Activity.ItemLongClickListener host = (File_Explorer_Activity.ItemLongClickListener) this.host;
                // A null host throws here, before the dialog is dismissed.
                java.util.Objects.requireNonNull(host);
                MessageDialog helper = (MessageDialog) this.helper;
                helper.dialog.dismiss();
                com.renrovel.mobile_terminal_4.adapters.File_Explorer_adapter.FileItem item = (com.renrovel.mobile_terminal_4.adapters.File_Explorer_adapter.FileItem) this.extra;
                java.util.List<com.renrovel.mobile_terminal_4.adapters.File_Explorer_adapter.FileItem> items = host.activity.adapter.items;
                // With no list on the adapter, the dialog closes and nothing is deleted.
                if (items == null)
                    return;

                java.util.List<com.renrovel.mobile_terminal_4.adapters.File_Explorer_adapter.FileItem> selectedItemList = new java.util.ArrayList<>();
                for (com.renrovel.mobile_terminal_4.adapters.File_Explorer_adapter.FileItem itemT : items) {
                    if (itemT.selected) {
                        selectedItemList.add(itemT);
                    }
                }
                // Falls back to the long-clicked item: with three items and none flagged, only
                // that item is deleted; with two flagged, just those two are deleted.
                if (selectedItemList.isEmpty()) {
                    selectedItemList.add(item);
                }
                // The task is an inner class of the activity and gets both the full list and the
                // subset to remove.
                host.activity.new DeleteFilesTask(items, selectedItemList).execute();
                return;
            }
            case 1: {
                Map_Activity activity = (Map_Activity) host;
                java.util.Objects.requireNonNull(activity);
                android.content.DialogInterface d = (android.content.DialogInterface) extra;
                java.util.List<Vehicle> vehicles = Map_Activity.vehicles;
                // The dialog argument is closed here, while d stays open for MapSyncTask to use.
                dialog.dismiss();
                MapMarkerItem helper = (MapMarkerItem) this.helper;
                new Thread(new MapSyncTask(activity, helper, d)).start();
                return;
            }
            case 2: {
                Map_Activity.ItemLongClickListener task = (Map_Activity.ItemLongClickListener) host;
                java.util.Objects.requireNonNull(task);
                MessageDialog helper = (MessageDialog) this.helper;
                AccountSettings currentSettings = (AccountSettings) Session.accountSettings.clone();
                Map_Activity activity = task.activity;
                java.util.List<Vehicle> vehicles = Map_Activity.vehicles;
                Vehicle car = activity.findSelectedPin();
                // Stops quietly when there is no owner id or no selected pin; this case never
                // dismisses the dialog.
                if (currentSettings.ownerId.isEmpty() || car == null)
                    return;

                NoteModels.NoteItem note = (NoteModels.NoteItem) this.extra;
                // Only the content comes from the edit field; id and title are copied unchanged
                // from the original note.
                AppCompatEditText textView = (AppCompatEditText) helper.dialog.findViewById(R.id.customAlert_editText);
                String editText = textView.getText().toString();
                String noteData;
                try {
                    org.json.JSONObject jsonObject = new org.json.JSONObject();
                    jsonObject.put("id", note.id);
                    jsonObject.put("vehicleId", car.id);
                    jsonObject.put("title", note.title);
                    jsonObject.put("content", editText);
                    noteData = jsonObject.toString();
                } catch (org.json.JSONException e) {
                    Logger2.error("(CarDeviceNote_OnLongClickListener:editNote:JSONObject parse) ", e);
                    new MessageDialog().showSimpleDialogIfActive(task.activity, task.activity.getString(R.string.messageSending), task.activity.getString(R.string.messageComposingError), task.activity.getString(R.string.close));
                    return;
                }
                // NoteSaveTask gets both the JSON and the raw text and runs on its own thread
                // rather than the click thread.
                new Thread(new NoteSaveTask(task, note, noteData, editText, helper)).start();
                return;
            }
            case 3: {
                ServerApi api = (ServerApi) host;
                MessageDialog helper = (MessageDialog) this.helper;
                okhttp3.OkHttpClient httpClient = ServerApi.httpClient.client;
                java.util.Objects.requireNonNull(api);
                helper.dialog.dismiss();
                // If extra is not an Activity, or its Application is not MobileTerminalApp, this
                // cast throws ClassCastException.
                com.renrovel.mobile_terminal_4.MobileTerminalApp application = (com.renrovel.mobile_terminal_4.MobileTerminalApp) ((android.app.Activity) (android.content.Context) this.extra).getApplication();
                if (application == null)
                    return;

                // The target is whatever activity the application reports as current, not
                // necessarily the one that showed the dialog.
                BaseClass_Activity activeActivity = (BaseClass_Activity) application.getCurrentContext();
                if (activeActivity == null)
                    return;

                // While the login form is already shown, this
                // dialog opens nothing further.
                if (api.networkUtils.isFragmentShown(activeActivity, Settings_Activity.class, LoginActivity.class))
                    return;

                // Both flags travel in a Bundle nested inside the intent extra under the message
                // key.
                Bundle args = new Bundle();
                args.putBoolean("RELOGIN_REQUIRED", true);
                args.putBoolean("FORCE_LOGOUT", true);
                android.content.Intent intent = new android.content.Intent(activeActivity, Settings_Activity.class);
                intent.putExtra("BUNDLE_MSG__MESSAGE", args);
                activeActivity.startActivity(intent);
                activeActivity.overridePendingTransition(R.anim.slide_in_left, R.animator.zoom_out);
                // Popping with a null name and POP_BACK_STACK_INCLUSIVE clears every back stack
                // entry before the activity finishes.
                if (activeActivity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    activeActivity.getSupportFragmentManager().popBackStack(null, android.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                activeActivity.finish();
                return;
            }
            default: {
                OrderDetailsBuilder dialogHost = (OrderDetailsBuilder) host;
                java.util.Objects.requireNonNull(dialogHost);
                MessageDialog helper = (MessageDialog) this.helper;
                helper.dialog.dismiss();
                Runnable action = (Runnable) extra;
                // With no action, the click only closes the dialog.
                if (action != null) {
                    action.run();
                }
            }
        }
    }
}
