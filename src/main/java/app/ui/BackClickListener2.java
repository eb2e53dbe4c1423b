/*
 * Routes one click handler to one of nine targets. Each constructor stores a numeric tag and the
 * object to act on, and onClick switches on that tag and casts owner back to the type that
 * constructor took. Activity targets run their back handling, a dialog is dismissed, a fragment
 * switches tabs, and a pager steps back one page.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.renrovel.mobile_terminal_4.activities.AccountsList_Activity;
import com.renrovel.mobile_terminal_4.activities.DailyReport_Activity;
import com.renrovel.mobile_terminal_4.activities.FleetReport_Activity;
import com.renrovel.mobile_terminal_4.activities.Map_Activity;
import com.renrovel.mobile_terminal_4.activities.OrdersReport_Activity;
import com.renrovel.mobile_terminal_4.activities.RoutesReport_Activity;
import com.renrovel.mobile_terminal_4.activities.Settings_Activity;

import java.util.List;
import java.util.Map;
import java.util.Objects;

// One listener for several screens; the constructor used selects the action.
public final class BackClickListener2 implements View.OnClickListener {
    /**
     * Set only by the constructors to a value from 0 to 8. onClick trusts it to match the runtime
     * type of owner, because each case casts owner without checking.
     */
    public final int type;
    /**
     * Held as Object so that one field can serve every target type. The meaning of the object
     * depends entirely on type.
     */
    public final Object owner;

    public BackClickListener2(AccountsList_Activity owner) {
        this.type = 0;
        this.owner = owner;
    }

    public BackClickListener2(DailyReport_Activity owner) {
        this.type = 1;
        this.owner = owner;
    }

    public BackClickListener2(FleetReport_Activity owner) {
        this.type = 2;
        this.owner = owner;
    }

    /**
     * Tag 3 is the only case that closes a dialog instead of running an activity's back handling.
     */
    public BackClickListener2(DialogInterface owner) {
        this.type = 3;
        this.owner = owner;
    }

    public BackClickListener2(OrdersReport_Activity owner) {
        this.type = 4;
        this.owner = owner;
    }

    public BackClickListener2(RoutesReport_Activity owner) {
        this.type = 5;
        this.owner = owner;
    }

    public BackClickListener2(Settings_Activity owner) {
        this.type = 6;
        this.owner = owner;
    }

    public BackClickListener2(AccountsList_Fragment owner) {
        this.type = 7;
        this.owner = owner;
    }

    /**
     * Tag 8 has no case label of its own, so the default branch of onClick handles it.
     */
    public BackClickListener2(ViewPager2 owner) {
        this.type = 8;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                AccountsList_Activity accountsList_Activity = (AccountsList_Activity) this.owner;
                Map<String, Map<String, String>> map = AccountsList_Activity.accountsByType;
                // The activity's own onBackPressed runs, so the click behaves like the system back
                // key on that screen.
                accountsList_Activity.onBackPressed();
                return;
            case 1:
                DailyReport_Activity dailyReport_Activity = (DailyReport_Activity) this.owner;
                List<ReportItem> list = DailyReport_Activity.reports;
                dailyReport_Activity.onBackPressed();
                return;
            case 2:
                FleetReport_Activity fleetReport_Activity = (FleetReport_Activity) this.owner;
                int i = FleetReport_Activity.NO_SELECTION;
                fleetReport_Activity.onBackPressed();
                return;
            case 3:
                DialogInterface dialogInterface = (DialogInterface) this.owner;
                List<valvirel.Vehicle> list3 = Map_Activity.vehicles;
                dialogInterface.dismiss();
                return;
            case 4:
                OrdersReport_Activity ordersReport_Activity = (OrdersReport_Activity) this.owner;
                Map<String, Map<String, String>> map2 = OrdersReport_Activity.translationsMap;
                ordersReport_Activity.onBackPressed();
                return;
            case 5:
                RoutesReport_Activity routesReport_Activity = (RoutesReport_Activity) this.owner;
                List<RouteReport> list2 = RoutesReport_Activity.routeList;
                routesReport_Activity.onBackPressed();
                return;
            case 6:
                Settings_Activity settings_Activity = (Settings_Activity) this.owner;
                int i2 = Settings_Activity.settingsState;
                settings_Activity.onBackPressed();
                return;
            case 7:
                AccountsList_Fragment tabSelector = (AccountsList_Fragment) this.owner;
                int i3 = AccountsList_Fragment.selectedTab;
                // Throws NullPointerException here if the fragment constructor was given null,
                // before either call below runs.
                Objects.requireNonNull(tabSelector);
                // The clicked view's id is used as the tab to select, so this listener only works
                // on views whose ids are the fragment's tab ids.
                tabSelector.selectTab(view.getId(), true);
                // The title is refreshed after the tab has changed, so it reflects the newly
                // selected tab.
                tabSelector.updateToolbarTitle(false);
                return;
            default:
                ViewPager2 viewPager2 = (ViewPager2) this.owner;
                // Keeps the index at zero or above. From page 3 the pager moves to page 2, and on
                // page 0 the click does nothing.
                if (viewPager2.getCurrentItem() > 0) {
                    viewPager2.setCurrentItem(viewPager2.getCurrentItem() - 1);
                    return;
                }
                return;
        }
    }
}
