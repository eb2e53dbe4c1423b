package com.renrovel.mobile_terminal_4.helpers.messages;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.widget.RemoteViews;
import androidx.core.app.NotificationManagerCompat;

import androidx.core.app.NotificationCompat;

import com.renrovel.mobile_terminal_4.MobileTerminalApp;
import com.renrovel.mobile_terminal_4.activities.AccountsList_Activity;
import com.renrovel.mobile_terminal_4.activities.Map_Activity;
import com.renrovel.mobile_terminal_4.helpers.ServerApi;
import com.renrovel.mobile_terminal_4.helpers.AppUtils;
import com.renrovel.mobile_terminal_4.helpers.media.Media_helper;
import com.renrovel.mobile_terminal_4.model.Car;

import app.ui.Logger2;
import app.ui.DownloadState;
import app.ui.ActionRunnable;
import app.ui.NotificationHelper;
import app.ui.Account;
import app.ui.ApiClient;
import app.ui.CommunicationSettingsFragment;
import androidx.core.content.ContextCompat;
import app.ui.MessageDialog;
import valvirel.Vehicle;
import app.ui.Attachment;
import app.ui.SettingsHolder;
import app.ui.Session;
import app.ui.AccountSettings;
import app.ui.TerminalMessage;
import app.ui.DownloadState2;
import app.ui.ChatMessage;

import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.renrovel.seris_smart_gps.R;

public class Messages {

    public enum Status {
        notReceived,
        notReaded,
        readed;
    }

    public interface FileCallback {
        void onFileSelected(Media_helper.FileListItem file, String fileId);
    }

    public final ServerApi appSettings;
    public final ApiClient apiClient;
    public final Context context;

    public Messages(Context context){
        OkHttpClient httpClient = ServerApi.httpClient.client;
        this.appSettings = ServerApi.ServerApiHolder.INSTANCE;
        this.apiClient = new ApiClient();
        this.context = context;
        CommunicationSettingsFragment.restoreVisibility(context, this.apiClient);
    }

