/*
 * Packs eleven map-screen jobs into one Runnable. Each constructor stores a task code in mTaskType
 * and up to three arguments in the Object fields. run() then switches on that code and casts the
 * fields back to the types that constructor took. Some jobs chain through this class: loading
 * older messages (code 0) posts a code 3 task through runOnUiThread, and sending a note (code 6)
 * posts a code 2 task that appends the saved note to the list. In this class, the car's message
 * list is walked while holding car.messagesLock, and the activity's notes list while holding
 * notesLock.
 */
package valvirel;

import app.ui.Installation;
import app.ui.MessageDialog;
import app.ui.NoteDeleter;
import app.ui.Logger2;
import android.content.DialogInterface;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ui.AccountSettings;
import app.ui.ActionRunnable;
import app.ui.ChatMessage;
import app.ui.FileItem;
import app.ui.MapMarkerItem;
import app.ui.Message2;
import app.ui.ReportItemClickHandler;

import com.renrovel.mobile_terminal_4.activities.Map_Activity;
import com.renrovel.mobile_terminal_4.helpers.CarMarker_helper;
import com.renrovel.mobile_terminal_4.helpers.AppUtils;
import com.renrovel.mobile_terminal_4.helpers.ListItemManager;
import com.renrovel.mobile_terminal_4.helpers.ServerApi;
import com.renrovel.mobile_terminal_4.helpers.messages.Messages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.ui.NoteModels;
import app.ui.NoteRecord;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.Account;
import app.ui.Session;

import pl.renrovel.seris_smart_gps.R;

/** Runnable that performs one of several map screen tasks, selected by {@code mTaskType}. */
public final class MapSyncTask implements Runnable {

    /**
     * Selects the branch of run(). The constructors set it to a value from 0 to 10; 10 has no
     * explicit case and is handled by the default branch.
     */
    public final int mTaskType;
    /**
     * Owner of the job: the activity, a click listener, a NoteDeleter or a ReportItemClickHandler,
     * depending on the code. run() casts it back unchecked, so it must match the constructor that
     * set the code.
     */
    public final Object mActivity;
    /**
     * Main argument of the job, such as a car, a note, a note id, a JSON object or a message list,
     * cast back in run() according to mTaskType.
     */
    public final Object mPayload;
    /**
     * Second argument: a refresher, a dialog, a string or a file item, again cast according to
     * mTaskType.
     */
    public final Object mExtra;

    /**
     * Type 0: loads an older page of messages for the car, then posts either a type-3 task or a
     * task stopping the refresher to the UI thread. It calls runOnUiThread for its results, so it
     * runs off the UI thread.
     */
    public MapSyncTask(final Map_Activity activity, final Vehicle car, final SwipeRefreshLayout refresher) {
        mTaskType = 0;
        mActivity = activity;
        mPayload = car;
        mExtra = refresher;
    }

