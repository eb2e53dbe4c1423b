/*
 * Builds the options screen: onViewCreated fills settingsView with clickable SettingsMenuItem rows
 * and puts a logout row in loggedView, and one shared MenuClickListener picks the action from the
 * string resource id stored as each row's tag. Most rows open another screen through the AppUtils
 * navigator. The two data-sharing rows appear when Session.accountSettings.sentGeo is true and go
 * through sendData, which runs its checks in order before starting a CarsLoader thread. Static
 * helpers build dialogs: showNews shows paged news and records in preferences that it was seen.
 */
package app.ui;

import androidx.core.content.ContextCompat;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager2.widget.ViewPager2;

import com.renrovel.mobile_terminal_4.activities.Map_Activity;
import com.renrovel.mobile_terminal_4.helpers.AppUtils;
import com.renrovel.mobile_terminal_4.helpers.ServerApi;
import com.renrovel.mobile_terminal_4.model.SettingsMenuItem;

import java.util.ArrayList;

import pl.renrovel.seris_smart_gps.R;
import valvirel.LoginActivity;

import valvirel.LoginActivity;

public class SettingsFragment extends Fragment {

    /**
     * Android recreates fragments through a public no-argument constructor, so this must stay even
     * though it is empty.
     */
    public SettingsFragment() {
    }