    public static boolean createMessageNotification(Context context, ChatMessage chatMessage, String accountId, boolean removeBadge, boolean wakeUpScreen) {
        if (removeBadge){
            ((MobileTerminalApp)context.getApplicationContext()).setBadgeCount(0);
        }
        if (wakeUpScreen){
            NotificationHelper.wakeUpScreen(context);
        }
        if (!NotificationHelper.checkNotificationsEnabled(context, AccountsList_Activity.class)) return false;

        String messageText = (chatMessage.SpannableBody != null ? chatMessage.SpannableBody.toString() : chatMessage.body);
        if (chatMessage.type == 5) {
            StringBuilder sb = new StringBuilder();
            context.getString(R.string.started_colon);
            String inProgress = context.getString(R.string.inProgress);
            String toStart = context.getString(R.string.approach);
            String completed = context.getString(R.string.completed);
            context.getString(R.string.opearational);
            context.getString(R.string.notStarted);
            context.getString(R.string.canceled);
            context.getString(R.string.planned_colon);
            context.getString(R.string.plannedStart_colon);
            String await = context.getString(R.string.await);
            context.getString(R.string.realImplementationTime_colon);
            ColorStateList.valueOf(ContextCompat.getColor(context, R.color.gray));
            ColorStateList.valueOf(ContextCompat.getColor(context, R.color.orange));
            ColorStateList.valueOf(ContextCompat.getColor(context, R.color.blue));
            ColorStateList.valueOf(ContextCompat.getColor(context, R.color.green));
            ColorStateList.valueOf(ContextCompat.getColor(context, R.color.red2));
            context.getString(R.string.from_lowerCase);
            context.getString(R.string.to_lowerCase);
            String progressStatus = "";
            switch (chatMessage.orderInformation.getProgressStatus()) {
                case 1:
                    progressStatus = inProgress;
                    break;
                case 2:
                    progressStatus = await;
                    break;
                case 3:
                    progressStatus = completed;
                    break;
                case 4:
                    progressStatus = toStart;
                    break;
            }
            sb.append(progressStatus).append(": ").append(messageText).append("\n");
            sb.append(context.getString(R.string.order).concat(": "));
            sb.append(chatMessage.orderInformation.getOrderNo());
            messageText = sb.toString();
        }
        else if (chatMessage.type == 6) {
            StringBuilder sb = new StringBuilder();
            sb.append(context.getString(R.string.readed)).append(": ").append(messageText).append("\n");
            sb.append(context.getString(R.string.order).concat(": "));
            messageText = sb.append(chatMessage.orderInformation.getOrderNo()).toString();
        }
        else if (chatMessage.type == 1) {
            messageText = context.getString(R.string.driverStatus) + ": " + messageText;
        }

        AppUtils utils = AppUtils.InstanceHolder.instance;
        int messageNotifyId = Integer.parseInt(utils.computeHash("MD5", chatMessage.id).substring(1, 8), 16);
        int groupNotifyId = Integer.parseInt(utils.computeHash("MD5", chatMessage.senderId).substring(1, 7), 16);

        NotificationHelper helper = new NotificationHelper(context);
        String groupKey = chatMessage.senderId;

        String sender = chatMessage.sender;
        String messageId = chatMessage.id;
        int messageEvent = chatMessage.event;
        String messageOut = messageText;
        // Отправка уведомления
        NotificationManagerCompat settings = NotificationManagerCompat.from(context);
        NotificationManager notificationManager = null;
        if (!settings.areNotificationsEnabled()) {

            Logger2.error("createMessageNotification: areNotificationsEnabled() = false", null);
        }
        else
        {
            // Показываем уведомление

            // Intent для перехода при нажатии на контейнер уведомления
            Intent goToConversationIntent = new Intent(context, Map_Activity.class);
            // FLAG_ACTIVITY_CLEAR_TOP усли запущена задача и ее класс запущенной активити совпадает с запускаемой класс, тогдаэта активити будет вызвана с onNewIntent(), а все, что находится над ней в стеке, будет закрыто.
            // FLAG_ACTIVITY_SINGLE_TOP не создает новую активити, если она уже находится на вершине стека
            goToConversationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            goToConversationIntent.putExtra("messageType", "messageChat");
            goToConversationIntent.putExtra(NotificationHelper.notificationIdKey, messageNotifyId);
            goToConversationIntent.putExtra("CAR_ID", accountId);

            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            helper.createChannel(notificationManager);
            RemoteViews notifyViewExpanded = new RemoteViews(context.getPackageName(), R.layout.notification_message_expanded);
            RemoteViews notifyViewCollapsed = new RemoteViews(context.getPackageName(), R.layout.notification_message_collapsed);

            // Обработчики событий для кнопок в расширенном представлении уведомления
            notifyViewExpanded.setOnClickPendingIntent(R.id.showAllUnreaded, helper.buildPendingIntent("showAllUnreaded", messageNotifyId, messageId, accountId, messageEvent));
            notifyViewExpanded.setOnClickPendingIntent(R.id.goToConversation, helper.buildPendingIntent("goToConversation", messageNotifyId, messageId, accountId, messageEvent));
            notifyViewExpanded.setOnClickPendingIntent(R.id.markAsReaded, helper.buildPendingIntent("markAsReaded", messageNotifyId, messageId, accountId, messageEvent));

            notifyViewExpanded.setTextViewText(R.id.messageNotifyExpanded_title, sender);
            notifyViewExpanded.setTextViewText(R.id.messageNotifyExpanded_text, messageOut);

            notifyViewCollapsed.setTextViewText(R.id.messageNotifyCollapsed_title, sender);
            notifyViewCollapsed.setTextViewText(R.id.messageNotifyCollapsed_text, messageOut);

            Bundle uidBundle = new Bundle();
            uidBundle.putString(NotificationHelper.messageIdKey, messageId);

            PendingIntent viewIntent = PendingIntent.getActivity(context, messageNotifyId, goToConversationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, helper.channelId);
            builder.setContentTitle(sender);
            builder.setContentText(messageOut);
            builder.setSmallIcon(helper.iconResId);
            builder.setColor(ContextCompat.getColor(context, R.color.seekBar));
            builder.setContentIntent(viewIntent);
            builder.setPriority(2);
            builder.setCategory("msg");
            builder.setNumber(1);
            builder.setDefaults(2);
            builder.setLights(Color.BLUE, 500, 5000);
            builder.setSound(null);
            builder.setAutoCancel(true);
            builder.setCustomContentView(notifyViewCollapsed);
            builder.setCustomBigContentView(notifyViewExpanded);
            // Привязываем стиль к построителю уведомления
            NotificationCompat.Style style = new NotificationCompat.BigTextStyle();
            builder.setStyle(style);
            builder.setGroup(groupKey);
            builder.setVisibility(0);
            builder.setExtras(uidBundle);

            Notification notification = builder.build();

            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            if (notificationManager != null) {
                notificationManager.notify(messageNotifyId, notification);

                // Обновим групповое уведомление для серии сообщений от одного отправителя
                if (groupKey != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    NotificationCompat.Builder groupMessagesBuilder = new NotificationCompat.Builder(context, helper.channelId);
                    groupMessagesBuilder.setSmallIcon(helper.iconResId);
                    groupMessagesBuilder.setColor(ContextCompat.getColor(context, R.color.seekBar));

                    NotificationCompat.InboxStyle groupStyle = new NotificationCompat.InboxStyle();
                    groupStyle.setBigContentTitle(sender);
                    groupStyle.setSummaryText(null);
                    groupMessagesBuilder.setStyle(groupStyle);
                    groupMessagesBuilder.setGroup(groupKey);
                    groupMessagesBuilder.setGroupSummary(true);
                    groupMessagesBuilder.setNumber(1);
                    groupMessagesBuilder.setPriority(2);

                    notificationManager.notify(groupNotifyId, groupMessagesBuilder.build());
                }
            }

        }
        return true;
    }

