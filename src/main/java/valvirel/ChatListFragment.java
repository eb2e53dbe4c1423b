/*
 * Shows the chat for one account inside the host activity. onViewCreated reads an account id from
 * the arguments and looks it up in Map_Activity.accounts, then rebuilds the toolbar title, wires
 * the send and attach buttons and starts a MessagesLoader thread. The static onMessagesLoaded
 * takes a loaded list and either builds the adapter or replaces its items. Files picked through
 * the attach button come back in onActivityResult and are uploaded on a new thread if the network
 * check passes, while typed text goes to sendExecutor. onCreate must look up the toolbar and back
 * button before onViewCreated and onResume use them, and onDestroy interrupts the loader and shuts
 * down both executors.
 */
package valvirel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ui.ActionRunnable;
import app.ui.CallbackHub;
import app.ui.DownloadState;
import app.ui.FileUploadTask;
import app.ui.ListItemClickListener;
import app.ui.Message2;
import app.ui.MessageAdapter;
import app.ui.MessageDialog;
import app.ui.MessageLongClickListener;
import app.ui.RefreshHelper;

import com.renrovel.mobile_terminal_4.activities.AccountsList_Activity;
import com.renrovel.mobile_terminal_4.activities.File_Explorer_Activity;
import com.renrovel.mobile_terminal_4.activities.Map_Activity;
import com.renrovel.mobile_terminal_4.helpers.AppUtils;
import com.renrovel.mobile_terminal_4.helpers.CarMarker_helper;
import com.renrovel.mobile_terminal_4.helpers.ServerApi;
import com.renrovel.mobile_terminal_4.helpers.media.Media_helper;
import com.renrovel.mobile_terminal_4.helpers.media.MediaResultHandler;
import com.renrovel.mobile_terminal_4.helpers.messages.Messages;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import app.ui.Session;
import app.ui.MessagesLoader;
import app.ui.OrderTag;

import pl.renrovel.seris_smart_gps.R;

public class ChatListFragment extends Fragment {
    public static final int NO_MODE = 0;
    /**
     * Shared AppUtils instance, used here to hide the keyboard and to check the network state
     * before any upload or send.
     */
    public final AppUtils progressHelper = AppUtils.InstanceHolder.instance;
    public final DownloadState viewState;
    public final ServerApi sessionHolder;
    public View rootView;
    /**
     * Set only in onViewCreated, and only when the account id is found; initAdapter and
     * onActivityResult dereference it without a null check.
     */
    public Vehicle carEventHolder;
    public ListView messagesList;
    public MessageAdapter adapter;
    // Async operations.
    public ExecutorService executor;
    /**
     * Created on the first send click and reused after that.
     */
    public ExecutorService sendExecutor;
    // Async task.
    public Thread loadThread;
    public Toolbar toolbar;
    public Button backButton;

    {
        // Instance initializer, run before any lifecycle callback, so both final fields are set
        // once per fragment instance.
        sessionHolder = ServerApi.ServerApiHolder.INSTANCE;
        viewState = new DownloadState();
    }


    /**
     * A null list leaves the messages untouched but still ends the refresh. On the first call,
     * initAdapter builds the adapter around the list itself, and no scroll is posted. Later calls
     * copy the list into the existing adapter instead. For example, a first load of 5 messages
     * creates the adapter, and a reload of 7 clears those 5, adds the 7, notifies the list and
     * posts a scroll task.
     */
    public static void onMessagesLoaded(final ChatListFragment scope, final List<Message2> items, final SwipeRefreshLayout swipeToRefreshLayout) {
        if (items != null) {
            if (!scope.initAdapter(items)) {
                scope.adapter.clearItems();
                {
                    final List<Message2> messages = scope.adapter.items;
                    if (messages != null) {
                        messages.addAll(items);
                    }
                }
                scope.adapter.notifyDataSetChanged();
                // Posted to the list's queue, so the scroll runs after the current work, not
                // inside the data change.
                scope.messagesList.post(new MessagesScrollTask(scope, 2));
            }
        }
        // Undoes the disabled state that onViewCreated sets while a load is running, so the user
        // can pull to refresh again.
        swipeToRefreshLayout.setEnabled(true);
        swipeToRefreshLayout.setRefreshing(false);
    }

