/*
 * Resolves a latitude/longitude pair to a human-readable address off the calling thread and
 * delivers it to a Handler as a Message whose data bundle carries the text under the "revgeo" key.
 * resolveAddressAsync first checks the activity, executor and network state on the calling thread,
 * then submits a task that queries the platform Geocoder with retries and builds the address
 * string in one of two layouts. Depending on messageArg1, the task may also write the address into
 * the passed message object before sending. Both the caller and the handler rely on the same arg1
 * and obj contract.
 */
package com.renrovel.mobile_terminal_4.helpers;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.ui.DailyReportAdapter;
import app.ui.ExploitationAdapter;
import app.ui.Logger2;
import app.ui.RouteSummaryAdapter;
import app.ui.RoutesReportAdapter;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.renrovel.seris_smart_gps.R;

public class ReverseGeocoder {

    /**
     * True when the activity is null, finishing or destroyed; it is checked before work is
     * submitted, again when the task starts, and once more right before the message is sent.
     */
    public final boolean isActivityUnusable(Activity activity) {
        return (activity == null || activity.isFinishing() || activity.isDestroyed());
    }

    /**
     * Определяет адрес по координатам в отдельном потоке
     * @param asyncExecutor Исполнитель async-тасков
     * @param messageWhat   Код сообщения для Handler
     * @param messageArg1   Код для определения что делать с полученным адресом
     * @param latitude      Широта
     * @param longitude     Долгота
     * @param message_obj   Объект, переданный Хендлеру для обработки
     */
    public void resolveAddressAsync (
            final Activity activity,
            ExecutorService asyncExecutor,
            final Handler uiHandler,
            final int addressType,
            final int messageWhat,
            final int messageArg1,
            final double latitude,
            final double longitude,
            final Object message_obj
    ) {

        // Returns silently, so no message reaches the handler when there is no usable activity or
        // executor.
        if (isActivityUnusable(activity)
                || asyncExecutor == null)
            return;


        ServerApi.ApiResult apiResult = new ServerApi.ApiResult();

        // This first network check runs on the calling thread; when it returns false, nothing is
        // submitted and no message is sent.
        if (!AppUtils.InstanceHolder.instance.updateNetworkState(activity, apiResult)) {
            return;
        }

        // If the supplied executor is already shut down, a temporary pool sized to the processor
        // count runs this one task instead.
        final ExecutorService executor = asyncExecutor.isShutdown()
                ? Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors())
                : asyncExecutor;

