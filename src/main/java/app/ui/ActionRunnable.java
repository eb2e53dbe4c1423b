/*
 * Bundles sixteen small UI and server actions into one Runnable, so each can be posted to a
 * Handler, a View or an executor without a class of its own. Each constructor stores a fixed kind
 * code with a target object and one argument. run() switches on kind, casts target and argument
 * back to the types that constructor took, and performs that action. The kinds cover finishing a
 * scheduled job, scrolling views, opening the orders preview, updating drawer, login and chat
 * screens, sending and marking chat messages, and downloading and opening attachments. Kind 8
 * makes a blocking server call and then posts a kind 9 instance to the main looper, which does the
 * adapter update.
 */
package app.ui;

import android.app.job.JobParameters;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.renrovel.mobile_terminal_4.activities.About_Activity;
import com.renrovel.mobile_terminal_4.activities.Map_Activity;
import com.renrovel.mobile_terminal_4.activities.OrdersPreview_Activity;
import com.renrovel.mobile_terminal_4.helpers.ServerApi;
import com.renrovel.mobile_terminal_4.helpers.messages.Messages;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pl.renrovel.seris_smart_gps.R;
import valvirel.LoginActivity;

import valvirel.ChatListFragment;
import valvirel.LoginActivity;
import valvirel.Vehicle;

public final class ActionRunnable implements Runnable {

