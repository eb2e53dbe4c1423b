/*
 * Wraps one of nine fixed actions in a Runnable so a handler or scheduler can run it later without
 * knowing the target's type. Each constructor stores its target as an Object along with an action
 * code, and run() switches on that code and casts the target back to the type that constructor
 * accepted. Both fields are final, so an instance performs the same action on the same target
 * every time it runs.
 */
package app.ui;

import android.content.Intent;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer;
import com.google.firebase.installations.FirebaseInstallations;
import com.renrovel.mobile_terminal_4.activities.File_Explorer_Activity;
import com.renrovel.mobile_terminal_4.activities.OrdersPreview_Activity;
import com.renrovel.mobile_terminal_4.activities.OrdersPreview_Activity.OrderItemClickListener;
import com.renrovel.mobile_terminal_4.activities.OrdersReport_Activity;
import com.renrovel.mobile_terminal_4.activities.OrdersReportsInterval_Activity;
import com.renrovel.mobile_terminal_4.activities.ReportsIntervals_Activity;
import com.renrovel.mobile_terminal_4.helpers.ServerApi;

import java.util.Map;
import java.util.Objects;

import okhttp3.OkHttpClient;
import pl.renrovel.seris_smart_gps.R;

public final class ActionRunner implements Runnable {
    /**
     * Typed as Object because it holds targets of nine unrelated types; each cast in run() is
     * valid only because the action code was set by the constructor for that type.
     */
    public final Object target;
    /**
     * Always one of 0 to 8, as assigned by the constructors below; no other value is ever stored.
     */
    public final int action;
    // The constructor used decides which action run() performs on the target.
    @Override
    public final void run() {
        // Codes 0 to 7 come from the matching constructors; any other code, in practice 8 from the
        // SettingsFragment.MenuClickListener constructor, falls to the default branch.
        switch (this.action) {
            case 0: {
                ((WorkInitializer)this.target).ensureContextsScheduled();
                return;
            }
            case 1: {
                ((FirebaseInstallations)this.target).getId();
                return;
            }
            case 2: {
                final File_Explorer_Activity outer = (File_Explorer_Activity)this.target;
                final int explorerAction = File_Explorer_Activity.action;
                outer.loadRoots();
                return;
            }
            case 3: {
                ((OrdersPreview_Activity.OrderItemClickListener)this.target).outer.selectedOrderNo = null;
                return;
            }
            case 4: {
                final OrdersReportsInterval_Activity activity = (OrdersReportsInterval_Activity)this.target;
                final Map<String, Map<String, String>> labelsByKey = OrdersReportsInterval_Activity.labelsByKey;
                Objects.requireNonNull(activity);
                // The report screen receives the chosen time range and the status filter as intent
                // extras.
                final Intent intent = new Intent(activity, OrdersReport_Activity.class);
                intent.putExtra("TIME_FROM", activity.timeFrom);
                intent.putExtra("TIME_TO", activity.timeTo);
                intent.putExtra("ORDERS_TO_DOWNLOAD", activity.statusFilter);
                // The label map is passed through a static field rather than the intent, and it is
                // set before startActivity so it is already in place when the report screen
                // starts.
                OrdersReport_Activity.translationsMap = OrdersReportsInterval_Activity.labelsByKey;
                activity.startActivity(intent);
                // Replaces the default screen transition with a fade out of this screen and a fade
                // in of the next.
                activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                return;
            }
            case 5: {
                final ReportsIntervals_Activity reportsIntervals_Activity = (ReportsIntervals_Activity)this.target;
                final int pendingTask = ReportsIntervals_Activity.DEFAULT_CODE;
                reportsIntervals_Activity.generateReport();
                return;
            }
            case 6: {
                final ReceiverCallback receiverCallback = (ReceiverCallback)this.target;
                final AccountsList_Fragment fragment = receiverCallback.outer;
                final int selectedTab = AccountsList_Fragment.selectedTab;
                // Refreshes the fragment's adapter data first, then updates the toolbar title of
                // the same fragment.
                fragment.syncAdapterData();
                receiverCallback.outer.updateToolbarTitle(true);
                return;
            }
            case 7: {
                // Large position scrolls the list to its end.
                ((valvirel.ChatListFragment)this.target).messagesList.smoothScrollToPosition(9999999);
                return;
            }
            // Reached for code 8, set only by the SettingsFragment.MenuClickListener constructor.
            default: {
                final SettingsFragment.MenuClickListener listener = (SettingsFragment.MenuClickListener)this.target;
                Objects.requireNonNull(listener);
                final OkHttpClient clientConfig = ServerApi.clientConfig;
                // Sends the logout command through the shared server API, using the context of the
                // listener's outer fragment and a clone of the session account settings rather
                // than the session object itself.
                ServerApi.ServerApiHolder.INSTANCE.getDataByApiCommand(listener.outer.getContext(), (AccountSettings)Session.accountSettings.clone(), "logout", "", "logout user(" + "logout" + ")");
            }
        }
    }
    
    /**
     * The action codes are not in declaration order; each constructor pairs its own target type
     * with one fixed code.
     */
    public ActionRunner(final ReportsIntervals_Activity target) {
        this.action = 5;
        this.target = target;
    }
    
    public ActionRunner(final OrdersReportsInterval_Activity target) {
        this.action = 4;
        this.target = target;
    }
    
    public ActionRunner(final SettingsFragment.MenuClickListener target) {
        this.action = 8;
        this.target = target;
    }
    
    public ActionRunner(final WorkInitializer target) {
        this.action = 0;
        this.target = target;
    }
    
    public ActionRunner(final valvirel.ChatListFragment target) {
        this.action = 7;
        this.target = target;
    }
    
    public ActionRunner(final File_Explorer_Activity target) {
        this.action = 2;
        this.target = target;
    }
    
    public ActionRunner(final OrderItemClickListener target) {
        this.action = 3;
        this.target = target;
    }
    
    public ActionRunner(final ReceiverCallback target) {
        this.action = 6;
        this.target = target;
    }
    
    public ActionRunner(final FirebaseInstallations target) {
        this.action = 1;
        this.target = target;
    }
}
