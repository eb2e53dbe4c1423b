package app.ui;

import com.renrovel.mobile_terminal_4.activities.Map_Activity;

/**
 * Made for the map screen before its map is requested; the navigator (MapNavigator) receives the
 * location updates, so nothing reads it yet.
 */
public class MapLocationListener {
    public MapLocationListener(Map_Activity activity) {
    }
}
