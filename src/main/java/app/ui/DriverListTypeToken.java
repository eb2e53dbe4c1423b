package app.ui;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Keeps List<Driver> for Gson; the service argument is ignored.
 */
public class DriverListTypeToken extends TypeToken<List<Driver>> {
    public DriverListTypeToken(TransportOrderService service) {
    }
}