    @Override
    public final void run() {
        // Each case reads the three fields with the casts its constructor implies and then
        // returns; no case falls through into another.
        switch (mTaskType) {
            case 0: {
                final Map_Activity activity0 = (Map_Activity) mActivity;
                final Vehicle car = (Vehicle) mPayload;
                final SwipeRefreshLayout refresher = (SwipeRefreshLayout) mExtra;
                final List<Vehicle> cars = Map_Activity.vehicles;
                Objects.requireNonNull(activity0);
                final Messages messages = new Messages(activity0);
                // Passes car.lastMessageServerTime minus one as the bound and 200 as the page
                // size; the boolean result decides which of the two runnables below is posted.
                final boolean moreMessagesExists = messages.prependMessages(activity0.accountMap, activity0.helperCache, car, car.lastMessageServerTime - 1, 200, false);
                // If the activity window is already destroyed, nothing is posted, so neither the
                // list nor the refresher is touched afterwards.
                if (!activity0.isWindowDestroyed()) {
                    final Runnable runnable;
                    if (moreMessagesExists) {
                        final List<Message2> list = new ArrayList<Message2>();
                        // The whole message list is copied while holding car.messagesLock, so the
                        // iteration cannot clash with other holders of that lock; this copy later
                        // replaces the adapter contents.
                        synchronized (car.messagesLock) {
                            final Iterator<ChatMessage> iterator = car.messages.iterator();
                            while (iterator.hasNext()) {
                                final ChatMessage source = iterator.next();
                                String firstDriverAccountId;
                                // Each row carries the car event's first driver account id, or an
                                // empty string when the car has no event.
                                if (car.carEvent != null) {
                                    firstDriverAccountId = car.carEvent.firstDriverAccountId;
                                }
                                else {
                                    firstDriverAccountId = "";
                                }
                                // source.time is multiplied by 1000 in long arithmetic before
                                // formatting, e.g. 1700000000 becomes 1700000000000 without
                                // overflowing int.
                                list.add(new Message2(firstDriverAccountId, source.id, source.recipientId, source.type, source.attachmentType, source.sender, source.body, source.bodyId, source.SpannableBody, activity0.sharedHelper.formatDateTime(source.time * 1000L), source.fromMobile, source.status, source.messageAttachment, source.orderInformation, false));
                            }
                        }
                        // When no messages adapter exists yet, the task returns without posting
                        // anything, so the refresher is left as it is.
                        if (activity0.messagesAdapter == null) {
                            return;
                        }
                        // Posts a code 3 task with the copied rows; it swaps them into the adapter
                        // and stops the refresher.
                        runnable = new MapSyncTask(activity0, list, refresher);
                    }
                    else {
                        // No more messages: only the pull-to-refresh spinner is stopped.
                        runnable = () -> refresher.setRefreshing(false);
                    }
                    activity0.runOnUiThread(runnable);
                }
                return;
            }
            case 1: {
                final Map_Activity activity1 = (Map_Activity) mActivity;
                final MapMarkerItem item = (MapMarkerItem) mPayload;
                final DialogInterface dialog = (DialogInterface) mExtra;
                final List<Vehicle> cars2 = Map_Activity.vehicles;
                Objects.requireNonNull(activity1);
                // Deletes the location note with this marker's id; the true flag and the dialog go
                // to NoteDeleter unchanged.
                new NoteDeleter(activity1).deleteLocationNote(true, item.id, dialog);
                return;
            }
            case 2: {
                final Map_Activity activity2 = (Map_Activity) mActivity;
                final NoteModels.NoteItem note = (NoteModels.NoteItem) mPayload;
                final String noteId = (String) mExtra;
                final ListItemManager adapterHelper = activity2.listAdapterHelper;
                // If no adapter exists, one is created around an empty list; when initAdapter
                // reports failure, the note is not added and nothing else happens.
                if (adapterHelper.adapter != null || adapterHelper.initAdapter(new ArrayList<>())) {
                    // The id from mExtra is stored on the note before it is added; for notes built
                    // by code 6, this replaces the empty id they were created with.
                    note.id = noteId;
                    adapterHelper.adapter.add(note);
                    adapterHelper.adapter.notifyDataSetChanged();
                    // scroll to the end of the list
                    adapterHelper.listView.smoothScrollToPosition(9999999);
                }
                return;
            }
            case 3: {
                final Map_Activity activity3 = (Map_Activity) mActivity;
                final List items = (List) mPayload;
                final SwipeRefreshLayout refresher = (SwipeRefreshLayout) mExtra;
                // Row count before the replacement, used below to work out how many rows were
                // gained.
                final int currentCount = activity3.messagesAdapter.getCount();
                // Turns off per-change notification so clearing and refilling cause one refresh at
                // notifyDataSetChanged instead of redraws in between.
                activity3.messagesAdapter.setNotifyOnChange(false);
                activity3.messagesAdapter.clearItems();
                final List drawerList = activity3.messagesAdapter.items;
                // Rows go straight into the adapter's backing list; if that list is null, nothing
                // is added and the difference below comes out lower.
                if (drawerList != null) {
                    drawerList.addAll(items);
                }
                // Rows gained by the reload. Example: 50 rows before and 250 after give 200, so
                // the list is positioned on row 200 and then smoothly scrolled toward row 199.
                final int n3 = activity3.messagesAdapter.getCount() - currentCount;
                activity3.messagesAdapter.notifyDataSetChanged();
                activity3.drawerList.setSelection(n3);
                activity3.drawerList.smoothScrollToPosition(n3 - 1);
                refresher.setRefreshing(false);
                return;
            }
            case 4: {
                final Map_Activity.ItemLongClickListener itemLongClickListener = (Map_Activity.ItemLongClickListener) mActivity;
                final NoteModels.NoteItem note2 = (NoteModels.NoteItem) mPayload;
                final String id = (String) mExtra;
                Objects.requireNonNull(itemLongClickListener);
                // Stores the string passed in as the note's text and redraws the note list held by
                // the listener's activity.
                note2.text = id;
                itemLongClickListener.mapActivity.listAdapterHelper.adapter.notifyDataSetChanged();
                return;
            }
            case 5: {
                final Map_Activity.SendTextClickListener sendTextClickListener = (Map_Activity.SendTextClickListener) mActivity;
                final String messageText = (String) mExtra;
                final Vehicle car2 = (Vehicle) mPayload;
                Objects.requireNonNull(sendTextClickListener);
                final long currentTimeMillis = System.currentTimeMillis();
                // One clock reading serves both forms: milliseconds for the local message, and
                // seconds truncated to int for the JSON; e.g. 1700000000123 ms gives 1700000000.
                final int n4 = (int) (currentTimeMillis / 1000L);
                final String messageJson = Messages.createMessageJson(sendTextClickListener.mapActivity, n4, messageText);
                // A null result from createMessageJson ends the task with no request, dialog or
                // log.
                if (messageJson != null) {
                    String s = null;
                    // A mobile device is addressed by its event's first driver account id, and any
                    // other vehicle by the account id of its event's account. A missing event or
                    // account leaves the recipient null.
                    if (car2.classification == CarMarker_helper.Classification.mobileDevice) {
                        s = car2.carEvent != null ? car2.carEvent.firstDriverAccountId : null;
                    }
                    else {
                        final Account account = car2.carEvent != null ? car2.carEvent.account : null;
                        if (account != null) {
                            s = account.getAccountId();
                        }
                    }
                    String s2;
                    // A null recipient becomes an empty string, which gives the path
                    // chat/system/?deviceId= followed by the install id.
                    if ((s2 = s) == null) {
                        s2 = "";
                    }
                    final String concat = "chat/system/".concat(s2).concat("?deviceId=").concat(Installation.installId);
                    // The request uses a clone of the current account settings, and its result is
                    // read right away on this thread.
                    final ServerApi.ApiResult apiResult = sendTextClickListener.mapActivity.clickHelper.getDataByApiCommand(sendTextClickListener.mapActivity, (AccountSettings) Session.accountSettings.clone(), concat, messageJson, concat.concat("_POST"));
                    // While a re-login is in progress, the result is dropped without any dialog or
                    // log.
                    if (sendTextClickListener.mapActivity.clickHelper.reloginInProgress) {
                        return;
                    }
                    // Success is judged by status 200 alone; a missing or empty RECEIVED_DATA body
                    // then ends the task silently.
                    if (apiResult.code == 200) {
                        final String s3 = (String) apiResult.data.get("RECEIVED_DATA");
                        if (s3 == null || s3.isEmpty()) {
                            return;
                        }
                        try {
                            // The body is parsed as a JSON object and its id is read through
                            // getStringOrEmpty; an empty result is handled as a failure.
                            final String string = sendTextClickListener.mapActivity.sharedHelper.getStringOrEmpty(new JSONObject(s3), "id");
                            if (string.isEmpty()) {
                                Logger2.error("(SendMessageToCar_OnClick:msgId.isEmpty())", null);
                                final MessageDialog dialogHelper = new MessageDialog();
                                final Map_Activity mapActivity = sendTextClickListener.mapActivity;
                                dialogHelper.showSimpleDialogIfActive(mapActivity, mapActivity.getString(R.string.messageSending), sendTextClickListener.mapActivity.getString(R.string.messageComposingError), sendTextClickListener.mapActivity.getString(R.string.close));
                            }
                            else {
                                // The message is added locally only after the server returned its
                                // id, using the recipient, the text and both time forms gathered
                                // above.
                                sendTextClickListener.mapActivity.addAttachmentMessage(car2, string, s2, null, null, messageText, currentTimeMillis, n4);
                            }
                        }
                        catch (JSONException ex) {
                            // A body that is not valid JSON gets the same composing-error dialog
                            // as a missing id.
                            Logger2.error("(SendMessageToCar_OnClick:JSONObject parse) ", ex);
                            new MessageDialog().showSimpleDialogIfActive(sendTextClickListener.mapActivity, sendTextClickListener.mapActivity.getString(R.string.messageSending), sendTextClickListener.mapActivity.getString(R.string.messageComposingError), sendTextClickListener.mapActivity.getString(R.string.close));
                        }
                    }
                    else {
                        // Any non-200 status is logged with its code and error text, and the error
                        // text is appended to the dialog shown to the user.
                        Logger2.error("(SendMessageToCar_OnClick:getDataByApiCommand_repeat_GET) ".concat(String.valueOf(apiResult.code) + " : " + apiResult.errorMessage), null);
                        new MessageDialog().showSimpleDialogIfActive(sendTextClickListener.mapActivity, sendTextClickListener.mapActivity.getString(R.string.messageSending), sendTextClickListener.mapActivity.getString(R.string.messageSendingError).concat("\n\n").concat(apiResult.errorMessage), sendTextClickListener.mapActivity.getString(R.string.close));
                    }
                }
                return;
            }
            case 6: {
                final Map_Activity.SendNoteClickListener sendNoteClickListener = (Map_Activity.SendNoteClickListener) mActivity;
                final Vehicle car3 = (Vehicle) mPayload;
                final String string2 = (String) mExtra;
                Objects.requireNonNull(sendNoteClickListener);
                final long currentTimeMillis2 = System.currentTimeMillis();
                final int n5 = (int) (currentTimeMillis2 / 1000L);
                // The title is always the localized titleNote string; only the content comes from
                // mExtra.
                final String string3 = sendNoteClickListener.mapActivity.getString(R.string.titleNote);
                // Cloned here to supply ownerId for the local note; the request below takes its
                // own clone of Session.accountSettings.
                final AccountSettings accountSettings = (AccountSettings) Session.accountSettings.clone();
                final JSONObject jsonObject = new JSONObject();
                // A JSONException while filling the body shows the composing-error dialog and
                // stops before any request is made.
                try {
                    jsonObject.put("vehicleId", car3.id);
                    jsonObject.put("title", string3);
                    jsonObject.put("content", string2);
                }
                catch (JSONException ex2) {
                    Logger2.error("(SendNote_OnClick:JSONObject parse) ", ex2);
                    new MessageDialog().showSimpleDialogIfActive(sendNoteClickListener.mapActivity, sendNoteClickListener.mapActivity.getString(R.string.noteSending), sendNoteClickListener.mapActivity.getString(R.string.noteComposingError), sendNoteClickListener.mapActivity.getString(R.string.close));
                    return;
                }
                final ListItemManager adapterHelper2 = sendNoteClickListener.mapActivity.listAdapterHelper;
                final String string4 = jsonObject.toString();
                Objects.requireNonNull(adapterHelper2);
                // Builds mobile/notes/vehicles?deviceId= plus the install id; the same path
                // wrapped in addCarNote(...) is the request's last argument.
                final String concat2 = "mobile/notes/vehicles".concat("?").concat("deviceId").concat("=").concat(app.ui.Installation.installId);
                // The request goes through the list manager's lock object and context, while the
                // re-login flag checked next belongs to the activity's clickHelper.
                final ServerApi.ApiResult apiResult2 = adapterHelper2.lock.getDataByApiCommand(adapterHelper2.context, (AccountSettings) Session.accountSettings.clone(), concat2, string4, "addCarNote(".concat(concat2).concat(")"));
                if (sendNoteClickListener.mapActivity.clickHelper.reloginInProgress) {
                    return;
                }
                // The local note is built before the outcome is known, with an empty id, the time
                // in seconds and the formatted millisecond time; both outcome paths below use it.
                final NoteModels.NoteItem noteItem = new NoteModels.NoteItem("", n5, sendNoteClickListener.mapActivity.sharedHelper.formatDateTime(currentTimeMillis2), accountSettings.ownerId, string3, string2);
                // On 200 with a data map, RECEIVED_DATA is taken as the new note id; a 200 without
                // a data map does nothing further.
                if (apiResult2.code == 200) {
                    final Map<String, Object> data = apiResult2.data;
                    if (data != null) {
                        final String s4 = (String) data.get("RECEIVED_DATA");
                        if (s4 == null || s4.isEmpty()) {
                            Logger2.error("(SendNote_OnClick:noteId == null || noteId.isEmpty())", null);
                            new MessageDialog().showSimpleDialogIfActive(sendNoteClickListener.mapActivity, sendNoteClickListener.mapActivity.getString(R.string.noteSending), sendNoteClickListener.mapActivity.getString(R.string.noteComposingError), sendNoteClickListener.mapActivity.getString(R.string.close));
                            return;
                        }
                        // Hands the note and its id to a code 2 task on the UI thread, which
                        // stores the id and appends the note to the list.
                        sendNoteClickListener.mapActivity.runOnUiThread(new MapSyncTask(sendNoteClickListener.mapActivity, noteItem, s4));
                        return;
                    }
                }
                else {
                    // On failure, the local note still goes to ActionRunnable on the UI thread,
                    // then the error is logged and shown together with the server message.
                    sendNoteClickListener.mapActivity.runOnUiThread(new ActionRunnable(sendNoteClickListener, noteItem));
                    Logger2.error("(SendNote_OnClick:addCarNote) ".concat(String.valueOf(apiResult2.code) + " : " + apiResult2.errorMessage), null);
                    new MessageDialog().showSimpleDialogIfActive(sendNoteClickListener.mapActivity, sendNoteClickListener.mapActivity.getString(R.string.noteSending), sendNoteClickListener.mapActivity.getString(R.string.noteSendingError).concat("\n\n").concat(apiResult2.errorMessage), sendNoteClickListener.mapActivity.getString(R.string.close));
                }
                return;
            }
            case 7: {
                final NoteDeleter mapStateHelper = (NoteDeleter) mActivity;
                final String s5 = (String) mPayload;
                final DialogInterface dialogInterface = (DialogInterface)mExtra;
                // The notes list is searched and changed only while holding notesLock.
                synchronized (mapStateHelper.mapActivity.notesLock) {
                    if (mapStateHelper.mapActivity.notes != null) {
                        if (!mapStateHelper.mapActivity.notes.isEmpty()) {
                            // Only the first note with a matching id is removed. The loop breaks
                            // right after remove, because continuing a for-each over a list just
                            // changed can throw ConcurrentModificationException.
                            for (final MapMarkerItem o2 : mapStateHelper.mapActivity.notes) {
                                if (o2.id.equals(s5)) {
                                    // A marker is taken off the map before its entry leaves the
                                    // list; an entry without a marker is just dropped from the
                                    // list.
                                    if (o2.marker != null) {
                                        o2.marker.remove();
                                    }
                                    mapStateHelper.mapActivity.notes.remove(o2);
                                    // The dialog is dismissed only when a match was found; with no
                                    // match it stays open.
                                    if (dialogInterface != null) {
                                        dialogInterface.dismiss();
                                        break;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
                return;
            }
            case 8: {
                final NoteDeleter mapStateHelper = (NoteDeleter) this.mActivity;
                final JSONObject object = (JSONObject) mPayload;
                final String noteId = (String)mExtra;
                synchronized (mapStateHelper.mapActivity.notesLock) {
                    // Nothing happens unless the list and the JSON are present and the id is
                    // non-empty.
                    if (mapStateHelper.mapActivity.notes != null && object != null && noteId != null && !noteId.isEmpty()) {
                        MapMarkerItem foundMarker = null;
                        for (MapMarkerItem mapMarkerItem : mapStateHelper.mapActivity.notes) {
                            // Only entries that have a map marker qualify, so a matching id
                            // without a marker counts as not found.
                            if (mapMarkerItem.marker != null && noteId.equals(mapMarkerItem.id)) {
                                foundMarker = mapMarkerItem;
                                break;
                            }
                        }
                        if (foundMarker == null) {
                            return;
                        }
                        try {
                            // The JSON is parsed into a throwaway MapMarkerItem, and only its
                            // title and content are copied to the found entry.
                            final NoteRecord noteRecord = ListItemManager.parseMarkerMessage(AppUtils.InstanceHolder.instance, new MapMarkerItem(), object);
                            foundMarker.title = noteRecord.title;
                            foundMarker.content = noteRecord.content;
                        }
                        catch (JSONException ex3) {
                            // On a parse failure, the error is logged and the entry keeps its old
                            // title and content.
                            Logger2.error("(updateMapNote:JSONObject parse) ", ex3);
                        }
                    }
                }
                return;
            }
            case 9: {
                final NoteDeleter mapStateHelper2 = (NoteDeleter) this.mActivity;
                final NoteModels.NoteItem note3 = (NoteModels.NoteItem) mPayload;
                final String id2 = (String) mExtra;
                Objects.requireNonNull(mapStateHelper2);
                // Same effect as code 4 but reached through a NoteDeleter: the string becomes the
                // note's text and the list adapter is notified.
                note3.text = id2;
                mapStateHelper2.mapActivity.listAdapterHelper.adapter.notifyDataSetChanged();
                return;
            }
            default: {
                // Code 10 from the ReportItemClickHandler constructor lands here, and so would any
                // code without its own case.
                ReportItemClickHandler.openOrDownloadFile((ReportItemClickHandler) mActivity, (String) mPayload, (FileItem) this.mExtra);
                break;
            }
        }
    }

    /**
     * Code 4: the string becomes the note's text and the activity's note list is redrawn.
     */
    public MapSyncTask(final Map_Activity.ItemLongClickListener activity, final NoteModels.NoteItem note, final String noteId) {
        mTaskType = 4;
        mActivity = activity;
        mPayload = note;
        mExtra = noteId;
    }

    /**
     * Code 10, handled by the default branch: passes the key and file item to openOrDownloadFile.
     */
    public MapSyncTask(final ReportItemClickHandler activity, final String reportTypeKey, final FileItem workerCallback) {
        mTaskType = 10;
        mActivity = activity;
        mPayload = reportTypeKey;
        mExtra = workerCallback;
    }

    /**
     * Code 7: removes the note with this id and its marker, and dismisses the dialog if one is
     * given and a match is found.
     */
    public MapSyncTask(final NoteDeleter helper2, final String noteId, final DialogInterface dialogInterface) {
        mTaskType = 7;
        mActivity = helper2;
        mPayload = noteId;
        mExtra = dialogInterface;
    }

    /**
     * Code 8: copies the title and content parsed from the JSON onto the marker entry with this
     * id.
     */
    public MapSyncTask(final NoteDeleter helper2, final JSONObject resultJsonObject, final String updatedNoteId) {
        mTaskType = 8;
        mActivity = helper2;
        mPayload = resultJsonObject;
        mExtra = updatedNoteId;
    }

    /**
     * Code 6: sends the string as a new note for the car and, on success, appends it to the list
     * through a code 2 task.
     */
    public MapSyncTask(final Map_Activity.SendNoteClickListener sendNoteClickListener, final Vehicle car, final String messageText) {
        mTaskType = 6;
        mActivity = sendNoteClickListener;
        mPayload = car;
        mExtra = messageText;
    }

    /**
     * Code 5: the string, stored in mExtra, is the chat message text sent to the car given last.
     */
    public MapSyncTask(final Map_Activity.SendTextClickListener sendTextClickListener, final String noteIdentifier, final Vehicle carState) {
        mTaskType = 5;
        mActivity = sendTextClickListener;
        mExtra = noteIdentifier;
        mPayload = carState;
    }

    /**
     * Code 1: deletes the location note of this marker through a NoteDeleter.
     */
    public MapSyncTask(final Map_Activity activity, final MapMarkerItem mapMarkerItem, final DialogInterface dialogInterface) {
        mTaskType = 1;
        mActivity = activity;
        mPayload = mapMarkerItem;
        mExtra = dialogInterface;
    }

    /**
     * Code 2: the string is stored as the note's id before the note is appended to the list.
     */
    public MapSyncTask(final Map_Activity activity, final NoteModels.NoteItem note, final String text) {
        mTaskType = 2;
        mActivity = activity;
        mPayload = note;
        mExtra = text;
    }

    /**
     * Code 3: replaces the message adapter's rows with the list and stops the refresher; code 0
     * posts it.
     */
    public MapSyncTask(final Map_Activity activity, final List messageList, final SwipeRefreshLayout refresher) {
        mTaskType = 3;
        mActivity = activity;
        mPayload = messageList;
        mExtra = refresher;
    }

    /**
     * Code 9: the string becomes the note's text and the list adapter is notified.
     */
    public MapSyncTask(final NoteDeleter helper2, final NoteModels.NoteItem note, final String text) {
        mTaskType = 9;
        mActivity = helper2;
        mPayload = note;
        mExtra = text;
    }

}
