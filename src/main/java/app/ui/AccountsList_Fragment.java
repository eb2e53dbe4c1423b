/*
 * Builds the account list from static data kept on Map_Activity. reloadAccounts keeps the accounts
 * whose owner type matches the current tab and copies unread counts and login state onto each
 * Account, sortAccounts orders them, and syncAdapterData publishes the result to the adapter.
 * selectedTab is static, so the last chosen tab survives the fragment being recreated. The local
 * broadcast receiver is registered in onCreateView and removed in onDestroyView. Tab clicks go
 * through BackClickListener2, and row taps come back through the adapter's listener.
 */
package app.ui;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrovel.mobile_terminal_4.activities.AccountsList_Activity;
import com.renrovel.mobile_terminal_4.activities.Map_Activity;
import com.renrovel.mobile_terminal_4.helpers.AppUtils;

import java.util.Collections;
import java.util.Comparator;

import pl.renrovel.seris_smart_gps.R;
import valvirel.ChatListFragment;

/**
 * The accounts of the communication screen in two tabs, drivers and freight forwarders, with
 * their unread counters; a tap opens the conversation. Logins and logouts come in as
 * ACCOUNT_LIST_RECEIVER broadcasts.
 */
public class AccountsList_Fragment extends Fragment implements VehicleListAdapter.VehicleListener {
    /**
     * Static, so the tab chosen last is reopened the next time the view is created; the drivers
     * tab is the first default.
     */
    public static int selectedTab = R.id.accountsList_driversButton;
    public final AppUtils appUtils = AppUtils.InstanceHolder.instance;
    public View rootView;
    public VehicleListAdapter adapter;
    public ReceiverCallback receiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_accounts_list, container, false);
        RecyclerView list = rootView.findViewById(R.id.accountsList);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new VehicleListAdapter(getContext(), this);
        list.setAdapter(adapter);
        BackClickListener2 tabListener = new BackClickListener2(this);
        rootView.findViewById(R.id.accountsList_driversButton).setOnClickListener(tabListener);
        rootView.findViewById(R.id.accountsList_freightForwardersButton).setOnClickListener(tabListener);
        // Must follow setAdapter, because syncAdapterData fills and refreshes the adapter.
        selectTab(selectedTab, true);
        receiver = new ReceiverCallback(this);
        // Paired with the unregister in onDestroyView, so each created view holds exactly one
        // registration.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, new IntentFilter("ACCOUNT_LIST_RECEIVER"));
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passing true always rebuilds the title layout on return, whatever another screen left on
        // the toolbar.
        updateToolbarTitle(true);
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        super.onDestroyView();
    }

    public void selectTab(int tabId, boolean reload) {
        selectedTab = tabId;
        rootView.findViewById(R.id.accountsList_driversButton).setSelected(tabId == R.id.accountsList_driversButton);
        // Any id other than the drivers button selects the forwarders button, so exactly one of
        // the two is ever selected.
        rootView.findViewById(R.id.accountsList_freightForwardersButton).setSelected(tabId != R.id.accountsList_driversButton);
        if (reload) {
            syncAdapterData();
        }
    }

    /**
     * Fills the list with the accounts of the selected tab, their unread counters and whether
     * they are logged in.
     */
    public void reloadAccounts() {
        // Cleared first, so a null accounts map leaves the list empty rather than stale.
        adapter.vehicles.clear();
        if (Map_Activity.accounts == null) {
            return;
        }
        boolean drivers = selectedTab == R.id.accountsList_driversButton;
        for (Account account : Map_Activity.accounts.values()) {
            // Owner type 2 means driver, and an account with no owner counts as a forwarder. On
            // the forwarders tab, drivers is false, so a type-2 owner gives true != false and is
            // skipped.
            if ((account.getOwner() != null && account.getOwner().getType() == 2) != drivers) {
                continue;
            }
            Integer unread = Map_Activity.cachedIndexes != null ? Map_Activity.cachedIndexes.get(account.getAccountId()) : null;
            // A missing cache and a missing entry both give 0, which sortAccounts treats as no
            // unread messages.
            account.eventCount = unread != null ? unread : 0;
            // Both fields are written onto the shared Account objects from Map_Activity, so other
            // holders of those objects see the new values.
            account.selected = Map_Activity.loggedInAccounts != null && Map_Activity.loggedInAccounts.contains(account.getAccountId());
            adapter.vehicles.add(account);
        }
    }

    /**
     * Accounts with unread messages first, then by name.
     */
    public void sortAccounts() {
        Collections.sort(adapter.vehicles, new Comparator<Account>() {
            @Override
            public int compare(Account a, Account b) {
                // Only whether a count is above zero matters: counts 5 and 1 tie here and fall
                // through to the name comparison.
                if ((a.eventCount > 0) != (b.eventCount > 0)) {
                    return a.eventCount > 0 ? -1 : 1;
                }
                // String.valueOf turns a null name into the text null, so a nameless account sorts
                // under that text instead of throwing.
                return String.valueOf(a.getDisplayName()).compareToIgnoreCase(String.valueOf(b.getDisplayName()));
            }
        });
    }

    public void syncAdapterData() {
        reloadAccounts();
        sortAccounts();
        // The filtered list becomes the same list object as the full one, so any earlier filter is
        // dropped.
        adapter.filteredVehicles = adapter.vehicles;
        adapter.notifyDataSetChanged();
    }

    /**
     * Puts the screen's title on the activity's toolbar, anew when inflate is set or a
     * conversation had it.
     */
    public void updateToolbarTitle(boolean inflate) {
        AccountsList_Activity activity = (AccountsList_Activity) getActivity();
        if (activity == null) {
            return;
        }
        Toolbar toolbar = activity.findViewById(R.id.routeAnimation_toolbar);
        View titleLayout = toolbar.findViewById(R.id.toolbar_customTitleLayout);
        // Rebuilds when asked, when the toolbar has no title layout yet, or when toolbarMode is
        // not 0; mode 0 marks this screen's own layout.
        if (inflate || titleLayout == null || activity.toolbarMode != 0) {
            toolbar.removeView(titleLayout);
            titleLayout = LayoutInflater.from(activity).inflate(R.layout.toolbar_title_subtitle, toolbar, false);
            toolbar.addView(titleLayout);
            activity.toolbarMode = 0;
        }
        ((TextView) titleLayout.findViewById(R.id.toolbar_customTitle)).setText(R.string.communication);
        TextView subtitle = titleLayout.findViewById(R.id.toolbar_customSubtitle);
        // Reads the static selectedTab, so the subtitle matches the tab last passed to selectTab.
        subtitle.setText(selectedTab == R.id.accountsList_driversButton ? R.string.driver : R.string.freightForwarder);
        subtitle.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAccountClick(int position) {
        Account account = adapter.getItem(position);
        // Nothing opens when the adapter gives no account for the tapped position.
        if (account == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("ACCOUNT_ID_SELECTED", account.getAccountId());
        appUtils.showFragment(new ChatListFragment(), getActivity(), args, 1);
    }
}