    /**
     * Passed as the switch mode of every entry built here; onViewCreated compares it with 0, so
     * these rows get switchMode false.
     */
    public static final int DEFAULT_FLAG = 0;
    /**
     * Shared singleton from AppUtils.InstanceHolder, used by the click listener for screen changes
     * and by sendData for the network check.
     */
    public final AppUtils navigator = AppUtils.InstanceHolder.instance;
    public View rootView;
    /**
     * Taken from the activity's toolbar in onViewCreated and relabelled in onResume, so onResume
     * depends on onViewCreated having run first.
     */
    public Button toolbarButton;
    /**
     * Inflates alertdialog_icon_title_message with one button labelled with the upper-cased
     * understand string. The DialogContentSetter, given both the fragment and the helper, is the
     * last argument. The fragment must be attached because getContext and getString are called on
     * it.
     */
    public static void showUnderstandDialog(final SettingsFragment fragment) {
        MessageDialog dialogHelper = new MessageDialog();
        DialogContentSetter dcs = new DialogContentSetter(fragment, dialogHelper);
        dialogHelper.showCustomLayoutDialog(fragment.getContext(), R.layout.alertdialog_icon_title_message, false, false, false,
                fragment.getString(R.string.understand).toUpperCase(), null, null, null, null, null, dcs);
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; rootView is kept for the lookups in onViewCreated.
        rootView = inflater.inflate(R.layout.fragment_settings, container, false);//ustawia fragment
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Toolbar
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        TextView centerTitle = toolbar.findViewById(R.id.toolbar_title);
        centerTitle.setText(getString(R.string.options));
        toolbarButton = toolbar.findViewById(R.id.toolbar_button);

        LinearLayout rv = rootView.findViewById(R.id.settingsView);
        final ArrayList<MenuEntry> menuItems = new ArrayList<>();
        final int group1 = 1;
        // One listener serves every row; it tells rows apart by their tag alone.
        MenuClickListener ml = new MenuClickListener();

        // The third argument, the label's string resource id, becomes the row tag and must match a
        // case in MenuClickListener.onClick for the click to do anything.
        menuItems.add(new MenuEntry(getString(R.string.accountAndLogin), R.drawable.ic_user, R.string.accountAndLogin, group1, DEFAULT_FLAG));
        menuItems.add(new MenuEntry(getString(R.string.map), R.drawable.map, R.string.map, group1, DEFAULT_FLAG));
        menuItems.add(new MenuEntry(getString(R.string.vehicleListFilter), R.drawable.filter_list, R.string.vehicleListFilter, group1, DEFAULT_FLAG));
        menuItems.add(new MenuEntry(getString(R.string.communication), R.drawable.message, R.string.communication, group1, DEFAULT_FLAG));
        // The e-TOLL and SENT rows are added only for accounts with sentGeo set.
        if(Session.accountSettings.sentGeo) {
            String template = getString(R.string.sendingData);
            String action = getString(R.string.eToll);

            ForegroundColorSpan fcs = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.color10));
            TypefaceSpan tfs = new TypefaceSpan("sans-serif-black");
            // The label is the action word, a space, then the shared template text.
            SpannableString text = new SpannableString(action + " " + template);
            text.setSpan(fcs, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The typeface span ends at action.length() + 1, so it covers the action word plus the
            // space after it; for a six-character action it spans indices 0 to 7, exclusive.
            text.setSpan(tfs, 0, action.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            menuItems.add(new MenuEntry(text, R.drawable.share, R.string.eToll, group1, DEFAULT_FLAG)); //Spannable - pogrubienie części tekstu

            // The same span objects are reused for the second label, here covering exactly the
            // action word.
            action = getString(R.string.sent_upperCase);
            text = new SpannableString(action + " " + template);
            text.setSpan(fcs, 0, action.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(tfs, 0, action.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            menuItems.add(new MenuEntry(text, R.drawable.share, R.string.sent_upperCase, group1, DEFAULT_FLAG));
        }
        // Each row is inflated with attachToRoot false and then added by addView, so its layout
        // params come from rv while its fields are set first.
        for(MenuEntry item2 : menuItems) {
            SettingsMenuItem menuItem = (SettingsMenuItem) getLayoutInflater().inflate(R.layout.item_settings, rv, false);
            menuItem.setTag(item2.getId());
            menuItem.tag2 = 0;
            menuItem.group = item2.getGroup();
            menuItem.switchMode = item2.getSwitchMode() != 0;
            menuItem.slideState = false;
            menuItem.image = (AppCompatImageView) menuItem.findViewById(R.id.drawerItemSettings);
            menuItem.image.setBackgroundResource(item2.getIconRes());
            menuItem.isActive = true;
            TextView itemText = menuItem.findViewById(R.id.drawerItemText);
            // Falls back from the text to the fallback text to an empty string, so setText never
            // receives null from an entry.
            itemText.setText(item2.getText()!= null ? item2.getText() : item2.getFallbackText() !=
                    null ? item2.getFallbackText() : "");
            rv.addView(menuItem);
            menuItem.setOnClickListener(ml);
        }

        // The logout row is built the same way as the loop's rows but goes into loggedView,
        // separate from settingsView, with R.string.logout as its tag.
        SettingsMenuItem menuItem = (SettingsMenuItem) getLayoutInflater().inflate(R.layout.item_settings, rv, false);
        menuItem.setTag(R.string.logout);
        menuItem.tag2 = 0;
        menuItem.group = group1;
        menuItem.switchMode = false;
        menuItem.slideState = false;
        menuItem.image = (AppCompatImageView) menuItem.findViewById(R.id.drawerItemSettings);
        menuItem.image.setBackgroundResource(R.drawable.ic_log_out);
        menuItem.isActive = true;
        TextView logoutText = menuItem.findViewById(R.id.drawerItemText);
        logoutText.setText(getString(R.string.logout));
        LinearLayout lv = rootView.findViewById(R.id.loggedView);
        lv.addView(menuItem);
        menuItem.setOnClickListener(ml);

        AppCompatTextView userName = rootView.findViewById(R.id.loggedUserName);
        // This reads Session.accountSettings directly, so the account has to be set before this view is
        // created.
        userName.setText(Session.accountSettings.login);
    }

    /**
     * The "what's new" pages in a dialog; shown from the options menu and once by the map screen.
     */
    public static void showNews(Context context) {
        // Before the dialog appears, a local broadcast asks the map activity's receiver to
        // unregister its news handler; LocalBroadcastManager delivers it only inside this app's
        // process.
        Intent update = new Intent("MAP_ACTIVITY_RECEIVER");
        update.putExtra("MESSAGE", "UNREGISTER_NEWS_HANDLER");
        LocalBroadcastManager bh = LocalBroadcastManager.getInstance(context);
        bh.sendBroadcast(update);
        // The NewsDialog holds the adapter, the indicator row and the buttons, which the listeners
        // created below read when pages change or buttons are pressed.
        NewsDialog nd = new NewsDialog(context);
        String nextText = context.getString(R.string.next);
        String closeText = context.getString(R.string.close);
        nd.nextText = nextText;
        nd.closeText = closeText;
        ArrayList<NewsPage> newsPages = new ArrayList<NewsPage>();
        newsPages.add(new NewsPage(R.drawable.news_page1, "Atrax4: e-TOLL/SENT na \u015bledzeniu", "Na \u015bledzeniu sprawdzisz informacj\u0119, czy pojazd nadaje do e-TOLL lub SENT."));
        newsPages.add(new NewsPage(R.drawable.news_page2, "Atrax4: import kontrahent\u00f3w", "Dodali\u015bmy mo\u017cliwo\u015b\u0107 zaimportowania kontrahent\u00f3w z pliku CSV."));
        newsPages.add(new NewsPage(R.drawable.news_page3, "KT4: funkcja SOS", "Dodali\u015bmy mo\u017cliwo\u015b\u0107 wysy\u0142ania wiadomo\u015bci SOS do spedytora. Opcj\u0119 mo\u017cesz w\u0142\u0105czy\u0107 w uprawnieniach KT4 w edytorze kierowc\u00f3w."));
        newsPages.add(new NewsPage(R.drawable.news_page4, "Atrax4: usprawnienia w DDD", "Mo\u017cesz w\u0142\u0105czy\u0107 opcje pobierania danych pr\u0119dko\u015bci oraz pobierania danych od ostatniego pobrania. Dodali\u015bmy te\u017c mo\u017cliwo\u015b\u0107 ustawienia zakresu czasowego."));
        MessageDialog newsDialogHelper = new MessageDialog();
        // dialogView is read right after this call, so the helper must have created the dialog
        // view by the time it returns.
        newsDialogHelper.showCustomLayoutDialog(context, R.layout.alertdialog_news, false, false, true,
                null, null, null, null, null, null, null);
        View dialogView = newsDialogHelper.dialogView;
        // The title view is looked up by an id from the Firebase R class, so alertdialog_news must
        // contain a view with that id.
        AppCompatTextView newsTitle = (AppCompatTextView) dialogView.findViewById(com.google.firebase.R.id.title);
        newsTitle.setText(R.string.news);
        dialogView.findViewById(R.id.dialog_neutral_btn)
                .setOnClickListener(new ActionClickListener(nd, newsDialogHelper));
        nd.adapter = new NewsAdapter(newsPages);
        ViewPager2 pager = (ViewPager2) dialogView.findViewById(R.id.viewpager);
        pager.setAdapter(nd.adapter);
        nd.pageIndicator = (LinearLayout) dialogView.findViewById(R.id.pageIndicator);
        // One dot per page: with four pages, four gray dots are added, each with 8 pixels of
        // margin left and right; all start disabled.
        int itemCount = nd.adapter.getItemCount();
        ImageView[] indicators = new ImageView[itemCount];
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(8, 0, 8, 0);
        // kropki wskaźnika stron, na początku wszystkie nieaktywne
        for (int i = 0; i < itemCount; i++) {
            indicators[i] = new ImageView(nd.context);
            indicators[i].setImageDrawable(nd.context.getDrawable(R.drawable.page_indicator_disabled_gray));
            indicators[i].setLayoutParams(params);
            nd.pageIndicator.addView(indicators[i]);
        }
        nd.backButton = (AppCompatButton) dialogView.findViewById(R.id.backButton);
        nd.backButton.setOnClickListener(new BackClickListener2(pager));
        nd.nextFinishButton = (AppCompatButton) dialogView.findViewById(R.id.nextFinishButton);
        nd.nextFinishButton.setOnClickListener(new ActionClickListener2(nd, pager, newsDialogHelper));
        // The callback gets the NewsDialog so it can reach the dots and buttons when the current
        // page changes.
        PagerIndicatorListener pageChangeCallback = new PagerIndicatorListener(nd);
        pager.registerOnPageChangeCallback(pageChangeCallback);
        // zapamiętanie, że okno nowości zostało wyświetlone
        AppUtils prefsNavigator = AppUtils.InstanceHolder.instance;
        Context prefsContext = context;
        if (prefsContext != null) {
            // A fixed long is stored under appNewsWindowSeenBuildDate in common_cfg; apply writes
            // it to disk asynchronously.
            SharedPreferences.Editor editor = prefsNavigator.getPrefsEditor(prefsContext, "common_cfg");
            editor.putLong("appNewsWindowSeenBuildDate", 1637845873915L);
            editor.apply();
        }
    }

    /**
     * An inner class, so each instance is tied to the fragment that created it and reaches its
     * navigator and activity.
     */
    public class MenuClickListener implements View.OnClickListener {
        public final SettingsFragment outer = SettingsFragment.this;
        @Override
        public void onClick(View view) {
            SettingsMenuItem item = (SettingsMenuItem) view;
            // The tag must be an Integer resource id; a view without one would fail this cast.
            int viewId = (Integer) item.getTag();//identyfikacja klikniętego przycisku menu i akcja związana z przyciskiem
            switch (viewId) {
                case R.string.accountAndLogin:
                    // Each navigation case creates a new fragment and hands it to showFragment
                    // with no arguments and flag 0.
                    AppUtils eventsAccountRedirect = SettingsFragment.this.navigator;
                    LoginActivity loginFragment = new LoginActivity();
                    eventsAccountRedirect.showFragment(loginFragment, SettingsFragment.this.getActivity(), null, 0);//wywołanie ekranu logowania
                    break;
                case R.string.map:
                    AppUtils eventsRedirect = SettingsFragment.this.navigator;
                    TrackSettingsFragment trackSettingsFragment = new TrackSettingsFragment();
                    eventsRedirect.showFragment(trackSettingsFragment, SettingsFragment.this.getActivity(), null, 0);
                    break;
                case R.string.vehicleListFilter:
                    AppUtils eventsVehicleRedirect = SettingsFragment.this.navigator;
                    VehicleFilterUpdater vehicleFilterUpdater = new VehicleFilterUpdater();
                    eventsVehicleRedirect.showFragment(vehicleFilterUpdater, SettingsFragment.this.getActivity(), null, 0);
                    break;
                case R.string.communication:
                    AppUtils eventsCommunicationRedirect = SettingsFragment.this.navigator;
                    CommunicationSettingsFragment communicationSettingsFragment = new CommunicationSettingsFragment();
                    eventsCommunicationRedirect.showFragment(communicationSettingsFragment, SettingsFragment.this.getActivity(), null, 0);
                    break;
                case R.string.eToll:
                    // share is true for the e-TOLL row and false for the SENT row below.
                    SettingsFragment.sendData(SettingsFragment.this, true);
                    break;
                case R.string.sent_upperCase:
                    SettingsFragment.sendData(SettingsFragment.this, false);
                    break;
                case R.string.logout:
                    // The login screen gets RELOGIN_REQUIRED set to true. The activity-scoped
                    // ViewModel is marked selected, so other fragments in the same activity can
                    // see it. ActionRunner then runs on a new thread.
                    Bundle b = new Bundle();
                    b.putBoolean("RELOGIN_REQUIRED", true);
                    SelectionViewModel model = ViewModelProviders.of(SettingsFragment.this.requireActivity()).get(SelectionViewModel.class);
                    model.setSelected(true);
                    SettingsFragment.this.navigator.showFragment(new LoginActivity(), SettingsFragment.this.getActivity(), b, 0);
                    new Thread(new ActionRunner(this)).start();
                    break;
                case R.string.whatsNew:
                    showNews(SettingsFragment.this.getContext());
                    break;
            }
        }
    }

    /**
     * Three checks run in order, and each failure shows a dialog and stops. The network check
     * fills statistics, whose errorMessage becomes that dialog's text. dataReady equal to 0 means
     * no vehicle data has loaded yet. An empty Map_Activity.cars also shows a dialog; otherwise
     * CarsLoader runs on its own thread with the share flag.
     */
    public static void sendData(SettingsFragment fragment, boolean share) {
        AppUtils redirect2;
        redirect2 = fragment.navigator;
        ServerApi.ApiResult statistics = new ServerApi.ApiResult();//sprawdzenie aktualnego stanu między aplikacją mobilną, a serwerem
        if(!redirect2.updateNetworkState(fragment.getContext(), statistics)) {
            MessageDialog dh = new MessageDialog();
            dh.showSimpleDialog(fragment.getContext(), fragment.getString(R.string.networkNotAvailable), statistics.errorMessage, fragment.getString(R.string.close));//brak połączenia z internetem
            return;
        }
        if(Session.dataReady.get() == 0) {
            MessageDialog dh = new MessageDialog();
            dh.showSimpleDialog(fragment.getContext(), fragment.getString(R.string.information), fragment.getString(R.string.noVehiclesLoaded), fragment.getString(R.string.close));
            return;
        }
        if (Map_Activity.cars.isEmpty()) {
                MessageDialog dh = new MessageDialog();
                dh.showSimpleDialog(fragment.getContext(), fragment.getString(R.string.information), fragment.getString(R.string.noCarsInSystem), fragment.getString(R.string.close));
        }
        else {
            new Thread(new CarsLoader(fragment, share)).start();
        }
    }

    /**
     * Requests the sent path with key sent_GET and a clone of the account settings, so the request
     * uses its own copy. When the code is not 200 and no data came back, it logs text such as
     * "(api/sent) error: 500", shows an error dialog and returns null. Otherwise it returns the
     * RECEIVED_DATA entry cast to String.
     */
    public static String fetchReceivedData(SettingsFragment fragment) {
        okhttp3.OkHttpClient client = ServerApi.httpClient.client;
        //pobiera dane z api/sent
        ServerApi.ApiResult result = ServerApi.ServerApiHolder.INSTANCE.getDataForPath(fragment.getContext(),
                (AccountSettings) Session.accountSettings.clone(), "sent", "sent".concat("_GET"));
        String receivedData;
        if (result.code != 200 && result.data == null) {
            String errorText = new StringBuilder("(api/").append("sent")
                    .append(") error: ".concat(String.valueOf(result.code)))
                    .toString();
            receivedData = null;
            Logger2.error(errorText, null);
            new MessageDialog().showSimpleDialog(fragment.getContext(), fragment.getString(R.string.errorDuringReceivingData),
                    result.errorMessage, fragment.getString(R.string.close));
        } else {
            receivedData = (String) result.data.get("RECEIVED_DATA");
        }
        return receivedData;
    }

    /**
     * Has no methods; toggleCarSetting only passes it through to SendDataTask.
     */
    public interface Callback {}

    @Override
    public void onResume() {
        super.onResume();
        // The toolbar is owned by the activity, so the button label is reset to back on every
        // resume rather than once at creation.
        toolbarButton.setText(getString(R.string.back));
    }

    /**
     * All arguments go unchanged to a SendDataTask on a new thread, so the caller returns at once
     * and the view and callback are handled by that task.
     */
    public static void toggleCarSetting(Context context, boolean enable, CompoundButton view, boolean showSnackbar, EtollSentRecord etollSentRecord, Callback callback) {
        new Thread(new SendDataTask(context, enable, etollSentRecord, showSnackbar, view, callback)).start();
    }
}
