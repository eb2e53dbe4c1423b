/*
 * Each constant picks both the time field and the direction, so a constant can be passed directly
 * to a sort as the Comparator.
 */
package app.ui;

import com.renrovel.mobile_terminal_4.model.reports.orders.ReportOrder;

import java.util.Comparator;

/**
 * Sorts orders by real start or creation time; orders without the time go first when ascending.
 */
public enum OrderComparator implements Comparator<ReportOrder> {
    REAL_START_ASCENDING, REAL_START_DESCENDING, CREATED_ASCENDING, CREATED_DESCENDING;

    @Override
    public int compare(ReportOrder a, ReportOrder b) {
        boolean realStart = this == REAL_START_ASCENDING || this == REAL_START_DESCENDING;
        Long x = realStart ? a.getRealTimeFrom() : a.getCreated();
        Long y = realStart ? b.getRealTimeFrom() : b.getCreated();
        // A missing time becomes Long.MIN_VALUE, below every real time. Comparing null with 5
        // becomes MIN_VALUE against 5, which is negative, so ascending puts the order with no time
        // first and descending, by negating, puts it last.
        int result = Long.compare(x == null ? Long.MIN_VALUE : x, y == null ? Long.MIN_VALUE : y);
        return this == REAL_START_ASCENDING || this == CREATED_ASCENDING ? result : -result;
    }
}