    public static ChatMessage parseMessage(Context context, JSONObject jsonObject) throws JSONException{
        AppUtils utils = AppUtils.InstanceHolder.instance;
        Integer messageType;
        ChatMessage message = new ChatMessage();

        message.event = TerminalMessage.parseMessageType(utils.getStringOrEmpty(jsonObject,"event"));
        message.id = utils.getStringOrEmpty(jsonObject,"id");
        message.time = utils.getIntOrDefaultPrimitive(jsonObject,"time", 0);
        message.fromMobile = utils.getBooleanOrDefault(jsonObject, "fromMobile", false);
        message.sender = utils.getStringOrEmpty(jsonObject,"sender");
        message.senderId = utils.getStringOrEmpty(jsonObject,"senderId");
        message.recipientId = utils.getStringOrEmpty(jsonObject,"recipientId");

        switch (utils.getStringOrEmpty(jsonObject,"type")) {
            case "message":
                messageType = 0;
                break;
            case "status":
                messageType = 1;
                break;
            case "order_status":
                messageType = 3;
                break;
            case "order":
                messageType = 5;
                break;
            case "order_confirm":
                messageType = 6;
                break;
            case "orderInfo":
                messageType = 2;
                break;
            case "fileInfo":
                messageType = 4;
                break;
            case "confirmation":
                messageType = 7;
                break;
            case "uta":
                messageType = 8;
                break;
            default:
                return null;
        }

        message.type = messageType ;
        String data = utils.getStringOrEmpty(jsonObject,"data");

        switch (messageType) {
            case 1:
                JSONObject json4 = new JSONObject(data);
                message.body = utils.getStringOrEmpty(json4,"statusName");
                break;

            case 6:
            case 5:
                JSONObject json = new JSONObject(data);
                message.orderInformation = new DownloadState2(utils.getStringOrEmpty(json,"id"));
                message.orderInformation.setOrderNo(utils.getStringOrEmpty(json,"orderNo"));

                int progressStatus = 0;
                switch (utils.getStringOrEmpty(json,"progressStatus")){
                    case "START":
                        progressStatus = 1;
                        break;
                    case "DRIVE_TO":
                        progressStatus = 4;
                        break;
                    case "CANCELED":
                        progressStatus = 5;
                        break;
                    case "WAITING":
                        progressStatus = 2;
                        break;
                    case "END":
                        progressStatus = 3;
                        break;
                }
                message.orderInformation.setProgressStatus(progressStatus);
                message.orderInformation.setTaskNumber(utils.getIntOrDefaultPrimitive(json,"taskNumber", 0));
                message.orderInformation.setOrderTaskCounter(utils.getIntOrDefaultPrimitive(json,"orderTaskCounter",0));

                message.orderInformation.setRemoteTime(json.isNull("remoteTime") ? 0 : json.optLong("remoteTime", 0));

                message.body = context.getString(R.string.stage) + " (" + message.orderInformation.getTaskNumber() + "/" + message.orderInformation.getOrderTaskCounter() + ")";
                break;

            case 3:
            {
                JSONArray orderStatusArray = new JSONArray(data);
                if (orderStatusArray.length() == 0) break;

                JSONObject json2 = orderStatusArray.getJSONObject(0);
                String stringValue = "";
                String beginStatus = "";
                SpannableString msgSpannableBody;

                String confirmationType = utils.getStringOrEmpty(json2,"confirmationType");
                switch (confirmationType) {
                    case "BEGIN_ORDER":
                        beginStatus = context.getString(R.string.orderStatus);
                        stringValue = context.getString(R.string.beginOrder);
                        break;

                    case "BEGIN_STAGE":
                        beginStatus = context.getString(R.string.orderStatus);
                        stringValue = context.getString(R.string.beginStage);
                        break;

                    case "END_ORDER":
                        beginStatus = context.getString(R.string.orderStatus);
                        stringValue = context.getString(R.string.endOrder);
                        break;

                    case "DRIVER_CONFIRMATION":
                        beginStatus = context.getString(R.string.orderStatus);
                        stringValue = context.getString(R.string.driverConfirmation);
                        break;
                    case "DRIVER_NOTE":
                        beginStatus = context.getString(R.string.note);
                        stringValue = utils.getStringOrEmpty(json2,"message");
                        break;
                }
                msgSpannableBody = new SpannableString(beginStatus.concat(": ").concat(stringValue));
                msgSpannableBody.setSpan(new StyleSpan(Typeface.BOLD), 0, beginStatus.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                message.SpannableBody = msgSpannableBody;
                break;
            }
            case 0:
                message.body = data;
                break;

            case 2:
                JSONObject json3 = new JSONObject(data);
                String orderSt = context.getString(R.string.order);
                SpannableString msgSpannableBody;
                msgSpannableBody = new SpannableString(orderSt.concat(": ").concat(utils.getStringOrEmpty(json3,"orderNo")));
                msgSpannableBody.setSpan(new StyleSpan(Typeface.BOLD), 0, orderSt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                message.SpannableBody = msgSpannableBody;
                break;

            case 8:
                message.type = 0;
                JSONObject json5 = new JSONObject(data);
                JSONObject coordinates = json5.getJSONObject("coordinates");
                message.body = context.getString(R.string.utaStation) + "\n" +
                        context.getString(R.string.stationName) + ": " + utils.getStringOrEmpty(json5,"stationName")  + "\n" +
                        context.getString(R.string.utaNumber) + ": " + utils.getStringOrEmpty(json5,"utaNumber")  + "\n" +
                        context.getString(R.string.address) + ": " + utils.getStringOrEmpty(json5,"stationAddress")  + "\n" +
                        context.getString(R.string.coordinates) + ": " +
                        utils.getStringOrEmpty(coordinates,"x")  + ", " +
                        utils.getStringOrEmpty(coordinates,"y");
                break;

            case 4:
                JSONObject json6 = new JSONObject(data);
                message.messageAttachment = new Attachment();
                message.messageAttachment.setFileId(utils.getStringOrEmpty(json6,"fileId"));
                message.messageAttachment.setFileName(utils.getStringOrEmpty(json6,"fileName"));
                message.messageAttachment.setTransferName(utils.getStringOrEmpty(json6,"transferName"));
                String contentType = URLConnection.guessContentTypeFromName(message.messageAttachment.getFileName());
                message.attachmentType = (contentType != null) && contentType.startsWith("image") ? 1 : 0;
                String fileText = message.messageAttachment.getFileName().concat("\n");
                String rightHint = "(" + context.getString(R.string.download) + ")";
                SpannableString messageSpannableBody;
                messageSpannableBody = new SpannableString(fileText + rightHint);
                messageSpannableBody.setSpan(new StyleSpan(Typeface.BOLD), fileText.length(), fileText.length() + rightHint.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                message.SpannableBody = messageSpannableBody;

                break;

            case 7:
                JSONObject json7 = new JSONObject(data);
                message.body = utils.getStringOrEmpty(json7,"orderNo") + " " +  utils.getStringOrEmpty(json7,"name");
                message.bodyId = utils.getStringOrEmpty(json7,"messageKey");
                break;
        }

        boolean read = utils.getBooleanOrDefault(jsonObject, "read", false);

        message.status = read ?
                Messages.Status.readed :
                Messages.Status.notReaded;

        return message;
    }

    public static String createMessageJson(Context context, int currentTime, String messageOut) {
        try {
            JSONObject json = new JSONObject();
            json.put("currentTime", currentTime);
            json.put("time", currentTime);
            json.put("data", messageOut);
            json.put("type", "message");

            return json.toString();
        } catch (JSONException e) {
            Logger2.error("(SendMessageToAccount_OnClick:JSONObject parse) ", e);
            new MessageDialog().showSimpleDialog(context,
                    context.getString(R.string.messageSending),
                    context.getString(R.string.messageComposingError), context.getString(R.string.close));
        }
        return null;
    }

    public static void showFileSendingError(Context context, Media_helper.FileListItem file) {
        new MessageDialog().showSimpleDialog(context, context.getString(R.string.fileSending),
                context.getString(R.string.fileSendingError) + " : " + file.name, context.getString(R.string.close));
    }

    public final List<ChatMessage> fetchMessages(Map<String, Map<String, String>> headers, DownloadState downloadState, Vehicle carState, int from, int to, boolean allMyMessages) {
        String accountId = null;
        String apiPath = null;

        if (carState.marker != null) {
            Car.Events carData = carState.carEvent;
            if ((carData.attachetDevice != null) &&
                    (carData.attachetDevice.attachedMobileObject != null)) {
                carData = carData.attachetDevice.attachedMobileObject.carEvent;
            }
            accountId = carData.firstDriverAccountId;
        } else {
            accountId = carState.carEvent.account.getAccountId();
        }

        String excludeQuery = CommunicationSettingsFragment.buildExcludeQuery(apiClient);
        apiPath = "chat/system/pageable/both?unresolved=true&byChange=false&offset=".concat(String.valueOf(from))
                .concat("&limit=").concat(String.valueOf(to))
                .concat("&callers%5B%5D=").concat(accountId)
                .concat(excludeQuery)
                .concat("&privateOnly=").concat(String.valueOf(allMyMessages));

        ServerApi.ApiResult result = appSettings.getDataForPath(context, (AccountSettings)Session.accountSettings.clone(), apiPath, "getMessages_GET(".concat(apiPath).concat(")"));

        downloadState.isDownloading = false;

        if (result.data != null) {
            String receivedData = (String)result.data.get("RECEIVED_DATA");
            if ((receivedData != null) && !receivedData.isEmpty() && !receivedData.equals("[]") && !receivedData.isEmpty()) {
                JSONArray messages = null;
                try {
                    messages = new JSONArray(receivedData);
                } catch (JSONException e) {
                    Logger2.error("(parseMessages:JSONArray parse) ",e);
                }
                if (messages != null) {

                    List<ChatMessage> receivedMessages = new ArrayList<>();

                    Integer lastMessageTime = 0;

                    for (int f = 0; f < messages.length(); f++) {
                        try {
                            JSONObject jsonObject = messages.getJSONObject(f);
                            ChatMessage message = parseMessage(context, jsonObject);
                            if (message != null) {
                                if ((message.time < lastMessageTime) || (lastMessageTime == 0)) {
                                    lastMessageTime = message.time;
                                }
                                if ((message.messageAttachment == null) ||
                                        message.messageAttachment.getTransferName().equals("Picture") ||
                                        message.messageAttachment.getTransferName().equals("Route") ||
                                        message.messageAttachment.getTransferName().equals("Document"))
                                {
                                    if (!apiClient.isOrdersStatusesVisible() && ((message.type == 5) ||
                                            (message.type == 3) ||
                                            (message.type == 6) ||
                                            (message.type == 2) ||
                                            (message.type == 7))) {
                                        // Сообщения по заказам пропускаем
                                    } else if (apiClient.isDriverStatusesVisible() || (message.type != 1)) {
                                        receivedMessages.add(message);
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            Logger2.error("(parseMessages:JSONObject parse) ", e);
                        }
                    }
                    carState.lastMessageServerTime = lastMessageTime;
                    return receivedMessages;
                }
            }
        }
        return null;
    }

    public Map<String, Integer> fetchUnreadCounters(Map<String, Account> accounts) {
        String apiPath = "chat/system/both?listOnly=true".concat(CommunicationSettingsFragment.buildExcludeQuery(apiClient));

        ServerApi.ApiResult result = appSettings.getDataForPath(context, (AccountSettings)Session.accountSettings.clone(), apiPath, "getUndreadedMessagesCounters.".concat(apiPath));
        if (result.data != null) {
            String receivedData = (String)result.data.get("RECEIVED_DATA");
            if ((receivedData != null) && !receivedData.isEmpty() && !receivedData.equals("[]") && !receivedData.isEmpty()) {
                JSONArray unreadedCounters = null;
                try {
                    unreadedCounters = new JSONArray(receivedData);
                } catch (JSONException e) {
                    Logger2.error("(parseUnreadedMessagesCounters:JSONArray parse) ",e);
                }
                if (unreadedCounters != null) {
                    Map<String, Integer> map = new HashMap<>();
                    for (int f = 0; f < unreadedCounters.length(); f++) {
                        try {
                            String accId = "";
                            Integer counter = 0;
                            JSONObject jsonObject = unreadedCounters.getJSONObject(f);
                            if ((jsonObject != null) && !jsonObject.isNull("senderId"))
                                accId = jsonObject.optString("senderId", "");

                            if ((accounts != null) && (accounts.get(accId) != null)) {
                                if ((jsonObject != null) && !jsonObject.isNull("counter"))
                                    counter = jsonObject.optInt("counter", 0);

                                map.put(accId, counter);
                            }
                        } catch (JSONException e) {
                            Logger2.error("(parseUnreadedMessagesCounters:JSONObject parse) ",e);
                        }
                    }
                    return map;
                }
            }
        }
        return null;
    }

    public static ExecutorService ensureExecutor(ExecutorService executorService, Integer size) {
        if ((executorService == null) || executorService.isShutdown()) {
            return Executors.newFixedThreadPool((size == null) ? 4 : size.intValue());
        }
        return executorService;
    }

    public static void executeAsync(Context context, ExecutorService executorService, String look) {
        if ((executorService != null) && !executorService.isShutdown() && (look != null) && !look.isEmpty()) {
            executorService.execute(new ActionRunnable(look, context));
        }
    }

    public static ChatMessage createSystemMessage(String body, int timestamp, String id, int type) {
        ChatMessage message = new ChatMessage();
        message.id = id;
        message.type = type;
        message.body = body;
        message.time = timestamp;
        message.status = Messages.Status.notReaded;
        message.fromMobile = false;
        message.sender = Session.accountSettings.login;
        return message;
    }

    public static String getPartyId(ChatMessage message, int partyType) {
        String id = "";
        switch (partyType) {
            case 1:
            case 3:
                return message.senderId;
            case 2:
            case 4:
                return message.recipientId;
        }
        return id;
    }

    public static void incrementUnreadCounter(String cacheKey) {
        synchronized (Session.cacheLock) {
            Integer counter = (Map_Activity.cachedIndexes == null) ? Integer.valueOf(0) : Map_Activity.cachedIndexes.get(cacheKey);
            if (counter == null) {
                counter = 0;
            }
            counter = counter + 1;
            if (Map_Activity.cachedIndexes == null) {
                Map_Activity.cachedIndexes = new HashMap<>();
            }
            Map_Activity.cachedIndexes.put(cacheKey, counter);
        }
    }

    public boolean appendMessages(Map<String, Map<String, String>> map, DownloadState downloadState, Vehicle carState, int from, int to, boolean allMyMessages) {
        if (downloadState == null)
            return false;
        List<ChatMessage> result = fetchMessages(map, downloadState, carState, from, to, allMyMessages);
        if (result == null || result.isEmpty())
            return false;
        if (carState.messages == null)
            carState.messages = new ArrayList<>();
        synchronized (carState.messagesLock) {
            carState.messages.addAll(result);
            return true;
        }
    }

    public boolean prependMessages(Map<String, Map<String, String>> headers, DownloadState downloadState, Vehicle carState, int from, int to, boolean allMyMessages) {
        if (downloadState == null)
            return false;
        List<ChatMessage> result = fetchMessages(headers, downloadState, carState, from, to, allMyMessages);
        if (result == null || result.isEmpty())
            return false;
        if (carState.messages == null)
            carState.messages = new ArrayList<>();
        synchronized (carState.messagesLock) {
            carState.messages.addAll(0, result);
            return true;
        }
    }
}
