/*
 * Gson type token that captures the generic type ArrayList<Track> for deserialization.
 */
package app.ui;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class TrackListTypeToken extends TypeToken<ArrayList<Track>> {
    public TrackListTypeToken(TransportOrderService loader) {
    }
}
