/*
 * Gson type token for ArrayList of Route; the constructor ignores its argument.
 */
package app.ui;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class RouteListTypeToken extends com.google.gson.reflect.TypeToken<ArrayList<Route>> {
    public RouteListTypeToken(TransportOrderService where) {
    }
}