    /**
     * Dispatches on the kind set by the constructor. No case label exists for 16, so that kind is
     * handled by the default branch. The constructors only set 1 to 16, so default is reached by
     * kind 16 alone.
     */
    @Override
    public final void run() {
        switch (kind) {
            case 1: {
                // JobInfoSchedulerService
                JobInfoSchedulerService service = (JobInfoSchedulerService) target;
                JobParameters helper = (JobParameters) argument;
                // Passing false for wantsReschedule tells the job scheduler that the job is
                // complete and must not be queued again.
                service.jobFinished(helper, false);
                break;
            }
            case 2: {
                // About_Activity
                About_Activity about = (About_Activity) target;
                Button pressed = (Button) argument;
                ScrollView about_scrollView = about.findViewById(R.id.about_scrollView);
                // getY is the button's offset inside its parent, so the scroll lines up with the
                // button only when that parent starts at the top of the scroll content.
                final int positionY = (int) pressed.getY();
                // Leaves 20 pixels above the button. For example, a button at y = 500 scrolls the
                // view to 480.
                about_scrollView.smoothScrollTo(0, positionY - 20);
                break;
            }
            case 3: {
                // Map_Activity
                Map_Activity mapActivity = (Map_Activity) target;
                  Map<String, Vehicle> helper = (Map<String, Vehicle>) argument;
                // The map data reaches the preview activity through its static fields, not through
                // Intent extras, and both fields are set before startActivity.
                OrdersPreview_Activity.translationsMap = mapActivity.accountMap;
                OrdersPreview_Activity.carsMapById = helper;
                Intent intent = new Intent(mapActivity, OrdersPreview_Activity.class);
                mapActivity.startActivity(intent);
                // Called straight after startActivity, this replaces the default transition with
                // the zoom animators.
                mapActivity.overridePendingTransition(R.animator.zoom_in, R.animator.zoom_out);
                break;
            }
              case 4: {
                  // Map_Activity
                  Map_Activity activity = (Map_Activity) target;
                  AccountSettings helper = (AccountSettings) argument;
                  List<Vehicle> cars = Map_Activity.carList;
                  // The drawer is updated from the settings passed in, but the permission check
                  // below reads the global Session.accountSettings.
                  activity.updateDrawerUser(helper);
                  // перевіряємо чи можна змінювати статус GEO
                  if (!Session.accountSettings.sentGeo) {
                      AppCompatTextView infoView = activity.findViewById(R.id.lbBroadcastTo);
                      infoView.setText(activity.getString(R.string.noPermissionsToeTOLLSENT));
                      activity.geoSwitch.setChecked(false);
                      // When sentGeo is true the switch is left as it was, so this branch only
                      // ever turns it off and never turns it back on.
                      activity.geoSwitch.setEnabled(false);
                  }
                  break;
              }
              case 5: {
                // MarkerRemover
                Map_Activity.SendNoteClickListener remover = (Map_Activity.SendNoteClickListener) target;
                NoteModels.NoteItem helper = (NoteModels.NoteItem) argument;
                remover.mapActivity.listAdapterHelper.adapter.remove(helper);
                remover.mapActivity.listAdapterHelper.adapter.notifyDataSetChanged();
                break;
            }
            case 6: {
                // LoginActivity
                LoginActivity loginFragment = (LoginActivity) target;
                LicenseEntry licenseEntry = (LicenseEntry) argument;
                  // Returns before touching rootView when the login view has not been built yet,
                  // so nothing is shown for this entry.
                  if (!loginFragment.viewCreated)
                      return;
                  Context context = loginFragment.getContext();
                  MessageFormatter formatter = new MessageFormatter(context, 2);
                  final SpannableStringBuilder ssb = formatter.format(licenseEntry);
                  // An empty formatted result leaves the maintenance text with its current content
                  // and visibility.
                  if (ssb.length() > 0) {
                      final TextView maintenanceText = (TextView) loginFragment.rootView.findViewById(R.id.maintenanceText);
                      maintenanceText.setText(ssb);
                      maintenanceText.setVisibility(View.VISIBLE);
                  }
                  break;
            }
            case 7: {
                // ChatListFragment
                ChatListFragment fragment = (ChatListFragment) target;
                String uuid = (String) argument;
                ArrayAdapter<Message2> adapter = fragment.adapter;
                // A null or empty adapter means there is nothing to mark.
                if (adapter == null || adapter.isEmpty()) return;
                // Stops at the first unread message whose id equals uuid and refreshes the list
                // once. A matching message that is already read is skipped, and the scan goes on.
                // uuid must not be null, because equals is called on it.
                for (Message2 message : fragment.adapter.items) {
                    if (message == null) continue;
                    if (uuid.equals(message.getMessageId())) {
                        if (message.getStatus() != Messages.Status.readed) {
                            message.setStatus(Messages.Status.readed);
                            fragment.adapter.notifyDataSetChanged();
                            return;
                        }
                    }
                }
                break;
            }
            case 8: {
                // ChatListFragment.SendClickListener
                ChatListFragment.SendClickListener listener = (ChatListFragment.SendClickListener) target;
                String messageBody = (String) argument;
                // - отправка сообщения на сервер
                long dateTimeMillis = System.currentTimeMillis();
                // Converts to whole seconds. For example, 1700000000123 ms gives 1700000000.
                int dateTimeUnix = (int) (dateTimeMillis / 1000);
                String json = Messages.createMessageJson(listener.outer.getContext(), dateTimeUnix, messageBody);
                // If no message JSON can be built, the send stops without a dialog.
                if (json == null) break;
                // Checked here before the request, and again after the reply, because the screen
                // may close during the blocking server call.
                if (listener.outer.sendExecutor.isShutdown()) break; // завершение отображения
                  String accountId = listener.outer.carEventHolder.carEvent.firstDriverAccountId;
                  // For account "42" and install id "abc" this builds
                  // "chat/system/42?deviceId=abc". The request key passed below becomes
                  // "chat/system/42?deviceId=abc_POST".
                  String apiCommand = "chat/system/".concat(accountId).concat("?").concat("deviceId").concat("=").concat(Installation.installId);
                  // A clone of the current settings is passed so the request works on a snapshot
                  // that later changes to Session.accountSettings do not alter.
                  ServerApi.ApiResult dataResult = listener.outer.sessionHolder.getDataByApiCommand(listener.outer.getContext(), (AccountSettings) Session.accountSettings.clone(), apiCommand, json, apiCommand + "_POST");
                  boolean isRelogin = listener.outer.sessionHolder.reloginInProgress;
                  // While a relogin is running, the result is dropped without logging or a dialog,
                  // whatever its code.
                  if (isRelogin) return;
                  // Any status other than 200 counts as a failure. The server's error text is
                  // appended to the dialog message.
                  if (dataResult.code != 200) {
                      Logger2.error("(SendMessageToAccount_OnClick:getDataByApiCommand_repeat_GET) " + dataResult.code + " : " + dataResult.errorMessage, null);
                      new MessageDialog().showSimpleDialog(listener.outer.getContext(), listener.outer.getString(R.string.messageSending), listener.outer.getString(R.string.messageSendingError).concat("\n\n").concat(dataResult.errorMessage), listener.outer.getString(R.string.close));
                      break;
                  }
                  // The response body comes back under the RECEIVED_DATA key. A missing or empty
                  // body ends the send silently.
                  String answer = (String) dataResult.data.get("RECEIVED_DATA");
                  if (answer == null || answer.isEmpty()) break;
                  // Преобразование ответного JSON
                  try {
                      JSONObject jsonAnswer = new JSONObject(answer);
                      String msgId = listener.outer.progressHelper.getStringOrEmpty(jsonAnswer, "id");
                      // A reply without an id is treated as a failed send. The message is neither
                      // stored nor shown.
                      if (msgId.isEmpty()) {
                          Logger2.error("(SendMessageToAccount_OnClick:msgId.isEmpty())", null);
                          new MessageDialog().showSimpleDialog(listener.outer.getContext(), listener.outer.getString(R.string.messageSending), listener.outer.getString(R.string.messageComposingError), listener.outer.getString(R.string.close));
                          break;
                      }
                      ChatMessage serverMessage = Messages.createSystemMessage(messageBody, dateTimeUnix, msgId, 0);
                      // Перенос полученного сообщения в окончательную коллекцию хранения
                      String userNamePrefix = Session.accountSettings.userName + " (" + Session.accountSettings.firstName + " " + Session.accountSettings.lastName + ")";
                      // This display copy takes its sender label and timestamp from the device:
                      // the local send time is formatted as dd-MM-yyyy HH:mm:ss. The serverMessage
                      // object itself is what gets stored below.
                      Message2 message = new Message2(
                              listener.outer.carEventHolder.carEvent.firstDriverAccountId,
                              serverMessage.id,
                              serverMessage.recipientId,
                              serverMessage.type,
                              serverMessage.attachmentType,
                              userNamePrefix,
                              serverMessage.body,
                              serverMessage.bodyId,
                              serverMessage.SpannableBody,
                              DateFormat.format("dd-MM-yyyy HH:mm:ss", dateTimeMillis).toString(),
                              serverMessage.fromMobile,
                              serverMessage.status,
                              serverMessage.messageAttachment,
                              serverMessage.orderInformation,
                              false);

                      if (listener.outer.sendExecutor.isShutdown())
                          break; // завершение отображения
                      // The shared message list is created on first use and appended under
                      // messagesLock, so other threads holding the same lock never see it
                      // half-built.
                      synchronized (listener.outer.carEventHolder.messagesLock) {
                          if (listener.outer.carEventHolder.messages == null)
                              listener.outer.carEventHolder.messages = new ArrayList<>();
                          listener.outer.carEventHolder.messages.add(serverMessage); //добавляем собщеньку в карстрой
                      }

                      // With no adapter the message is only stored. Otherwise the list update is
                      // handed to the main looper as kind 9, because views may only be changed on
                      // the main thread.
                      if (listener.outer.adapter != null) {
                          // добавляем собщеньку в ListView
                          Looper looper = Looper.getMainLooper();
                          final Handler handler = new Handler(looper);
                          handler.post(new ActionRunnable(listener, message));
                      }

                  } catch (JSONException e) {
                      Logger2.error("(SendMessageToAccount_OnClick:JSONObject parse) ", e);
                      new MessageDialog().showSimpleDialog(listener.outer.getContext(), listener.outer.getString(R.string.messageSending), listener.outer.getString(R.string.messageComposingError), listener.outer.getString(R.string.close));
                      break;
                  }
                  break;
            }
            case 9: {
                // ChatListFragment.SendClickListener
                ChatListFragment.SendClickListener listener = (ChatListFragment.SendClickListener) target;
                Message2 message = (Message2) argument;
                ChatListFragment fragment = listener.outer;
                ArrayList<Message2> tmpList = new ArrayList<>();
                // initAdapter is given a fresh empty list before items is read. The message is
                // appended to whatever list the adapter then holds, and nothing is added when that
                // list is null.
                fragment.initAdapter(tmpList);
                List<Message2> list = listener.outer.adapter.items;
                if (list != null)
                    list.add(message);
                // список собщеньок
                  ArrayAdapter<Message2> adapter = listener.outer.adapter;
                  adapter.notifyDataSetChanged();
                  ListView listView = listener.outer.messagesList;
                  // ActionRunner is queued on the ListView rather than called directly, so it runs
                  // on a later main-thread turn after this change notification.
                  listView.post(new ActionRunner(listener.outer));
                break;
            }
              case 10: {
                  // CarsLoader
                  CarsLoader loader = (CarsLoader) target;
                  MessageDialog helper = (MessageDialog) argument;
                  RecyclerView recyclerView = helper.dialog.findViewById(R.id.customRecycleView);
                  // Without the custom RecyclerView in the dialog, no divider is added.
                  if (recyclerView != null) {
                      Drawable divider = loader.carsRepository.getContext().getDrawable(R.drawable.recycle_view_divider);
                      // 0.0F divided by any nonzero divisor is 0. A zero divisor gives NaN, which
                      // the int cast also turns into 0, so both margins come out as 0 px.
                      final int dividerLeftMarginPx = (int) (0.0F / Session.sessionDivisor);
                      final int dividerRightMarginPx = (int) (0.0F / Session.sessionDivisor);
                      MarginDividerDecoration decoration = new MarginDividerDecoration(divider, dividerLeftMarginPx, dividerRightMarginPx);
                      recyclerView.addItemDecoration(decoration);
                  }
                  break;
              }
            case 11: {
                // Map_Activity
                Map_Activity map = (Map_Activity) target;
                Message2 message = (Message2) argument;
                ArrayList<Message2> tmpList = new ArrayList<>();
                // Follows the same steps as kind 9, but for the map's drawer message list.
                map.setupMessagesAdapter(tmpList);
                List<Message2> list = map.messagesAdapter.items;
                if (list != null)
                    list.add(message);
                // список собщеньок
                map.messagesAdapter.notifyDataSetChanged();
                ListView listView = map.drawerList;
                listView.post(new MapUpdateTask(map, 14));
                break;
            }
              case 12: {
                  // NoteDeleter
                  NoteDeleter remover = (NoteDeleter) target;
                  NoteModels.NoteItem path = (NoteModels.NoteItem) argument;
                  // Unlike kind 5, the removal and refresh happen while holding the map's
                  // cacheLock.
                  synchronized (remover.mapActivity.cacheLock) {
                      remover.mapActivity.listAdapterHelper.adapter.remove(path);
                      remover.mapActivity.listAdapterHelper.adapter.notifyDataSetChanged();
                  }
                  break;
              }
            case 13: {
                // mark a chat message as read
                String messageId = (String) target;
                Context context = (Context) argument;
                // For message id "m7" this is "chat/read/m7/true". The body is empty and the
                // request key is "chat/read/m7/true_PUT".
                String apiCommand = "chat/read/".concat(messageId) + "/" + "true";
                ServerApi mgr = ServerApi.ServerApiHolder.INSTANCE;
                // The result of putData is not checked, so a failed read mark passes without
                // notice.
                mgr.putData(context, (AccountSettings) Session.accountSettings.clone(), apiCommand, "", apiCommand + "_PUT");
                break;
            }
            case 14: {
                // ListItemClickListener
                ListItemClickListener listener = (ListItemClickListener) target;
                Attachment fileDetails = (Attachment) argument;
                // The settings are cloned, as for the chat send, so the download works on a fixed
                // copy of the account data.
                ServerApi.ApiResult result = listener.dataHelper.downloadFileWithRetry(listener.context, (AccountSettings) Session.accountSettings.clone(), fileDetails, false);
                // A result with data is used unless its code is -5 while no relogin is running.
                // Every other outcome shows the download error dialog.
                if (result.data != null && (listener.dataHelper.reloginInProgress || result.code != -5)) {
                    // The result map must hold a fileNameWithPath string, because new File throws
                    // NullPointerException on a null path.
                    String fileNameWithPath = (String) result.data.get("fileNameWithPath");
                    File file = new File(fileNameWithPath);
                    if (file.canRead()) {
                        FileOpener opener = new FileOpener();
                        if (opener.openFile(listener.context, file)) break;
                    }
                    // Also reached when the downloaded file cannot be read, so an unreadable file
                    // shows the no-associated-app message.
                    new MessageDialog().showSimpleDialog(listener.context, listener.context.getString(R.string.attachmentOpening), listener.context.getString(R.string.attachmentNoAssociatedApp), listener.context.getString(R.string.close));
                    break;
                }
                new MessageDialog().showSimpleDialog(listener.context, listener.context.getString(R.string.downloadingData), listener.context.getString(R.string.downloadingErrorTryAgain), listener.context.getString(R.string.close));
                break;
            }
              case 15: {
                  // OrderDetailsBuilder
                  OrderDetailsBuilder detailsBuilder = (OrderDetailsBuilder) target;
                  Attachment orderExtendedTime = (Attachment) argument;
                  ServerApi mgr = ServerApi.ServerApiHolder.INSTANCE;
                  // Uses the shared ServerApi instance rather than a helper held by the target.
                  // The relogin flag below is read from that same instance.
                  ServerApi.ApiResult result = mgr.downloadFileWithRetry(detailsBuilder.context, (AccountSettings) Session.accountSettings.clone(), orderExtendedTime, false);

                  if (result.data != null && (mgr.reloginInProgress || result.code != -5)) {
                      if (result.data == null) break;
                      Object object = result.data.get("fileNameWithPath");
                      // A result without a file path ends the action with no dialog.
                      if (object == null) break;
                      String fileNameWithPath = (String) object;
                      File file = new File(fileNameWithPath);
                      if (file.canRead()) {
                          FileOpener opener = new FileOpener();
                          if (opener.openFile(detailsBuilder.context, file)) break;
                      }
                      new MessageDialog().showSimpleDialog(detailsBuilder.context, detailsBuilder.context.getString(R.string.attachmentOpening), detailsBuilder.context.getString(R.string.attachmentNoAssociatedApp), detailsBuilder.context.getString(R.string.close));
                      break;
                  }
                  new MessageDialog().showSimpleDialog(detailsBuilder.context, detailsBuilder.context.getString(R.string.downloadingData), detailsBuilder.context.getString(R.string.downloadingErrorTryAgain), detailsBuilder.context.getString(R.string.close));
                  break;
              }
              default:    {
                  // OrderDetailsBuilder.StageToggleListener
                  OrderDetailsBuilder.StageToggleListener task = (OrderDetailsBuilder.StageToggleListener) target;
                  ViewGroup root = (ViewGroup) argument;
                  // Uses the same 20-pixel offset as kind 2, taken from the layout's position
                  // inside its parent.
                  task.scrollView.smoothScrollTo(0, (int) root.getY() - 20);
              }
        }
    }

