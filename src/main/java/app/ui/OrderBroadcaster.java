/*
 * Turns an order SSE payload into a local broadcast for OrdersPreview_Activity. Gson parses the
 * JSON to take the object id, and the broadcast goes out only while that activity is running.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.renrovel.mobile_terminal_4.activities.OrdersPreview_Activity;
import com.renrovel.mobile_terminal_4.helpers.AppUtils;

public class OrderBroadcaster {
    /**
     * Odbiera komunikat SSE o zleceniu i rozgłasza go jako lokalny broadcast
     * z identyfikatorem obiektu z komunikatu.
     */
    public final void broadcastSseOrder(Context context, String data) {
        // Null data is dropped silently and malformed JSON is logged and dropped, but JSON that
        // parses to null still broadcasts, with a null object id.
        if (data == null) return;
        String objectId = null;
        try {
            SyncMessage message = (SyncMessage) new Gson().fromJson(data,
                    new com.google.gson.reflect.TypeToken<SyncMessage>() {
                    }.getType());
            if (message != null) {
                objectId = message.getObjectId();
            }
        } catch (JsonParseException e) {
            Logger2.error("(SSEOrderHandler:Gson parse) ", e);
            return;
        }
        if (AppUtils.InstanceHolder.instance.isActivityRunning(OrdersPreview_Activity.class, context, false)) {
            // The intent carries a fixed message value, the constant 30 and the object id, which
            // may be null.
            Intent receiverIntent = new Intent("ACTION_ORDERS_PREVIEW_RECEIVER");
            receiverIntent.putExtra("MESSAGE", "BROADCAST_MSG_VALUE__SSE_ORDER");
            receiverIntent.putExtra("BROADCAST_MSG_KEY__MESSAGE2", 30);
            receiverIntent.putExtra("BROADCAST_MSG_KEY__MESSAGE3", objectId);
            LocalBroadcastManager.getInstance(context).sendBroadcast(receiverIntent);
        }
    }
}
