/*
 * Subclassing TypeToken with a concrete type argument lets Gson get the full
 * ArrayList<ReportOrder> type from getType, which erasure would otherwise hide.
 */
package app.ui;

import com.google.gson.reflect.TypeToken;

import com.renrovel.mobile_terminal_4.model.reports.orders.ReportOrder;

import java.util.ArrayList;

/**
 * Keeps the generic type ArrayList<ReportOrder> for Gson. The service argument is ignored.
 */
public class OrderListTypeToken extends TypeToken<ArrayList<ReportOrder>> {
    public OrderListTypeToken(TransportOrderService service) {
    }
}
