package com.renrovel.mobile_terminal_4.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import androidx.appcompat.widget.AppCompatTextView;
import com.google.android.gms.maps.GoogleMap;
import com.renrovel.mobile_terminal_4.helpers.messages.Messages;
import com.renrovel.mobile_terminal_4.widgets.WidgetExploitationProvider;
import com.renrovel.mobile_terminal_4.widgets.WidgetRouteAnimation;
import app.ui.ActionRunnable;
import app.ui.CarState;
import app.ui.IdentityStore;
import app.ui.MapCallbacks;
import app.ui.NotificationHelper;
import app.ui.Permission;
import app.ui.Session;
import app.ui.TransportOrderService;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;

import pl.renrovel.seris_smart_gps.R;

    public class Map_Activity extends BaseClass_Activity implements GoogleMap.OnMarkerClickListener,
            GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener,
            GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraIdleListener,
            GoogleMap.OnPolygonClickListener, MapCallbacks.DataListener,
            MapCallbacks.ListAdapterCallback {
        public ExecutorService executor;
        public AppCompatTextView addressLabel;
        public CarState selectedCar;
        public String selectedMarkerId;
        public int selectedIndex;
        public long lastUpdateTime;
        public static List<CarState> vehicles;

        /**
         * Routes an incoming intent: extras under the notification id key are handled first, and
         * the widget extra is checked only when that key is absent. A null intent is ignored.
         */
        public final void handleNotificationIntent(Intent intent) {
            if (intent == null) return;

            if (intent.hasExtra(NotificationHelper.notificationIdKey)) {
                IdentityStore identityStore = new IdentityStore();
                // With no whoami on the current user, null is passed to the permission checks
                // below.
                List<Permission> permissions = Session.currentUser.whoami != null
                        ? Session.currentUser.whoami.getPermissions()
                        : null;

                // -1 is used when the id extra is missing, so cancel() is still called with that
                // value.
                int notifFlags = intent.getIntExtra(NotificationHelper.notificationIdKey, -1);
                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    notificationManager.cancel(notifFlags);
                }

                String messageType = intent.getStringExtra("messageType");
                // Chat messages are handled before any permission checks; the other message types
                // open only when the current user holds the matching permission.
                if ("messageChat".equals(messageType)) {

                    Bundle args;
                    if(intent.getAction() != null){

                        // Only the three listed actions are handled. Any other non-null action
                        // returns without opening anything, while a missing action falls back to
                        // opening the conversation.
                        switch (intent.getAction()) {
                            case "markAsReaded":
                                // The executor field is replaced with whatever obtainExecutor
                                // returns before it is used, so later calls reuse the same
                                // instance.
                                Messages.executeAsync(this, executor = Messages.obtainExecutor(executor, null), intent.getStringExtra(NotificationHelper.messageIdKey));
                                return;
                            case "showAllUnreaded":

                                args = new Bundle();
                                // PAGE_SELECTED defaults to 0 when the intent does not carry it.
                                args.putInt("PAGE_SELECTED", intent.getIntExtra("PAGE_SELECTED", 0));
                                break;
                            case "goToConversation":
                                args = new Bundle();
                                args.putString("ACCOUNT_ID_SELECTED", intent.getStringExtra("CAR_ID"));
                                break;
                            default:
                                return;
                        }

                    } else {
                        args = new Bundle();
                        args.putString("ACCOUNT_ID_SELECTED", intent.getStringExtra("CAR_ID"));
                    }

                    showWithArguments(args);
                } else if ("appNewsNotification".equals(messageType)) {
                    cancelPendingClear();
                } else if ("autoreports".equals(messageType)
                        && identityStore.isAllowed(permissions, "MANAGEMENT", "AUTOREPORTS")) {
                    // checkConnectionAndLoad runs only when shouldStartActivity returns false.
                    if (!sharedHelper.shouldStartActivity(AutoReports_Activity.class, this, false)) {
                        checkConnectionAndLoad();
                    }
                } else if ("routeAnimation".equals(messageType)
                        && identityStore.isAllowed(permissions, "FLEET", "ROUTEANIMATION")) {
                    startDataLoad(2, getString(R.string.routeAnimation), null, false);
                } else if ("exploitation".equals(messageType)
                        && identityStore.isAllowed(permissions, "REPORT", "EXPLOITATION")) {
                    startDataLoad(2, getString(R.string.exploitation), null, false);
                } else if ("ordersPreview".equals(messageType)
                        && identityStore.isAllowed(permissions, "FLEET", "ORDERS")) {
                    showOrdersPreview();
                }
            } else if (intent.hasExtra("EXTRA_WIDGET")) {
                String widgetType = intent.getStringExtra("EXTRA_WIDGET_CLASS");
                Bundle widgetManagerOptions = new Bundle();
                widgetManagerOptions.putString("EXTRA_WIDGET_CLASS", widgetType);
                String fragmentTitle;
                // The widget class is matched against Class.toString(), which gives the "class "
                // prefix plus the full name, so the sender must put exactly that string in the
                // extra.
                if (WidgetExploitationProvider.class.toString().equals(widgetType)) {

                    fragmentTitle = getString(R.string.exploitation);

                } else if (WidgetRouteAnimation.class.toString().equals(widgetType)) {

                    fragmentTitle = getString(R.string.routeAnimation);

                } else {
                    // Unknown widget classes are ignored rather than loading a screen with no
                    // title.
                    return;
                }
                startDataLoad(2, fragmentTitle, widgetManagerOptions, false);
            }
        }

        public final void clearSelectedVehicle() {

            // The selection fields are reset before findSelectedPin() runs, so the old pin is
            // located without them.
            selectedIndex = -1;
            selectedMarkerId = "";
            CarState oldSelected = findSelectedPin();
            if (oldSelected != null) {
                oldSelected.isSelected = false;
                selectedCar = null;
                refreshCarLabels(oldSelected, true);
            }
            // Called with 0 even when nothing was selected, so the route track and parking markers
            // are always reset.
            drawRouteTrack(0);
            updateParkingMarkers(0);
            lastUpdateTime = 0;
            View clearButton = findViewById(R.id.selectedVehicleButtonParent);
            // findViewById is not null-checked here, so the button view must exist in the current
            // layout.
            clearButton.setVisibility(View.GONE);
        }

        public final void showOrdersPreview() {

            // vehicles is static and iterated without a null check, so it must be set before
            // orders are previewed.
            List<CarState> cars = vehicles;
            HashMap<String, CarState> vehicleMap = new HashMap<>();
            CarState tmp;
            for (CarState car : cars) {
                tmp = car;
                String id = tmp.id;
                // Cars with a null or empty id are skipped, and a repeated id keeps the last car
                // put into the map.
                if (id != null && !id.isEmpty()) {
                    vehicleMap.put(tmp.id, tmp);
                }
            }

            TransportOrderService service = new TransportOrderService(this, 0, vehicleMap);
            service.loadOrders(
                    false,
                    0L,
                    0L,
                    0,
                    30,
                    new ActionRunnable(this, vehicleMap));
        }
    }