        executor.execute(new Runnable() {
            @Override
            public void run() {

                // The activity can finish between submission and execution, and the Geocoder needs
                // it as a Context.
                if (isActivityUnusable(activity)) {
                    return;
                }

                Geocoder gcd = new Geocoder(activity, Locale.getDefault());
                List<Address> addresses = null;

                Exception lastException = null;
                int retires = 0;
                ServerApi.ApiResult apiResult = new ServerApi.ApiResult();

                // Each failed attempt increments the counter, and the loop continues while it is
                // at most 5, so a failing lookup is tried six times. A success breaks out
                // immediately.
                do {
                    try {
                        // The network is re-checked on every attempt; a false result abandons the
                        // task without sending any message.
                        if (!AppUtils.InstanceHolder.instance.updateNetworkState(activity, apiResult)) {
                            return;
                        }
                        // Only the first, best match is requested.
                        addresses = gcd.getFromLocation(latitude, longitude, 1);
                        break;
                    } catch (IOException ioEx) {
                        retires++;
                        lastException = ioEx;
                    } catch (IllegalArgumentException ilEx) {
                        retires++;
                        lastException = ilEx;
                    }
                } while (retires <= 5);


                // The error is logged only when all six attempts threw; addresses then stays null
                // and the fallback text is used.
                if (retires > 5) {
                    Logger2.error("(getAddressFromLocation) ", lastException);
                }

                String revGeoResponse = null;

                if (addresses != null && addresses.size() > 0) {
                    StringBuilder stringBuilder = new StringBuilder();
                    Address fetchedAddress = addresses.get(0);
                    // Layout 0 runs from country down to street. For example, Poland, 00-001,
                    // Warsaw, Main, 5 gives "Poland 00-001, Warsaw, Main 5".
                    if (addressType == 0) {
                        stringBuilder.append(fetchedAddress.getCountryName() != null ? fetchedAddress.getCountryName() + " " : "");
                        stringBuilder.append(fetchedAddress.getPostalCode() != null ? fetchedAddress.getPostalCode() + ", " : "");
                        stringBuilder.append(fetchedAddress.getLocality() != null ? fetchedAddress.getLocality() + ", " : "");

                        if (fetchedAddress.getMaxAddressLineIndex() > 0) {
                            String addrLine = fetchedAddress.getAddressLine(0);
                            stringBuilder.append(addrLine != null ? addrLine : "");
                        } else {
                            stringBuilder.append(fetchedAddress.getThoroughfare() != null ? fetchedAddress.getThoroughfare() + " " : "");
                            stringBuilder.append(fetchedAddress.getSubThoroughfare() != null ? fetchedAddress.getSubThoroughfare() : "");
                        }

                    } else if (addressType == 1) {
                        // Layout 1 runs from street up to country, giving "Main 5, Warsaw, Poland,
                        // 00-001" for the same data.
                        if (fetchedAddress.getMaxAddressLineIndex() > 0) {
                            String addrLine = fetchedAddress.getAddressLine(0);
                            stringBuilder.append(addrLine != null ? addrLine + ", " : "");
                        } else {
                            stringBuilder.append(fetchedAddress.getThoroughfare() != null ? fetchedAddress.getThoroughfare() + " " : "");
                            stringBuilder.append(fetchedAddress.getSubThoroughfare() != null ? fetchedAddress.getSubThoroughfare() + ", " : "");
                        }
                        stringBuilder.append(fetchedAddress.getLocality() != null? fetchedAddress.getLocality() + ", " : "");
                        stringBuilder.append(fetchedAddress.getCountryName() != null ? fetchedAddress.getCountryName() + ", " : "");
                        stringBuilder.append(fetchedAddress.getPostalCode() != null ? fetchedAddress.getPostalCode() : "");
                    }
                    // Any addressType other than 0 or 1 yields an empty string here, not null, so
                    // the fallback text below is skipped.
                    revGeoResponse = stringBuilder.toString();
                }

                Message msg = Message.obtain();
                msg.setTarget(uiHandler);
                msg.what = messageWhat;
                msg.arg1 = messageArg1;
                msg.obj = message_obj;

                if (revGeoResponse == null) {
                    // Codes 0–3 put the coordinates on a new line after the fallback text; every
                    // other code appends them after a period.
                    if (messageArg1 == 0
                            || messageArg1 == 1
                            || messageArg1 == 2
                            || messageArg1 == 3
                    ) {
                        revGeoResponse = activity.getString(R.string.addressCannotBeDetermined) + "\nLat:" + latitude + " Lon:" + longitude;
                    } else {
                        revGeoResponse = activity.getString(R.string.addressCannotBeDetermined) + ". Lat:" + latitude + " Lon:" + longitude;
                    }
                } else {
                    // Codes 4–7 store the resolved address directly in the message object, which
                    // must be of the matching adapter type. This happens only when an address was
                    // built, and before the activity check below, so the object is updated even if
                    // the message is never sent.
                    if (messageArg1 == 4) {
                        if (msg.obj != null) {
                            RouteSummaryAdapter.ChildItem tsi = (RouteSummaryAdapter.ChildItem) msg.obj;
                            tsi.label = revGeoResponse;
                        }
                    } else if (messageArg1 == 5) {
                        if (msg.obj != null) {
                            ExploitationAdapter.MarkerTask mTask = (ExploitationAdapter.MarkerTask) msg.obj;
                            // pointType 0 marks the trip start; any other value marks the end.
                            if (mTask.pointType == 0) {
                                mTask.trip.startAddress = revGeoResponse;
                            } else {
                                mTask.trip.endAddress = revGeoResponse;
                            }
                        }
                    } else if (messageArg1 == 6) {
                        if (msg.obj != null) {
                            DailyReportAdapter.ClickTarget clickTarget = (DailyReportAdapter.ClickTarget) msg.obj;
                            // type 0 fills the start location; any other value fills the finish
                            // location.
                            if (clickTarget.type == 0) {
                                clickTarget.item.setGeoStart(revGeoResponse);
                            } else {
                                clickTarget.item.setGeoFinish(revGeoResponse);
                            }
                        }
                    } else if (messageArg1 == 7) {
                        if (msg.obj != null) {
                            RoutesReportAdapter.ItemTask clickTarget = (RoutesReportAdapter.ItemTask) msg.obj;
                                clickTarget.routeItem.setStartLocationString(revGeoResponse);
                        }
                    }
                }
                // A final check drops the message if the activity ended while the Geocoder was
                // working.
                if (isActivityUnusable(activity)) {
                    return;
                }

                Bundle data = new Bundle();
                // The handler reads the text under this key, whether it is a resolved address or
                // the fallback.
                data.putString("revgeo", revGeoResponse);
                msg.setData(data);
                msg.sendToTarget();
            }
        });

        // shutdown() on the temporary pool still lets the task already submitted run to
        // completion; it only stops the pool from accepting new work afterward.
        if (executor != asyncExecutor) {
            executor.shutdown();
        }

    }

}
