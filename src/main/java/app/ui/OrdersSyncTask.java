/*
 * Fetches transport orders from the server and hands them to the order preview or report screen.
 * run() loads the driver list first, then one or more order sets chosen by the flags bitmask and
 * the service mode, and then the order settings. Each response body is parsed through
 * TransportOrderService helpers and built into rows that use the driver map. Progress-dialog
 * updates and result delivery are posted to the main looper, and applyResults stores the lists in
 * static fields of the target activity before onDone runs. The shared service.loading flag is set
 * at the start and cleared on every exit path, including a thrown error.
 */
package app.ui;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.renrovel.mobile_terminal_4.activities.OrdersPreview_Activity;
import com.renrovel.mobile_terminal_4.activities.OrdersReport_Activity;
import com.renrovel.mobile_terminal_4.helpers.ServerApi;

import java.util.List;
import java.util.Map;

import pl.renrovel.seris_smart_gps.R;

/**
 * A single-use Runnable whose constructor only stores its arguments; all work happens in run().
 * The progress-dialog updates and result delivery in run() are posted to the main looper, so they
 * reach the UI thread whichever thread runs the task.
 */
public class OrdersSyncTask implements Runnable {
    public final TransportOrderService service;
    /**
     * When true, run() shows no message dialogs and posts no progress-dialog updates; failures
     * still end the task the same way.
     */
    public final boolean silent;
    /**
     * Bitmask of order sets to load, as listed in the comment inside run(). Bit 0x01 and bits
     * above 0x10 have no effect because run() masks with 0x1E.
     */
    public final int flags;
    /**
     * fromTime, toTime and limit are passed unchanged to every loadTransportOrder call made by
     * run().
     */
    public final long fromTime;
    public final long toTime;
    public final int limit;
    /**
     * Runs on the main thread after the lists are published. It does not run when any request
     * fails, when the driver map parses to null, or when a mode 1 report finds no data.
     */
    public final Runnable onDone;
    /**
     * Progress dialog that the static helpers update and dismiss. Nothing in this class assigns
     * it, and while it is null those helpers do nothing.
     */
    public Dialog loadingDialog;

    public OrdersSyncTask(TransportOrderService service, boolean silent, int flags, long fromTime, long toTime, int limit, Runnable onDone) {
        this.service = service;
        this.silent = silent;
        this.flags = flags;
        this.fromTime = fromTime;
        this.toTime = toTime;
        this.limit = limit;
        this.onDone = onDone;
    }

