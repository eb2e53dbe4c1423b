/*
 * Two mutable flags with plain accessors, both false until set. Nothing here touches the
 * preferences, so the caller both fills them and saves them.
 */
package app.ui;

/**
 * The chat filters of the communication settings: whether driver status messages and order
 * messages are shown. Filled from the "communicationStatuses_cfg" preferences.
 */
public class ApiClient {
    private boolean driverStatusesVisible;
    private boolean ordersStatusesVisible;

    public boolean isDriverStatusesVisible() {
        return driverStatusesVisible;
    }

    public void setDriverStatusesVisible(boolean driverStatusesVisible) {
        this.driverStatusesVisible = driverStatusesVisible;
    }

    public boolean isOrdersStatusesVisible() {
        return ordersStatusesVisible;
    }

    public void setOrdersStatusesVisible(boolean ordersStatusesVisible) {
        this.ordersStatusesVisible = ordersStatusesVisible;
    }
}
