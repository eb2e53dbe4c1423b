/*
 * A time window for an order that exposes only its nullable start and stop; the account, remote
 * time and status fields have no accessors in this class.
 */
package com.renrovel.mobile_terminal_4.model.reports.orders;

public class OrderTimeRange {
    private String accountId;
    private Long start;
    private Long stop;
    private Long remoteTime;
    private OrderTaskProgressStatus.ProgressStatus progressStatus;
    private OrderStatus.Status status;

    public Long getStop() {
        return stop;
    }

    public Long getStart() {
        return start;
    }
}