    @Override
    public void run() {
        // Set before any request so the service can tell a sync is running; every return path
        // below and the catch block clear it again.
        service.loading = true;

        if (!silent){
            new Handler(Looper.getMainLooper()).post(new Runnable() { public void run() { showLoadingText(OrdersSyncTask.this); }});
        }

        List inProgressOrders = null;
        List savedOrders = null;
        List finishedOrders = null;
        List orders = null;
        Map<String, Object> result = null;
        Map driversByKey = null;
        Map settingsMap = null;
        boolean loadedOrder = false;

        // Example: flags 0x1F gives mask 0x1E, so all four load flags are true. Flags 0x06 gives
        // mask 0x06, so only loadInProgress and loadSaved are true.
        int mask = flags & 0x1E;
        boolean loadInProgress = (mask == 0x1E) || ((flags & 0x02) == 0x02);
        boolean loadSaved = (mask == 0x1E) || ((flags & 0x04) == 0x04);
        boolean loadFinished = (mask == 0x1E) || ((flags & 0x08) == 0x08);
        boolean loadOrders = (mask == 0x1E) || ((flags & 0x10) == 0x10);

        try {
            /*
                * Flagi rodzajów zleceń:
                * - 0x02 - zlecenia w trakcie realizacji
                * - 0x04 - zlecenia zapisane
                * - 0x08 - zlecenia zakończone
                * - 0x10 - zlecenia ogólne
             */

            // Pobranie listy kierowców

            ServerApi.ApiResult response = service.apiClient.getDataForPath(
                    service.context,
                    (AccountSettings) Session.accountSettings.clone(),
                    "drivers",
                    "drivers" + "_GET"
            );

            int statusCode = response.code;

            // Counts as a failure when the status is not 200 or there is no data. A
            // non-200 reply is not parsed, even when it carries data.
            if (statusCode != 200 || response.data == null){
                String errorMsg = "(api/drivers) error: " + String.valueOf(statusCode);

                // The failure is logged and reported, but run() does not return here. loadedOrder
                // stays false, so control falls through to the final dismiss and clears
                // service.loading without calling onDone.
                Logger2.error(errorMsg, null);

                if (!silent) {
					new MessageDialog().showSimpleDialog(
						service.context,
						service.context.getString(R.string.errorDuringReceivingData),
						response.errorMessage,
						service.context.getString(R.string.close)
					);
				}
            } else {
                // A successful response carries the raw body as a String under the RECEIVED_DATA
                // key; every later response is read the same way.
                String responseBody = (String) response.data.get("RECEIVED_DATA");
                // The driver map is passed to every buildOrdersRows call after parsing.
                driversByKey = TransportOrderService.parseDriversByKey(service, responseBody);

                // A null driver map skips all order and settings loading. loadedOrder then stays
                // false and the task ends with no dialog and no onDone.
                if (driversByKey != null) {
                    String inProgressData = null;
                    String savedData = null;
                    String finishedData = null;
                    String ordersData = null;

                    // Only mode 0 sets a label resource; in the other modes parseOrders receives
                    // 0.
                    int creationDateLabel = 0;

                    // pobranie zleceń

                    if (service.mode == 0) {
                        // Mode 0 loads each requested set in its own request, in the order in
                        // progress, saved, finished. The 0x10 set is never requested in this mode,
                        // even when its bit is set.
                        creationDateLabel = R.string.creationDate;

                        if (loadInProgress) {
                            // A request whose data is null aborts the whole sync: the dialog is
                            // dismissed, loading is cleared and onDone never runs, even if earlier
                            // sets have already loaded. The shared result variable is overwritten
                            // by each request.
                            result = TransportOrderService.loadTransportOrder(service, silent, fromTime, toTime, limit, 0x02).data;

                            if (result == null) {
                                if (!silent) {
									new Handler(Looper.getMainLooper()).post(new Runnable() { public void run() { dismissLoadingDialog(OrdersSyncTask.this); } });
								}

                                service.loading = false;

                                return;
                            } else {
                                inProgressData = (String) result.get("RECEIVED_DATA");
                            }
                        }

                        if (loadSaved){
                            result = TransportOrderService.loadTransportOrder(service, silent,
                                    fromTime,
                                    toTime,
                                    limit,
                                    0x04)
                                    .data;
                            if (result == null) {
                                if (!silent) {
									new Handler(Looper.getMainLooper()).post(new Runnable() { public void run() { dismissLoadingDialog(OrdersSyncTask.this); } });
								}

                                service.loading = false;

                                return;
                            } else {
                                savedData = (String) result.get("RECEIVED_DATA");
                            }

                        }

                        if (loadFinished){
                            result = TransportOrderService.loadTransportOrder(service, silent,
                                    fromTime,
                                    toTime,
                                    limit,
                                    0x08)
                                    .data;
                            if (result == null) {
                                if (!silent) {
									new Handler(Looper.getMainLooper()).post(new Runnable() { public void run() { dismissLoadingDialog(OrdersSyncTask.this); } });
								}

                                service.loading = false;

                                return;
                            } else {
                                finishedData = (String) result.get("RECEIVED_DATA");
                            }

                        }
                    } else {
                        // W tym trybie pobierany jest tylko jeden zestaw zleceń

                        if ((flags & 0x1E) == 0x1E) {
                            // Outside mode 0 exactly one request is made. With all four bits set,
                            // one call asks for 0x1E and its body is stored as the in-progress
                            // data; applyResults later picks that list because loadInProgress is
                            // then true.
                            result = TransportOrderService.loadTransportOrder(service,
                                    silent,
                                    fromTime,
                                    toTime,
                                    limit,
                                    0x1E
                            ).data;

                            if (result == null) {
                                if (!silent) {
									new Handler(Looper.getMainLooper()).post(new Runnable() { public void run() { dismissLoadingDialog(OrdersSyncTask.this); } });
								}

                                service.loading = false;

                                return;
                            } else {
                                inProgressData = (String) result.get("RECEIVED_DATA");
                            }
                        } else if (loadInProgress) {
                            // Otherwise the first requested set wins, in the order in progress,
                            // saved, finished, general. Example: flags 0x0C loads only the saved
                            // set, even though loadFinished is also true.
                            Map loadingResult = TransportOrderService.loadTransportOrder(service,
                                    silent,
                                    fromTime,
                                    toTime,
                                    limit,
                                    0x02
                            ).data;

                            if (loadingResult == null) {
                                if (!silent) {
									new Handler(Looper.getMainLooper()).post(new Runnable() { public void run() { dismissLoadingDialog(OrdersSyncTask.this); } });
								}

                                service.loading = false;

                                return;
                            } else {
                                inProgressData = (String) loadingResult.get("RECEIVED_DATA");
                            }
                        } else if (loadSaved){
                            Map loadingResult = TransportOrderService.loadTransportOrder(service,
                                    silent,
                                    fromTime,
                                    toTime,
                                    limit,
                                    0x04
                            ).data;

                            if (loadingResult == null) {
                                if (!silent) {
									new Handler(Looper.getMainLooper()).post(new Runnable() { public void run() { dismissLoadingDialog(OrdersSyncTask.this); } });
								}

                                service.loading = false;

                                return;
                            } else {
                                savedData = (String) loadingResult.get("RECEIVED_DATA");
                            }
                        } else if (loadFinished){
                            Map loadingResult = TransportOrderService.loadTransportOrder(service,
                                    silent,
                                    fromTime,
                                    toTime,
                                    limit,
                                    0x08
                            ).data;

                            if (loadingResult == null) {
                                if (!silent) {
									new Handler(Looper.getMainLooper()).post(new Runnable() { public void run() { dismissLoadingDialog(OrdersSyncTask.this); } });
								}

                                service.loading = false;

                                return;
                            } else {
                                finishedData = (String) loadingResult.get("RECEIVED_DATA");
                            }
                        } else if (loadOrders){
                            // The general set is requested only here, outside mode 0, and only
                            // when none of the bits 0x02, 0x04 or 0x08 is set.
                            Map loadingResult = TransportOrderService.loadTransportOrder(service,
                                    silent,
                                    fromTime,
                                    toTime,
                                    limit,
                                    0x10
                            ).data;

                            if (loadingResult == null) {
                                if (!silent) {
									new Handler(Looper.getMainLooper()).post(new Runnable() { public void run() { dismissLoadingDialog(OrdersSyncTask.this); } });
								}

                                service.loading = false;

                                return;
                            } else {
                                ordersData = (String) loadingResult.get("RECEIVED_DATA");
                            }
                        }
                    }

                    // pobieranie ustawień

                    ServerApi.ApiResult settingsResponse = service.apiClient.getDataForPath(
                            service.context,
                            (AccountSettings) Session.accountSettings.clone(),
                            "transport-order/settings",
                            "transport-order/settings" + "_GET"
                    );

                    // Settings are fetched only after every order request has succeeded. On
                    // failure the task logs, shows a dialog unless silent, and ends without
                    // publishing anything.
                    int settingsStatusCode = settingsResponse.code;

                    if (settingsStatusCode != 200 || settingsResponse.data == null){
                        String settingsErrorMsg = "(api/transport-order/settings) error: " + String.valueOf(settingsStatusCode);

                        Logger2.error(settingsErrorMsg, null);

                        if (!silent) {
							new MessageDialog().showSimpleDialog(service.context, service.context.getString(R.string.errorDuringReceivingData), settingsResponse.errorMessage, service.context.getString(R.string.close));
						}

                        if (!silent) {
							new Handler(Looper.getMainLooper()).post(new Runnable() { public void run() { dismissLoadingDialog(OrdersSyncTask.this); } });
						}

                        service.loading = false;

                        return;
                    }

                    String settingsResponseBody = (String) settingsResponse.data.get("RECEIVED_DATA");

                    settingsMap = TransportOrderService.parseProfiles(service, settingsResponseBody);
                    // parseOrders is called for all four sets, including those never requested,
                    // whose data strings are still null.
                    inProgressOrders = TransportOrderService.parseOrders(service, inProgressData, creationDateLabel, false);
                    savedOrders = TransportOrderService.parseOrders(service, savedData, creationDateLabel, false);
                    finishedOrders = TransportOrderService.parseOrders(service, finishedData, creationDateLabel, false);
                    orders = TransportOrderService.parseOrders(service, ordersData, creationDateLabel, false);

                    // In mode 0 the sync always counts as loaded at this point; only mode 1 checks
                    // for an empty result.
                    loadedOrder = true;

                    // In mode 1, if all four lists are null or empty, the publish step is
                    // cancelled. Unless silent, the user is told there is no data for the report.
                    if ((service.mode == 1) && (inProgressOrders == null || inProgressOrders.size() == 0) && (savedOrders == null || savedOrders.size() == 0) && (finishedOrders == null || finishedOrders.size() == 0) && (orders == null || orders.size() == 0)){
                        loadedOrder = false;

                        if (!silent) {
                            String dialogTitle = service.mode == 0 ? service.context.getString(R.string.ordersPreview) : service.context.getString(R.string.ordersReport);
                            new MessageDialog().showSimpleDialog(service.context, dialogTitle, service.context.getString(R.string.noDataToGenerateReport), service.context.getString(R.string.close));
                        }
                    }
                }
            }
        } catch (Throwable th) {
            // Any error from the requests or the parsing still dismisses the dialog and clears
            // service.loading before it propagates to the thread running the task.
            if (!silent) {
                new Handler(Looper.getMainLooper()).post(new Runnable() { public void run() { dismissLoadingDialog(OrdersSyncTask.this); } });
			}

            service.loading = false;

            throw th;
        }

        if (loadedOrder) {
            if (!silent) {
				// Posted again before the rows are built, so the dialog shows the processing text
				// while that step runs.
				new Handler(Looper.getMainLooper()).post(new Runnable() { public void run() { showLoadingText(OrdersSyncTask.this); } });
			}

            // Each call receives its own load flag, so a set that was not requested is passed with
            // false.
            TransportOrderService.buildOrdersRows(service, loadInProgress, inProgressOrders, driversByKey);
            TransportOrderService.buildOrdersRows(service, loadSaved, savedOrders, driversByKey);
            TransportOrderService.buildOrdersRows(service, loadFinished, finishedOrders, driversByKey);
            TransportOrderService.buildOrdersRows(service, loadOrders, orders, driversByKey);

            // kopie dla wątku głównego
            final List inProgressList = inProgressOrders;
            // The lists are copied into final locals because the anonymous Runnable can capture
            // only effectively final variables, and the originals are reassigned above.
            final List savedList = savedOrders;
            final List finishedList = finishedOrders;
            final List allOrdersList = orders;
            final Map settings = settingsMap;

            // Posted to the main looper before the dismiss below, so applyResults and onDone run
            // before the dialog closes. service.loading, however, is cleared on this thread and
            // may already be false when they run.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    applyResults(OrdersSyncTask.this, onDone, loadInProgress, inProgressList, loadSaved, savedList, loadFinished, finishedList, settings, loadOrders, allOrdersList);
                }
            });
        }

        if (!silent) {
			new Handler(Looper.getMainLooper()).post(new Runnable() { public void run() { dismissLoadingDialog(OrdersSyncTask.this); } });
		}

        service.loading = false;
    }

    /**
     * Does nothing when no dialog is attached; run() always posts it to the main looper rather
     * than calling it directly.
     */
    public static void dismissLoadingDialog(OrdersSyncTask task) {
        if (task.loadingDialog != null) {
            task.loadingDialog.dismiss();
		}
    }

    /**
     * Replaces the text of the dialog view with the loadingPanelText id, cast to TextView, with
     * the processing message. The string is looked up even when there is no dialog.
     */
    public static void showLoadingText(OrdersSyncTask task) {
        Dialog dialog = task.loadingDialog;
        String text = task.service.context.getString(R.string.processingData_dotDotDot);
        if (dialog != null) {
            ((TextView) dialog.findViewById(R.id.loadingPanelText)).setText(text);
        }
    }

    /**
     * Stores the results in static fields of the target activity, then runs onDone; with a null
     * onDone nothing is stored at all. Mode 0 stores each requested list under its own field for
     * the preview screen. Mode 1 stores a single list under ordersList for the report. Any other
     * mode stores nothing but still runs onDone.
     */
    public static void applyResults(OrdersSyncTask task, Runnable onDone, boolean loadInProgress, List inProgressOrders, boolean loadSaved, List savedOrders, boolean loadFinished, List finishedOrders, Map settingsMap, boolean loadOrders, List orders) {
        if (onDone != null) {
            if (task.service.mode == 0) {
                if (loadInProgress) {
					TransportOrderService.setStaticList(task.service, OrdersPreview_Activity.class, inProgressOrders, "inProgressOrdersList");
				}

                if (loadSaved) {
					TransportOrderService.setStaticList(task.service, OrdersPreview_Activity.class, savedOrders, "savedOrdersList");
				}

                if (loadFinished) {
					TransportOrderService.setStaticList(task.service, OrdersPreview_Activity.class, finishedOrders, "finishedOrdersList");
				}

                // The settings map is stored whatever the flags are.
                TransportOrderService.setStaticMap(task.service, OrdersPreview_Activity.class, settingsMap, "settingsMap");
            } else if (task.service.mode == 1) {
                // Checked in the same priority as the single request in run(), so the stored list
                // is the one that was fetched.
                if (loadInProgress) {
					TransportOrderService.setStaticList(task.service, OrdersReport_Activity.class, inProgressOrders, "ordersList");
				} else if (loadSaved) {
					TransportOrderService.setStaticList(task.service, OrdersReport_Activity.class, savedOrders, "ordersList");
				} else if (loadFinished) {
					TransportOrderService.setStaticList(task.service, OrdersReport_Activity.class, finishedOrders, "ordersList");
				} else if (loadOrders) {
					TransportOrderService.setStaticList(task.service, OrdersReport_Activity.class, orders, "ordersList");
				}

                TransportOrderService.setStaticMap(task.service, OrdersReport_Activity.class, settingsMap, "settingsMap");
            }

            // Runs last, after all static fields are set, so the callback sees the new data.
            onDone.run();
        }
    }
}
