/*
 * Implements several unrelated callback interfaces in one class and forwards each callback to a
 * single held object, chosen by which constructor built the instance. Each constructor stores that
 * object in target and a matching code from 0 to 10 in kind. execute branches on kind, while the
 * other callbacks cast target straight to the type they expect. Because of those casts, an
 * instance must be registered only for the callback that matches the constructor used. The handled
 * callbacks cover a date-range filter, a topic-subscription result, a chat file attachment, an
 * account pick and an app-update check.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.StyleSpan;
import android.util.Log;
import android.widget.DatePicker;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentResultListener;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.renrovel.mobile_terminal_4.activities.AutoReports_Activity;
import com.renrovel.mobile_terminal_4.activities.File_Explorer_Activity;
import com.renrovel.mobile_terminal_4.activities.Gallery_Activity;
import com.renrovel.mobile_terminal_4.activities.RoutesReport_Activity;
import com.renrovel.mobile_terminal_4.helpers.media.Media_helper;
import com.renrovel.mobile_terminal_4.helpers.messages.Messages;

import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import pl.renrovel.seris_smart_gps.R;

import valvirel.ChatListFragment;
import valvirel.LoginActivity;
import valvirel.Vehicle;

public final class CallbackHub implements SynchronizationGuard.CriticalSection, DateRangePicker.PickListener, FragmentResultListener, Media_helper.Callback, RoutesReportViewHolder.LongClickListener, Messages.FileCallback, OnSuccessListener, OnCompleteListener {
    /**
     * Object the callbacks act on; its runtime type is fixed by the constructor and matches the
     * cast in the callback that serves it.
     */
    public final Object target;
    // Selects which callback this instance serves; set by the constructor that was used.
    public final int kind;

    public CallbackHub(WorkInitializer workInitializer) {
        this.kind = 1;
        this.target = workInitializer;
    }

    public CallbackHub(EventStore store) {
        this.kind = 0;
        this.target = store;
    }

    public CallbackHub(AutoReports_Activity autoReports_activity) {
        this.kind = 2;
        this.target = autoReports_activity;
    }

    public CallbackHub(RecyclerView recyclerView) {
        this.kind = 3;
        this.target = recyclerView;
    }

    public CallbackHub(File_Explorer_Activity file_Explorer_Activity) {
        this.kind = 4;
        this.target = file_Explorer_Activity;
    }

    public CallbackHub(Gallery_Activity gallery_Activity) {
        this.kind = 5;
        this.target = gallery_Activity;
    }

    public CallbackHub(RoutesReport_Activity routesReport_Activity) {
        this.kind = 6;
        this.target = routesReport_Activity;
    }

    public CallbackHub(LoginActivity loginActivity) {
        this.kind = 7;
        this.target = loginActivity;
    }

    public CallbackHub(ChatListFragment chatListFragment) {
        this.kind = 8;
        this.target = chatListFragment;
    }

    public CallbackHub(AppUpdateActivity appUpdateActivity) {
        this.kind = 9;
        this.target = appUpdateActivity;
    }

    public CallbackHub(NotificationController notificationController) {
        this.kind = 10;
        this.target = notificationController;
    }

    @Override
    public final Object execute() {
        switch (this.kind) {
            case 0:
                return ((EventStore) this.target).cleanUp();
            default:
                ((WorkInitializer) this.target).ensureContextsScheduled();
                return null;
        }
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        AutoReports_Activity autoReports_Activity = (AutoReports_Activity) this.target;
        final List list = AutoReports_Activity.reports;
        Objects.requireNonNull(autoReports_Activity);
        androidx.appcompat.app.AlertDialog host = (androidx.appcompat.app.AlertDialog) dialogInterface;
        DatePicker datePicker = (DatePicker) host.findViewById(R.id.datePickerBegin);
        DatePicker datePicker2 = (DatePicker) host.findViewById(R.id.datePickerEnd);
        Calendar instance = Calendar.getInstance();
        // Calendar.set with six fields leaves the millisecond field as it was, but the later
        // division by 1000 drops it, so the stored bound is still midnight to the second.
        instance.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), 0, 0, 0);
        long timeInMillis = instance.getTimeInMillis();
        // The same Calendar is reused; all six fields are overwritten, so nothing from the begin
        // date carries over.
        instance.set(datePicker2.getYear(), datePicker2.getMonth(), datePicker2.getDayOfMonth(), 0, 0, 0);
        long timeInMillis2 = instance.getTimeInMillis();
        ((AppCompatTextView) autoReports_Activity.findViewById(R.id.dateRange_line_text)).setText(DateFormat.format("dd-MM-yyyy", timeInMillis).toString() + "\n" + DateFormat.format("dd-MM-yyyy", timeInMillis2).toString());
        // 0 is View.VISIBLE, which shows the control for clearing the range once a range is set.
        autoReports_Activity.findViewById(R.id.dateRange_line_clear).setVisibility(0);
        AutoReportsAdapter autoReportsAdapter = autoReports_Activity.reportsAdapter;
        // Milliseconds become epoch seconds, e.g. a midnight of 86,400,000 ms gives 86,400 as the
        // lower bound.
        int i2 = (int) (timeInMillis / 1000);
        int i3 = (int) (timeInMillis2 / 1000);
        autoReportsAdapter.minDuration = i2;
        autoReportsAdapter.maxDuration = i3;
        // Filtering again with the current query makes the new bounds take effect without changing
        // the search text.
        autoReportsAdapter.filter.filter(autoReportsAdapter.query);
    }

    @Override
    public final void onComplete(Task task) {
        NotificationController notificationController = (NotificationController) this.target;
        Objects.requireNonNull(notificationController);
        if (!task.isSuccessful()) {
            task.getException();
            // On failure nothing is written, so the subscribed flag keeps its earlier value.
            Logger2.error("(FirebaseMessaging.subscribeToTopic()) Topic subscription failed " + task.getException(), null);
            return;
        }
        Context context = notificationController.context;
        if (context != null) {
            // Mode 0 is MODE_PRIVATE; apply writes the flag asynchronously. With a null context
            // the success is not recorded.
            SharedPreferences.Editor edit = context.getSharedPreferences("common_cfg", 0).edit();
            edit.putBoolean("TOPIC_NEWS_SUBSCRIBED", true);
            edit.apply();
        }
    }

    @Override
    public final void onFileSelected(Media_helper.FileListItem fileListItem, String str) {
        ChatListFragment chatListFragment = (ChatListFragment) this.target;
        int i = ChatListFragment.NO_MODE;
        Objects.requireNonNull(chatListFragment);
        long currentTimeMillis = System.currentTimeMillis();
        // The timestamp is in seconds, e.g. 1,000,500 ms becomes 1,000.
        ChatMessage createSystemMessage = Messages.createSystemMessage(null, (int) (currentTimeMillis / 1000), fileListItem.senderId, 4);
        String guessContentTypeFromName = URLConnection.guessContentTypeFromName(fileListItem.name);
        // Names whose guessed MIME type starts with "image" get 1, others and unknown types get 0;
        // "a.jpg" gives "image/jpeg", so 1, while "a.pdf" gives 0.
        createSystemMessage.attachmentType = (guessContentTypeFromName == null || !guessContentTypeFromName.startsWith("image")) ? 0 : 1;
        Attachment attachment = new Attachment();
        createSystemMessage.messageAttachment = attachment;
        attachment.setFileId(str);
        createSystemMessage.messageAttachment.setFileName(fileListItem.name);
        createSystemMessage.messageAttachment.setTransferName(fileListItem.transferName);
        String concat = createSystemMessage.messageAttachment.getFileName().concat("\n");
        String concat2 = "(".concat(chatListFragment.getString(R.string.download)).concat(")");
        SpannableString spannableString = new SpannableString(concat.concat(concat2));
        // Style 1 is bold and flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE; for "a.jpg" the prefix
        // "a.jpg\n" has length 6, so only the bracketed download label after index 6 is bold.
        spannableString.setSpan(new StyleSpan(1), concat.length(), concat.length() + concat2.length(), 33);
        createSystemMessage.SpannableBody = spannableString;
        // The sender label is built as "userName (firstName lastName)" from the current session's
        // account settings.
        Message2 message2 = new Message2(fileListItem.senderId, createSystemMessage.id, createSystemMessage.recipientId, createSystemMessage.type, createSystemMessage.attachmentType, new StringBuilder().append(Session.accountSettings.userName).append(" (").append(Session.accountSettings.firstName).append(" ").append(Session.accountSettings.lastName).append(")").toString(), createSystemMessage.body, createSystemMessage.bodyId, createSystemMessage.SpannableBody, DateFormat.format("dd-MM-yyyy HH:mm:ss", currentTimeMillis).toString(), createSystemMessage.fromMobile, createSystemMessage.status, createSystemMessage.messageAttachment, createSystemMessage.orderInformation, false);
        // The message is stored and shown only while the fragment has an adapter; otherwise the
        // selection leaves no trace.
        if (chatListFragment.adapter != null) {
            // The lock guards the shared list, which may still be null and is created on first
            // use.
            synchronized (chatListFragment.carEventHolder.messagesLock) {
                Vehicle vehicle = chatListFragment.carEventHolder;
                if (vehicle.messages == null) {
                    vehicle.messages = new ArrayList();
                }
                chatListFragment.carEventHolder.messages.add(createSystemMessage);
            }
            if (chatListFragment.adapter != null) {
                // Posting to the main looper keeps the adapter change on the UI thread, since this
                // callback may arrive on another thread.
                new Handler(Looper.getMainLooper()).post(new ItemStateUpdater(chatListFragment, message2, 1));
            }
        }
    }

    @Override
    public final void onFragmentResult(String str, Bundle bundle) {
        LoginActivity loginActivity = (LoginActivity) this.target;
        int i = LoginActivity.DEFAULT_FLAG;
        Objects.requireNonNull(loginActivity);
        // A license id of -1 means no existing account was picked, so a blank AccountSettings is
        // loaded. Any other id is looked up in the session's accounts.
        loginActivity.loadAccount(bundle.getInt("BUNDLE_LICENSE_ID") != -1 ? Session.accounts.get(bundle.getInt("BUNDLE_LICENSE_ID")) : new AccountSettings());
    }

    @Override
    public final void onSuccess(Object obj) {
        AppUpdateActivity appUpdateActivity = (AppUpdateActivity) this.target;
        AppUpdateInfo appUpdateInfo = (AppUpdateInfo) obj;
        Objects.requireNonNull(appUpdateActivity);
        try {
            Log.i("!!!", "checkForNewVersionGooglePlay:addOnSuccessListener: " + appUpdateInfo.updateAvailability());
            Log.i("!!!", "checkForNewVersionGooglePlay:isUpdateTypeAllowed: " + appUpdateInfo.isUpdateTypeAllowed(0));
            // Availability 2 is UPDATE_AVAILABLE and 3 is DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS;
            // both lead on to the flow, and any other value only logs.
            if (appUpdateInfo.updateAvailability() == 2 || appUpdateInfo.updateAvailability() == 3) {
                if (appUpdateInfo.isUpdateTypeAllowed(0)) {
                    // Update type 0 is FLEXIBLE; the result returns to the activity with request
                    // code 12.
                    appUpdateActivity.appUpdateManager.startUpdateFlowForResult(appUpdateInfo, 0, appUpdateActivity.activity, 12);
                }
            } else {
                Log.i("!!!", "checkForNewVersionGooglePlay:no update");
            }
        } catch (Exception e) {
            Logger2.error("(checkForNewVersionGooglePlay) ", e);
        }
    }
}