    /**
     * Returns true only when this call created the adapter. Returns false when an adapter already
     * exists, in which case the caller must refill it.
     */
    public final boolean initAdapter(final List<Message2> items) {
        if (adapter == null) {
            // The executor is passed to OrderTag and is shut down in onDestroy.
            executor = Messages.ensureExecutor(executor, null);

            // Sets message adapter.
            adapter = new MessageAdapter(getContext(), AccountsList_Activity.accountsByType, items, new ListItemClickListener(this.getContext(), messagesList), new MessageLongClickListener(this.getContext(), messagesList, ((View) rootView.getParent().getParent()).findViewById(R.id.mainView)), new OrderTag(this.getContext(), executor));

            // With no owner, unsetType and currentRecipientId keep whatever defaults
            // MessageAdapter gives them.
            if (carEventHolder.carEvent.account.getOwner() != null) {
                adapter.unsetType = carEventHolder.carEvent.account.getOwner().getType();

                // Owner type 2 gets no currentRecipientId. The same check in onViewCreated decides
                // whether the forwarder subtitle appears in the toolbar.
                if (carEventHolder.carEvent.account.getOwner().getType() != 2) {
                    adapter.currentRecipientId = Session.accountSettings.ownerId;
                }
            }
            messagesList.setAdapter(adapter);
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        int reqCode = requestCode;
        // An intent extra named myRequestCode overrides the framework request code; the attach
        // flow starts with code 10.
        if (data != null && data.hasExtra("myRequestCode")) reqCode = data.getIntExtra("myRequestCode", 0);

        // Output list: MediaResultHandler fills it with the files to upload, and it stays empty
        // when nothing was picked.
        final ArrayList<Media_helper.FileListItem> requestItems = new ArrayList<>();
        new MediaResultHandler(getContext()).onActivityResult(getContext(), reqCode, resultCode, data, ChatListFragment.class.toString(), null, null, requestItems);
        progressHelper.hideKeyboard(getActivity(), false, null);

        if (!requestItems.isEmpty()) {
            final ServerApi.ApiResult note = new ServerApi.ApiResult();

            // updateNetworkState fills note, whose errorMessage becomes the dialog text when the
            // check fails.
            if (progressHelper.updateNetworkState(getContext(), note)) {
                // Uploads go to the firstDriverAccountId set in onViewCreated, on a plain thread
                // that is not tracked or interrupted later.
                new Thread(new FileUploadTask(getContext(), requestItems, carEventHolder.carEvent.firstDriverAccountId, new CallbackHub(this))).start();

            } else {
                new MessageDialog().showSimpleDialog(getContext(), getString(R.string.networkNotAvailable), note.errorMessage, getString(R.string.close));
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Hides keyboard.
        final Activity activityScoped = this.getActivity();
        // getActivity can be null once the fragment is detached, so the keyboard step is skipped
        // then.
        if (activityScoped != null) {
            final InputMethodManager imm = (InputMethodManager) activityScoped.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // Any view in the window provides the token, so the decor view is used instead of
                // a view inside this fragment.
                final View view = activityScoped.getWindow().getDecorView().getRootView();
                // Hide the keyboard.
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Gets car entry.
        final Bundle passed = getArguments();
        String initialCarEntryID = null;

        // Without arguments or this key, the id stays null and the fragment closes itself through
        // the back button.
        if (passed != null) initialCarEntryID = passed.getString("ACCOUNT_ID_SELECTED", null);

        if (initialCarEntryID != null && Map_Activity.accounts != null) {
            // The account is looked up only after the holder exists; a missing entry leads to the
            // back button path below.
            carEventHolder = new Vehicle(null, "");
            carEventHolder.carEvent.account = (Map_Activity.accounts.get(initialCarEntryID));

            if (carEventHolder.carEvent.account != null) {
                carEventHolder.carEvent.firstDriverAccountId = (initialCarEntryID);

                // Updates toolbar.
                ((AccountsList_Activity) getActivity()).accountIdSelected = 1;
                // Removes the old title block first, so the lookups of toolbar_customSubtitle and
                // toolbar_customTitle below find the newly inflated views.
                toolbar.removeView(toolbar.findViewById(R.id.toolbar_customTitleLayout));

                // Not attached on inflation; it is added to the toolbar only after its constraints
                // and label are set.
                final View neededToolBar = LayoutInflater.from(getContext()).inflate(R.layout.toolbar_title_subtitle, toolbar, false);

                if (carEventHolder.carEvent.account.getOwner() != null) {
                    // Same owner type 2 check as in initAdapter: only owners of another type get
                    // the freight forwarder label above the title.
                    if (carEventHolder.carEvent.account.getOwner().getType() != 2) {
                        final ConstraintLayout constraintLayout = neededToolBar.findViewById(R.id.toolbar_customTitleLayout);

                        final ConstraintSet constraintSet = new ConstraintSet();
                        constraintSet.clone(constraintLayout);

                        // Anchors the title to the label; connect adds an entry for the title if
                        // the cloned set holds none and clears the title's other top and baseline
                        // connections, so the title keeps just the single anchor to the label.
                        constraintSet.connect(R.id.toolbar_customTitle, ConstraintSet.TOP, R.id.toolbar_label, ConstraintSet.BOTTOM);
                        constraintSet.applyTo(constraintLayout);
                        constraintLayout.setConstraintSet(null);
                        constraintLayout.requestLayout();

                        final AppCompatTextView subtitleTv = neededToolBar.findViewById(R.id.toolbar_label);

                        subtitleTv.setVisibility(View.VISIBLE);
                        subtitleTv.setText(R.string.freightForwarder);
                    }
                }

                toolbar.addView(neededToolBar);
                final TextView subtitle = (AppCompatTextView) toolbar.findViewById(R.id.toolbar_customSubtitle);

                // The registration number appears only for a vehicle not classified as a mobile
                // device; otherwise the subtitle is cleared and takes no space.
                if (carEventHolder.carEvent.account.getVehicle() != null && carEventHolder.carEvent.account.getVehicle().classification != CarMarker_helper.Classification.mobileDevice) {
                    subtitle.setText(carEventHolder.carEvent.account.getVehicle().registrationNo);
                    subtitle.setVisibility(View.VISIBLE);
                } else {
                    subtitle.setText("");
                    subtitle.setVisibility(View.GONE);
                }
                final TextView title = (AppCompatTextView) toolbar.findViewById(R.id.toolbar_customTitle);
                title.setMaxLines(2);
                title.setText(carEventHolder.carEvent.account.getDisplayName());

                // Sets send button.
                final AppCompatImageButton sendButtonScoped = rootView.findViewById(R.id.send);
                sendButtonScoped.setOnClickListener(new SendClickListener());
                sendButtonScoped.setImageResource(R.drawable.send_message);

                // Sets attach image button.
                final AppCompatImageButton attachImgBtnScoped = rootView.findViewById(R.id.msgAttach);
                attachImgBtnScoped.setVisibility(View.VISIBLE);
                attachImgBtnScoped.setOnClickListener(new AttachClickListener());

                // Sets message write edit text.
                final AppCompatEditText msgsBodyWriteScoped = rootView.findViewById(R.id.msgsBodyWrite);
                msgsBodyWriteScoped.setHint(getString(R.string.enterMessage));

                messagesList = rootView.findViewById(R.id.msgsList);
                // If the view is recreated while the adapter still exists, the new ListView gets
                // the old adapter back.
                if (adapter != null) messagesList.setAdapter(adapter);

                // Sets a swipe to refresh layout and launches asynchronous loading of messages.
                final SwipeRefreshLayout swipeToRefreshLayout = rootView.findViewById(R.id.msgsSwipeRefresh);
                swipeToRefreshLayout.setOnRefreshListener(new RefreshHelper(this, swipeToRefreshLayout));

                // Shows the refresh indicator and starts loading messages.
                swipeToRefreshLayout.setEnabled(false);
                swipeToRefreshLayout.setRefreshing(true);
                swipeToRefreshLayout.invalidate();
                // Empties the reattached adapter so old messages do not show while the new load
                // runs.
                if (adapter != null) {
                    adapter.clearItems();
                    adapter.notifyDataSetChanged();
                }
                // Interrupts any earlier loader before a new one replaces the reference, so two
                // loaders are not left running against the same adapter.
                if (loadThread != null && loadThread.isAlive()) loadThread.interrupt();

                loadThread = new Thread(new MessagesLoader(this, swipeToRefreshLayout, 0));
                loadThread.setDaemon(false);
                loadThread.start();
            }
            else {
                // The id was given, but Map_Activity.accounts has no such entry.
                backButton.callOnClick();
            }
        }
        else {
            backButton.callOnClick();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toolbar belongs to the activity layout, so it is looked up once here and shared with
        // onViewCreated and onResume.
        toolbar = getActivity().findViewById(R.id.routeAnimation_toolbar);
        backButton = (Button) toolbar.findViewById(R.id.toolbar_button);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.messages_window, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        if (loadThread != null && loadThread.isAlive()) loadThread.interrupt();

        // shutdownNow interrupts running tasks, and the executors take no new work after this.
        if (executor != null) executor.shutdownNow();

        if (sendExecutor != null) sendExecutor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        backButton.setText(getString(R.string.back));
    }

    /**
     * Starts the file explorer with request code 10. Its result reaches onActivityResult, which
     * uploads the chosen files.
     */
    public class AttachClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View view) {
            // Hides keyboard.
            progressHelper.hideKeyboard(getActivity(), false, null);

            final Intent intent = new Intent(ChatListFragment.this.getActivity(), File_Explorer_Activity.class);
            intent.putExtra("me_reduceImageSize", true);
            intent.putExtra("me_previewMode", false);
            // Matches the class string that onActivityResult passes to MediaResultHandler.
            intent.putExtra("me_calledID", ChatListFragment.class.toString());
            ChatListFragment.this.startActivityForResult(intent, 10);
        }
    }

    public class SendClickListener implements View.OnClickListener {
        public final ChatListFragment outer = ChatListFragment.this;
        @Override
        public void onClick(View view) {
            // Hides keyboard.
            progressHelper.hideKeyboard(getActivity(), false, null);
            final ServerApi.ApiResult note = new ServerApi.ApiResult();

            if (progressHelper.updateNetworkState(getContext(), note)) {
                // The edit text is looked up in the send button's parent, so both views must share
                // that parent in the layout.
                final View parentParent = (View) view.getParent();

                final AppCompatEditText msgsBodyWriteScoped = parentParent.findViewById(R.id.msgsBodyWrite);
                final String textTf = msgsBodyWriteScoped.getText().toString();

                // Empty text sends nothing and leaves the field as is; text made only of spaces is
                // still sent.
                if (textTf.isEmpty()) return;

                // Cleared before the send is queued, so the text lives on only in textTf, which is
                // handed to the task.
                msgsBodyWriteScoped.setText("");
                // The send executor is created or reused on each click, with 4 passed to
                // Messages.ensureExecutor.
                sendExecutor = Messages.ensureExecutor(sendExecutor, 4);

                sendExecutor.submit(new ActionRunnable(this, textTf));
            } else {
                new MessageDialog().showSimpleDialog(getContext(), getString(R.string.networkNotAvailable), note.errorMessage, getString(R.string.close));
            }
        }
    }
}
