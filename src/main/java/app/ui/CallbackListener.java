/*
 * Handles swipe-to-refresh for a vehicle search list by sending a local broadcast with action
 * MAP_ACTIVITY_RECEIVER that asks for the vehicle list to be downloaded again, carrying the
 * activity's showTachoData and requestCode values.
 */
package app.ui;

import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renrovel.mobile_terminal_4.activities.CarsDevicesSearchList_Activity;

public final class CallbackListener implements TagViewHolder.ClickListener,
SwipeRefreshLayout.OnRefreshListener {
public final CarsDevicesSearchList_Activity activity;
public CallbackListener(CarsDevicesSearchList_Activity activity,
    int position) {
    this.activity=activity;
}
@Override
    public void onRefresh() {
Intent intent = new Intent("MAP_ACTIVITY_RECEIVER");
intent.putExtra("MESSAGE","VEHICLE_LIST_REDOWNLOAD");
intent.putExtra("MESSAGE_PARAM1",
    this.activity.showTachoData);
intent.putExtra("MESSAGE_PARAM2",
    this.activity.requestCode);
// LocalBroadcastManager delivers only inside this app's process, to receivers registered for that
// action.
LocalBroadcastManager.getInstance(this.activity).sendBroadcast(intent);
}
}
