/*
 * Handles a click in one of three menus, choosing its behavior by which constructor built it: a
 * file menu, an alarm-option menu on the map screen, or a phone-number list. Each constructor
 * stores a host, a payload and the dialog that shows the menu, and fixes mode at 0, 1 or 2.
 * onItemClick casts host and payload back to the types that constructor accepted. The file branch
 * asks for delete confirmation, the alarm branch starts a background request, and the phone branch
 * opens the dialer.
 */
package app.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.renrovel.mobile_terminal_4.activities.File_Explorer_Activity;
import com.renrovel.mobile_terminal_4.activities.Map_Activity;
import com.renrovel.mobile_terminal_4.adapters.File_Explorer_adapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import valvirel.Vehicle;

public final class MenuItemClickListener implements AdapterView.OnItemClickListener {
    // Selects the branch in onItemClick; set by the constructor used
    public final int mode;
    /**
     * Typed as Object so one set of fields can hold the host from any constructor; each branch
     * casts it back, so mode and host type must stay paired or the cast fails.
     */
    public final Object host;
    public final Object payload;
    public final MessageDialog dialog;

    public MenuItemClickListener(File_Explorer_Activity.ItemLongClickListener host,
                                 File_Explorer_adapter.FileItem payload,
                                 MessageDialog dialog) {
        this.host = host;
        this.payload = payload;
        this.dialog = dialog;
        this.mode = 0;
    }

    public MenuItemClickListener(Map_Activity host,
                                 MessageDialog dialog,
                                 String payload) {
        this.host = host;
        this.dialog = dialog;
        this.payload = payload;
        this.mode = 1;
    }

    public MenuItemClickListener(CallDialogHelper host,
                                 MessageDialog dialog,
                                 ArrayList payload) {
        this.host = host;
        this.dialog = dialog;
        this.payload = payload;
        this.mode = 2;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        switch (mode) {
            case 0:
                File_Explorer_Activity.ItemLongClickListener host = (File_Explorer_Activity.ItemLongClickListener) this.host;
                File_Explorer_adapter.FileItem payload = (File_Explorer_adapter.FileItem) this.payload;
                MessageDialog dialog = this.dialog;
                Objects.requireNonNull(host);
                ItemAdapter.Item item = (ItemAdapter.Item) parent.getItemAtPosition(position);
                // Only the "delete" key acts; any other item just closes the menu. Confirmation
                // uses a second MessageDialog whose click handler receives the host, that dialog
                // and the file item.
                if ("delete".equals(item.key)) {
                    MessageDialog messageDialog = new MessageDialog();
                    messageDialog.showMessageDialogAsync(host.activity, null,
                        host.activity.getString(pl.renrovel.seris_smart_gps.R.string.deleteFiles), true, true,
                        host.activity.getString(pl.renrovel.seris_smart_gps.R.string.yes).toUpperCase(),
                        host.activity.getString(pl.renrovel.seris_smart_gps.R.string.no).toUpperCase(), null,
                        new DialogClickHandler(host, messageDialog, payload)
                        , null, null);
                }
                // Dismisses the menu for every item, after any confirmation dialog has been
                // requested.
                dialog.dialog.dismiss();
                break;

            case 1:
                Map_Activity mapActivity = (Map_Activity) this.host;
                MessageDialog dialog2 = this.dialog;
                String payload2 = (String) this.payload;
                List<Vehicle> list = Map_Activity.vehicleList;
                Objects.requireNonNull(mapActivity);
                dialog2.dialog.dismiss();

                // The clicked text is compared with the localized strings, so the menu must list
                // exactly these resource strings. For example, tapping the turn-on-again text sets
                // alarmOperation to that string's resource id, not to its text.
                String selectedOption = parent.getItemAtPosition(position).toString();
                int alarmOperation = 0;
                if (selectedOption.equals(mapActivity.getString(pl.renrovel.seris_smart_gps.R.string.turnOffFor24h))) {
                    alarmOperation = pl.renrovel.seris_smart_gps.R.string.turnOffFor24h;
                }
                else if (selectedOption.equals(mapActivity.getString(pl.renrovel.seris_smart_gps.R.string.turnOffUntilFutherNotice))) {
                    alarmOperation = pl.renrovel.seris_smart_gps.R.string.turnOffUntilFutherNotice;
                }
                else if (selectedOption.equals(mapActivity.getString(pl.renrovel.seris_smart_gps.R.string.turnOnAgain))) {
                    alarmOperation = pl.renrovel.seris_smart_gps.R.string.turnOnAgain;
                }
                else {
                    // Unknown operation
                    return;
                }
                // A new thread lets the click handler return at once; the runnable gets the
                // activity, the chosen resource id and the payload string.
                Thread requestThread = new Thread(new AlarmRequestRunnable(mapActivity, alarmOperation, payload2));
                requestThread.start();

                break;

            // Reached for mode 2, the only other value a constructor sets.
            default:
                CallDialogHelper callHelper = (CallDialogHelper) this.host;
                MessageDialog dialog3 = this.dialog;
                ArrayList payload3 = (ArrayList) this.payload;
                Objects.requireNonNull(callHelper);
                dialog3.dialog.dismiss();
                // position indexes the payload list directly, so the list order must match the
                // menu rows, and each element must be a PhoneEntry. ACTION_DIAL opens the dialer
                // with the number filled in; it does not place the call.
                Intent intent = new Intent("android.intent.action.DIAL",
                    Uri.parse("tel:" + ((PhoneEntry) payload3.get(position)).getPhoneNumber()));
                try {
                    callHelper.context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Logger2.error("(showPhoneNumbersMenu)", e);
                    MessageDialog messageDialog2 = new MessageDialog();
                    Context context = callHelper.context;
                    messageDialog2.showSimpleDialog(context, context.getString(pl.renrovel.seris_smart_gps.R.string.selectAConnection),
                        callHelper.context.getString(pl.renrovel.seris_smart_gps.R.string.noApplicationToHandleThisCall), callHelper.context.getString(pl.renrovel.seris_smart_gps.R.string.close));
                }
                break;
        }
    }


}
