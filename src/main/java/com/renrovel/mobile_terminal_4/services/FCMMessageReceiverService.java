/*
 * Receives Firebase Cloud Messaging data messages and sends each one on by its event type.
 * onMessageReceived reads the "event" and "tExtra" fields and drops development-only messages on
 * production installs. It then parses the event JSON. Known system events go to MessageRouter, or,
 * for type 8, to an inline handler that shows or cancels notification 2 through
 * createServiceNotification. Other events, when an account is logged in, are sent on by dataType.
 * onNewToken only clears a stored token hash.
 */
package com.renrovel.mobile_terminal_4.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.renrovel.mobile_terminal_4.activities.Map_Activity;
import com.renrovel.mobile_terminal_4.helpers.AppUtils;

import app.ui.Logger2;
import app.ui.SettingsTypeToken;
import app.ui.MessageRouter;
import app.ui.OrderBroadcaster;
import app.ui.NotificationHelper;
import app.ui.AutoReportNotifier;
import app.ui.MessageFormatter;
import androidx.core.content.ContextCompat;
import app.ui.LicenseEntry;
import app.ui.TerminalMessage;

import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

import pl.renrovel.seris_smart_gps.R;

public class FCMMessageReceiverService extends FirebaseMessagingService {

	/**
	 * Shared singleton for reading JSON fields and preferences, used by both branches.
	 */
	public final AppUtils helper = AppUtils.InstanceHolder.instance;

