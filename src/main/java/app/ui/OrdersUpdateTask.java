package app.ui;

import com.renrovel.mobile_terminal_4.activities.OrdersPreview_Activity;
import com.renrovel.mobile_terminal_4.model.reports.orders.ReportOrder;

import java.util.List;

/**
 * Runnable used by the orders loading task: mode 0 posts itself again on the UI thread,
 * any other mode refreshes the order lists and the open order details.
 */
public final class OrdersUpdateTask implements Runnable {

    /**
     * Indicates the current mode of this runnable instance.
     */
    public final int mode;

    /**
     * A local reference to the enclosing task wrapped by this instance.
     */
    public final OrdersPreview_Activity.LoadOrdersTask wrapper;

    /**
     * Constructs new runnable instance with given mode of operation with the specified
     * wrapper reference.
     *
     * @param task The task wrapped by this instance.
     * @param param The task execution mode.
     */
    public OrdersUpdateTask(OrdersPreview_Activity.LoadOrdersTask task, int param) {
        mode = param;
        wrapper = task;
    }

    @Override
    public final void run() {
        switch (mode) {
            // Mode 0 posts a mode 1 copy to the UI thread, so all adapter and dialog work runs
            // there.
            case 0 -> wrapper.activity.runOnUiThread(new OrdersUpdateTask(wrapper, 1));
            default -> {
                wrapper.activity.inProgressAdapter.resetAndFilter();
                wrapper.activity.savedAdapter.resetAndFilter();
                wrapper.activity.finishedAdapter.resetAndFilter();

                List<ReportOrder> items = OrdersPreview_Activity.getCurrentAdapter(wrapper.activity).orders;
                OrdersPreview_Activity activity = wrapper.activity;
                // The open details are only synced when a presenter exists and an order is
                // selected.
                if (activity.orderDetailsPresenter == null || activity.selectedOrderNo == null) {
                    return;
                }

                // An empty in-progress list closes the details dialog.
                if (items == null || items.isEmpty()) {
                    activity.orderDetailsPresenter.dismissDialog();
                    return;
                }

                boolean orderStillExists = false;
                boolean taskOrderListed = false;
                for (ReportOrder order : items) {
                    if (order.getId().equals(activity.selectedOrderNo)) {
                        orderStillExists = true;
                        // The header and stages are rebound only when the dialog and both shared
                        // maps exist.
                        if (activity.orderDetailsPresenter.dialog != null
                                && OrdersPreview_Activity.settingsMap != null
                                && OrdersPreview_Activity.translationsMap != null) {
                            activity.orderDetailsPresenter.bindOrderHeader(order);
                            activity.orderDetailsPresenter.populateStages(order, OrdersPreview_Activity.settingsMap, OrdersPreview_Activity.translationsMap);
                        }
                        // Stops at the selected order, so taskOrderListed only counts matches that
                        // come before it.
                        break;
                    }
                    if (order.getId().equals(wrapper.payload)) {
                        taskOrderListed = true;
                    }
                }
                // The dialog stays open if either the selected order or the task's order is still
                // listed.
                if (!orderStillExists && !taskOrderListed) {
                    activity.orderDetailsPresenter.dismissDialog();
                }
            }
        }
    }

}
