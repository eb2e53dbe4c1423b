/*
 * Three OrderTimeRange values with getters only. No setter or constructor here assigns them, so
 * each stays null until filled by reflection.
 */
package app.ui;

import com.renrovel.mobile_terminal_4.model.reports.orders.OrderTimeRange;

/**
 * Times the driver logged for a stage: driving to it, waiting and the stage itself.
 */
public class TaskLog {
    private OrderTimeRange stageRange;
    private OrderTimeRange awaitRange;
    private OrderTimeRange driveToRange;

    public OrderTimeRange getStageRange() {
        return stageRange;
    }

    public OrderTimeRange getAwaitRange() {
        return awaitRange;
    }

    public OrderTimeRange getDriveToRange() {
        return driveToRange;
    }
}