    /**
     * Typed as Object because one field serves every kind. kind alone decides which cast run()
     * applies.
     */
    public final Object target;
    public final int kind;
    public final Object argument;

    /**
     * Each constructor ties one kind to one pair of parameter types, and run() casts back to
     * exactly those types. A constructor and its case must therefore change together.
     */
    public ActionRunnable(JobInfoSchedulerService target, JobParameters argument) {
        this.kind = 1;
        this.target = target;
        this.argument = argument;
    }

    public ActionRunnable(About_Activity target, Button argument) {
        this.kind = 2;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Three constructors take Map_Activity. The compiler picks among them by the argument's static
     * type, so a call with a bare null argument is rejected as ambiguous.
     */
    public ActionRunnable(Map_Activity target, Map argument) {
        this.kind = 3;
        this.target = target;
        this.argument = argument;
    }

      public ActionRunnable(Map_Activity target, AccountSettings settings) {
          this.kind = 4;
          this.target = target;
          this.argument = settings;
      }

    public ActionRunnable(Map_Activity.SendNoteClickListener markerRemover, NoteModels.NoteItem item) {
        this.kind = 5;
        this.target = markerRemover;
        this.argument = item;
    }

    public ActionRunnable(LoginActivity loginTab, LicenseEntry licenseEntry) {
        this.kind = 6;
        this.target = loginTab;
        this.argument = licenseEntry;
    }

    public ActionRunnable(ChatListFragment messagesTab, String requestUUID) {
        this.kind = 7;
        this.target = messagesTab;
        this.argument = requestUUID;
    }

    /**
     * Kinds 8 and 9 share the listener type and differ only by argument type: a String starts a
     * send, and a Message2 updates the list.
     */
    public ActionRunnable(ChatListFragment.SendClickListener SendMessageToAccount_OnClick, String messageBody) {
        this.kind = 8;
        this.target = SendMessageToAccount_OnClick;
        this.argument = messageBody;
    }

    public ActionRunnable(ChatListFragment.SendClickListener SendMessageToAccount_OnClick, Message2 message) {
        this.kind = 9;
        this.target = SendMessageToAccount_OnClick;
        this.argument = message;
    }

    public ActionRunnable(CarsLoader carsLoader, MessageDialog helper) {
        this.kind = 10;
        this.target = carsLoader;
        this.argument = helper;
    }

      public ActionRunnable(Map_Activity map, Message2 message) {
          this.kind = 11;
          this.target = map;
          this.argument = message;
      }

    public ActionRunnable(NoteDeleter cacheRemover, NoteModels.NoteItem item) {
        this.kind = 12;
        this.target = cacheRemover;
        this.argument = item;
    }

      /**
       * Here the order is reversed: target holds the message id, and argument holds the Context
       * used for the request.
       */
      public ActionRunnable(String messageId, Context context) {
          this.kind = 13;
          this.target = messageId;
          this.argument = context;
      }

      public ActionRunnable(ListItemClickListener listItemClickListener, Attachment fileDetails) {
          this.kind = 14;
          this.target = listItemClickListener;
          this.argument = fileDetails;
      }

      public ActionRunnable(OrderDetailsBuilder detailsBuilder, Attachment fileDetails) {
          this.kind = 15;
          this.target = detailsBuilder;
          this.argument = fileDetails;
      }

      /**
       * No case label handles kind 16, so run() reaches it through the default branch.
       */
      public ActionRunnable(OrderDetailsBuilder.StageToggleListener task, ViewGroup layout) {
          this.kind = 16;
          this.target = task;
          this.argument = layout;
      }
}
