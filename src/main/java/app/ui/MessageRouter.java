package app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renrovel.mobile_terminal_4.MobileTerminalApp;
import com.renrovel.mobile_terminal_4.activities.AccountsList_Activity;
import com.renrovel.mobile_terminal_4.activities.BaseClass_Activity;
import com.renrovel.mobile_terminal_4.activities.Map_Activity;
import com.renrovel.mobile_terminal_4.helpers.AppUtils;
import com.renrovel.mobile_terminal_4.helpers.messages.Messages;
import com.renrovel.mobile_terminal_4.model.Car;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import pl.renrovel.seris_smart_gps.R;

import valvirel.ChatListFragment;
import valvirel.Vehicle;

/**
 * Handles a pushed chat message (events 1 to 4), from the server stream (source 0) or from FCM
 * (source 1): one from a driver or terminal to the logged-in account is counted, notified and
 * sounded; any message joins the conversation with its party when that conversation is open.
 */
public class MessageRouter {

    public void handleIncomingMessage(Context ctx, JSONObject json, int eventId, int source, boolean recipientOK,
                                      String accountIdLogged, int subtypeId) {
        // FCM goes on delivering after a logout; the stream ends with the session.
        if (source == 1 && (accountIdLogged == null || accountIdLogged.isEmpty())) return;
        ChatMessage msg;
        try {
            msg = Messages.parseMessage(ctx, json);
        } catch (JSONException e) {
            Logger2.error("(handleIncomingMessage:JSONObject parse) ", e);
            return;
        }
        // Message types the app does not know are dropped, as in the conversation lists.
        if (msg == null) return;
        String partyId = Messages.getPartyId(msg, eventId);

        if ((eventId == TerminalMessage.MSG_FROM_REMOTE || eventId == TerminalMessage.MSG_FROM_MACHINE) && recipientOK) {
            Messages.incrementUnreadCounter(partyId);
            Messages.createMessageNotification(ctx, msg, partyId, false, source == 1);
            ((MobileTerminalApp) ctx.getApplicationContext()).playAlert(0);
            Intent intent = new Intent("MAP_ACTIVITY_RECEIVER");
            intent.putExtra("MESSAGE", "REFRESH_MESSAGE_COUNTERS");
            LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
        }

        AppUtils au = AppUtils.InstanceHolder.instance;
        Message2 row = new Message2(partyId, msg.id, msg.recipientId, msg.type, msg.attachmentType, msg.sender, msg.body,
                msg.bodyId, msg.SpannableBody, au.formatDateTime(msg.time * 1000L), msg.fromMobile, msg.status,
                msg.messageAttachment, msg.orderInformation, true);
        BaseClass_Activity main = au.getMainActivity();
        if (main instanceof Map_Activity) {
            Map_Activity map = (Map_Activity) main;
            map.postUiUpdate();
            Vehicle car = map.selectedCar;
            if (map.bottomPanelShown && map.selectedTabButtonId == R.id.messagesBtn && map.messagesAdapter != null
                    && car != null && car.carEvent != null) {
                // The conversation of a vehicle with an attached phone is that phone's driver's.
                Car.Events ev = car.carEvent;
                if (ev.attachetDevice != null && ev.attachetDevice.attachedMobileObject != null)
                    ev = ev.attachetDevice.attachedMobileObject.carEvent;
                if (partyId.equals(ev.firstDriverAccountId) && addMessage(car, msg))
                    map.runOnUiThread(new ActionRunnable(map, row));
            }
        } else if (main instanceof AccountsList_Activity) {
            Fragment fragment = ((AccountsList_Activity) main).getCurrentFragment();
            Handler handler = new Handler(Looper.getMainLooper());
            if (fragment instanceof AccountsList_Fragment) {
                handler.post(new FragmentRefreshTask((AccountsList_Fragment) fragment, 1));
            } else if (fragment instanceof ChatListFragment) {
                ChatListFragment chat = (ChatListFragment) fragment;
                if (chat.carEventHolder != null && chat.adapter != null
                        && partyId.equals(chat.carEventHolder.carEvent.firstDriverAccountId) && addMessage(chat.carEventHolder, msg))
                    handler.post(new ActionRunnable(chat.new SendClickListener(), row));
            }
        }
    }

    /**
     * Adds the message to the conversation kept with the vehicle, unless it is there already, as when
     * it came both on the stream and through FCM.
     */
    private static boolean addMessage(Vehicle car, ChatMessage msg) {
        synchronized (car.messagesLock) {
            if (car.messages == null) car.messages = new ArrayList<>();
            for (ChatMessage m : car.messages)
                if (m.id != null && m.id.equals(msg.id)) return false;
            car.messages.add(msg);
            return true;
        }
    }
}