	@Override
	public void onMessageReceived(RemoteMessage message) {
		super.onMessageReceived(message);

		final String from = message.getFrom();
		final Map<String, String> data = message.getData();


		// Messages with no data payload, or without an "event" key, are ignored entirely.
		if (data.size()>0 && data.get("event")!=null) {
			
			final TerminalMessage tm = new TerminalMessage(13);
			
			final String event = data.get("event");
			final String tExtra = data.get("tExtra");
	
		    String.format("Message data payload data = %s , tExtra %s",
		    		event, tExtra);

			// messages meant for development devices are skipped on production
			if(tExtra!=null) {
				JSONObject jobj = tm.parseJsonObject(tExtra, "tExtra", false);
				// A message is dropped only when tExtra says toDev and the isPROD preference is
				// set; both default to false, so missing keys keep the message.
				if (helper.getBooleanOrDefault(jobj, "toDev", false)
						&& helper.getBooleanPref(this, null, "isPROD", false)) {
						return;
			}
			}

			// An event that parseForeignEvent cannot turn into JSON ends handling here.
			final JSONObject jsonObj_ = tm.parseForeignEvent(event);
			if(jsonObj_==null)
				return;

			// A result of -1 is not a system event and selects the dataType branch further down.
			int event_id = TerminalMessage.parseMessageType(helper.getStringOrEmpty(jsonObj_, "event"));

			final String accountIdLogged = helper.getPrefString(this, null,
					"accountIdLogged", null);

			if(event_id != -1) {

				final int messageSubTypeId = TerminalMessage.parseSystemMessageType(
						helper.getStringOrEmpty(jsonObj_, "type"));

				String targetAccountId = helper.getStringOrNull(jsonObj_, "recipientId", null);
				// Objects.equals treats two nulls as equal, so a message with no recipientId also
				// counts as addressed when no account is logged in.
				boolean recipientAccountIdOK = Objects.equals(targetAccountId, accountIdLogged);

				// message types handled by the common router
				if(event_id==1 ||
				event_id==2 ||
				event_id==3 ||
				event_id==4) {
					MessageRouter messageRouter = new MessageRouter();
					messageRouter.handleIncomingMessage(
						this,
						jsonObj_,
						event_id,
						1,
						recipientAccountIdOK,
						accountIdLogged,
						messageSubTypeId
					);
				} else if (event_id == 8) {
					MessageRouter messageRouter = new MessageRouter();
					// The isNull check sends an absent or JSON-null type to an empty string before
					// parsing.
					String type = jsonObj_.isNull("type")?
						"": jsonObj_.optString("type","");
					int ii = TerminalMessage.parseSystemMessageType(type);
					if(ii==-1)
						return;
					
					switch(ii) {
						case 9:
							// The technical message is shown only to the account it is addressed
							// to.
							if(recipientAccountIdOK) {
								final String notificationTitle = getString(R.string.technicalMessage);
								
								String notificationTextParam = jsonObj_.isNull("mainText")?
									"": jsonObj_.optString("mainText","");
								
								try {
						        	Gson gson = new Gson();
									
			// mainText carries the LicenseEntry as JSON text; Gson returns null for empty text,
			// which ends handling on the next line.
			LicenseEntry msg = gson.fromJson(notificationTextParam, new SettingsTypeToken(messageRouter).getType());
			if(msg==null)
				return;
			
			// Status "1" posts notification id 2, and any other status cancels that same id, so a
			// later message replaces or removes an earlier one.
			if("1".equals(msg.getStatus())) {
				SpannableStringBuilder mt = new MessageFormatter(this, 2).format(msg);
				// If the formatter produces no text, nothing is posted.
				if(mt.length()>0)
					createServiceNotification(2,
						notificationTitle, mt.toString());
			} else {
				final String notificationIdKey =
					NotificationHelper.notificationIdKey;
				NotificationManager notificationManager =
					(NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
				if(notificationManager!=null)
					notificationManager.cancel(2);
			}
									
								} catch (JsonParseException e) {
									Logger2.error(String.format("(%s: Gson parse) ",
											"CFMServiceMessageHandler"), e);
								}
							}
							break;
						default:
							break;
					}

				}
			} else if(accountIdLogged!=null && !accountIdLogged.isEmpty()) {
				// Nie jest to event systemu
				// To są inne eventy, pewnie z ustawioną dataType
				short dataType = -1;
				
				// An unknown or absent dataType leaves dataType at -1, so the switch below does
				// nothing.
				String tmpMsg2 = helper.getStringOrEmpty(jsonObj_,"dataType");
				
				switch(tmpMsg2) {
					case "ETOLLSENT":
						dataType = 0;
						break;
					case "TRANSPORT_ORDER":
						dataType = 2;
						break;
					case "AUTOREPORTS":
						dataType = 1;
						break;
				}

				switch(dataType) {
					case 0:
						if(!event.isEmpty()) {
							// The raw event string goes to listeners in MAP_ACTIVITY_RECEIVER as
							// MESSAGE_PARAM1.
							Intent intent = new Intent("MAP_ACTIVITY_RECEIVER");

							intent.putExtra("MESSAGE", "FCM_ETOLL_SENT");
							intent.putExtra("MESSAGE_PARAM1", event);
							LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
						}
						break;
					case 2:
						OrderBroadcaster orderBroadcaster = new OrderBroadcaster();
						orderBroadcaster.broadcastSseOrder(this, event);
						break;
					case 1:
						AutoReportNotifier autoHandler = new AutoReportNotifier(this);
						autoHandler.showAutoReportNotification(event);
						break;
					default:
				
				}
			}
		} // message.getData().size ()
	}

		/**
		 * Posts a notification under notificationIdIndex, which is also the PendingIntent request
		 * code, so each id keeps its own intent. Returns early if the user has turned
		 * notifications off.
		 */
		private void createServiceNotification(int notificationIdIndex, String title, String text) {

			NotificationHelper notificationHelper = new NotificationHelper(this);

			if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
				Logger2.error("createServiceNotification: areNotificationsEnabled() = false",
					null);
				return;
			}

			final Context ctx = this;

			Intent intent = new Intent(ctx, Map_Activity.class);

			// These flags bring an existing Map_Activity to the front instead of stacking a new
			// one.
			intent.setFlags(
				Intent.FLAG_ACTIVITY_CLEAR_TOP |
					Intent.FLAG_ACTIVITY_SINGLE_TOP
			);

			final NotificationManager notificationManager =
				(NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

			// The channel has to exist before posting, or Android 8 and later drops the
			// notification.
			notificationHelper.createChannel(notificationManager);

			RemoteViews rv = new RemoteViews(getPackageName(), R.layout.notification_multiline);
			rv.setTextViewText(R.id.messageNotifyCollapsed_title, title);
			rv.setTextViewText(R.id.messageNotifyCollapsed_text, text);
			// FLAG_IMMUTABLE is required when targeting Android 12 or later; FLAG_UPDATE_CURRENT
			// replaces the extras of an earlier intent with the same request code.
			PendingIntent pi = PendingIntent.getActivity(ctx,
				notificationIdIndex,
				intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
			);

			final String channelIdToUse = notificationHelper.channelId;

			// build
			NotificationCompat.Builder nb2 = new NotificationCompat.Builder(ctx, channelIdToUse);
			nb2.setContentTitle(title);
			nb2.setContentText(text);
			final int resId = notificationHelper.iconResId;
			nb2.setSmallIcon(resId);
			nb2.setColor(ContextCompat.getColor(ctx, R.color.seekBar));
			nb2.setContentIntent(pi);
			nb2.setCategory("msg");
			nb2.setVisibility(Notification.VISIBILITY_PUBLIC);
			nb2.setPriority(Notification.PRIORITY_HIGH);
			nb2.setDefaults(Notification.DEFAULT_VIBRATE);
			nb2.setLights(Color.BLUE, 500, 5000);
			// Sound is switched off while vibration stays on through the defaults.
			nb2.setSound(null);
			nb2.setAutoCancel(true);
			// The collapsed layout is drawn from notification_multiline with the same title and
			// text.
			nb2.setCustomContentView(rv);

			// attach the style and bind it to this builder
			NotificationCompat.Style style = new NotificationCompat.BigTextStyle();
			nb2.setStyle(style);

			Notification notice = nb2.build();

			notice.flags |= Notification.FLAG_AUTO_CANCEL;

			if (notificationManager != null) {
				notificationManager.notify(
					notificationIdIndex,
					notice
				);
			}
		}

	/**
	 * Called when FCM issues a new registration token; it removes tokenHash from common_cfg and
	 * does not store the token itself.
	 */
	@Override
	public void onNewToken(String token) {
		super.onNewToken(token);

		SharedPreferences tokenHashPrefs = getSharedPreferences("common_cfg", Context.MODE_PRIVATE);
		SharedPreferences.Editor tokenHashPrefsEdtt = tokenHashPrefs.edit();

		// remove tokenHash
		tokenHashPrefsEdtt.remove("tokenHash");
		// apply writes the removal asynchronously, without blocking the callback.
		tokenHashPrefsEdtt.apply();
	}
}
