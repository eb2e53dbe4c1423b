/*
 * The constructor takes the activity but keeps no reference to it.
 */
package app.ui;

import com.renrovel.mobile_terminal_4.activities.Map_Activity;

/**
 * Made once the map screen is set up; nothing reads it yet.
 */
public class MapActivityHelper {
    public MapActivityHelper(Map_Activity activity) {
    }
}
