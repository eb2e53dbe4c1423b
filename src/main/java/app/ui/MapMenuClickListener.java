/*
 * One click listener serves three menus, and the constructor used picks the behaviour. Each
 * constructor stores a kind code and two objects whose types depend on that kind, and onItemClick
 * casts them back. Kind 0 matches the clicked item's title against localized strings to start a
 * data load or open a report, then closes its dialog. Kind 1 closes its dialog first, then either
 * shows the orders preview or fills static fields on OrdersReportsInterval_Activity before
 * starting it. Kind 2 checks the network and then handles the clicked order attachment on a
 * background thread.
 */
package app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.renrovel.mobile_terminal_4.activities.Map_Activity;
import com.renrovel.mobile_terminal_4.activities.OrdersReportsInterval_Activity;
import com.renrovel.mobile_terminal_4.helpers.ServerApi;
import com.renrovel.mobile_terminal_4.model.reports.orders.OrderTask2;

import java.util.HashMap;
import java.util.List;

import pl.renrovel.seris_smart_gps.R;

import valvirel.Vehicle;

public final class MapMenuClickListener implements AdapterView.OnItemClickListener {
    /**
     * Holds 0, 1 or 2, matching the constructors in order; the switch in onItemClick relies on
     * this to cast the two object fields to the right types.
     */
    public final int kind;
    public final Object dialog;

    public MapMenuClickListener(Map_Activity activity, MessageDialog dialog) {
        this.kind = 0;
        this.activity = activity;
        this.dialog = dialog;
    }

    public MapMenuClickListener(Map_Activity activity, androidx.appcompat.app.AlertDialog dialog) {
        this.kind = 1;
        this.activity = activity;
        this.dialog = dialog;
    }

    public MapMenuClickListener(OrderDetailsBuilder activity, OrderTask2 dialog) {
        this.kind = 2;
        this.activity = activity;
        this.dialog = dialog;
    }

    /**
     * Holds a Map_Activity for kinds 0 and 1 and an OrderDetailsBuilder for kind 2.
     */
    public final Object activity;

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        switch (this.kind) {
            case 0: {

                Map_Activity activity = (Map_Activity) this.activity;
                MessageDialog dialog = (MessageDialog) this.dialog;

                List<Vehicle> vehicles = Map_Activity.vehicles;

                MenuItem2 item = (MenuItem2) parent.getItemAtPosition(position);
                int reportType = 0;
                // Titles are compared with the activity's current localized strings, so a title
                // that matches none of them falls through and only dismisses the dialog.
                if (item.getTitle().equals(activity.getString(R.string.routeAnimation))) {
                    reportType = 2;
                    activity.startDataLoad(reportType, activity.getString(R.string.routeAnimation), null, false);
                } else if (item.getTitle().equals(activity.getString(R.string.autoReports))) {
                    activity.openReport(activity.getString(R.string.autoReports), "null", "null", null);
                } else if (item.getTitle().equals(activity.getString(R.string.exploitation))) {
                    reportType = 2;
                    activity.startDataLoad(reportType, activity.getString(R.string.exploitation), null, false);
                } else if (item.getTitle().equals(activity.getString(R.string.dailyReport))) {
                    reportType = 2;
                    activity.startDataLoad(reportType, activity.getString(R.string.dailyReport), null, false);
                } else if (item.getTitle().equals(activity.getString(R.string.routesReport))) {
                    reportType = 2;
                    activity.startDataLoad(reportType, activity.getString(R.string.routesReport), null, false);
                } else if (item.getTitle().equals(activity.getString(R.string.fleetStatus))) {
                    activity.openReport(activity.getString(R.string.fleetStatus), "null", "null", null);
                }

                // Runs after any branch, including no match, so every click closes this menu.
                dialog.dialog.dismiss();
                break;
            }
            case 1: {
                Map_Activity activity = (Map_Activity) this.activity;
                androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) this.dialog;

                List<Vehicle> vehicles = Map_Activity.vehicles;

                // The dialog closes before the item is read, so it is gone whatever the selection
                // turns out to be.
                dialog.dismiss();
                String menuItem = parent.getItemAtPosition(position).toString();
                if (menuItem.equals(activity.getString(R.string.ordersPreview))) {
                    activity.showOrdersPreview();
                } else if (menuItem.equals(activity.getString(R.string.ordersReport))) {
                    // Both static fields are set before startActivity so the new activity can read
                    // them once it starts.
                    OrdersReportsInterval_Activity.labelsByKey = activity.accountMap;
                    HashMap<String, Vehicle> cars = new HashMap<>();
                    for (Vehicle car : Map_Activity.vehicles) {
                        // Vehicles with a null or empty id are left out; if two share an id, the
                        // later one in the list replaces the earlier.
                        if (car.id != null && !car.id.isEmpty()) {
                            cars.put(car.id, car);
                        }
                    }
                    OrdersReportsInterval_Activity.ordersByKey = cars;
                    Intent intent = new Intent(activity, OrdersReportsInterval_Activity.class);
                    activity.startActivity(intent);

                    // Replaces the default transition with a zoom animation for the newly started
                    // activity.
                    activity.overridePendingTransition(R.animator.zoom_in, R.animator.zoom_out);
                }
                break;
            }
            case 2: {
                OrderDetailsBuilder dialog = (OrderDetailsBuilder) this.activity;
                OrderTask2 order = (OrderTask2) this.dialog;

                // The clicked position indexes the order's attachment list directly, so the list must
                // line up with the adapter rows.
                Attachment attachment = order.getAttachments().get(position);
                // A null attachment or an empty file id ends the click with no message and no
                // work.
                if (attachment == null || attachment.getFileId().isEmpty()) {
                    return;
                }

                // Check that network is available.
                final ServerApi.ApiResult result = new ServerApi.ApiResult();

                // updateNetworkState fills result, and its errorMessage becomes the dialog body
                // when the call returns false.
                if (!ServerApi.ServerApiHolder.INSTANCE.networkUtils.updateNetworkState(dialog.context, result)) {
                    new MessageDialog().showSimpleDialog(dialog.context, dialog.context.getString(R.string.networkNotAvailable), result.errorMessage,
                            dialog.context.getString(R.string.close));
                } else {
                    // The attachment work runs on a new thread, which keeps it off the UI thread.
                    new Thread(new ActionRunnable(dialog, attachment)).start();
                }
                break;
            }
        }
    }
}
