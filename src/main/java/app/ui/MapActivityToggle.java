/*
 * Forwards panel show and hide events to the map activity, which animates its bottom panel with
 * true on show and false on hide.
 */
package app.ui;

import com.renrovel.mobile_terminal_4.activities.Map_Activity;

public class MapActivityToggle implements PanelController.DataListener {
    public final Map_Activity mapActivity;

    public MapActivityToggle(Map_Activity mapActivity) {
        this.mapActivity = mapActivity;
    }

    @Override
    public void onShow() {
        mapActivity.animateBottomPanel(true);
    }

    @Override
    public void onHide() {
        mapActivity.animateBottomPanel(false);
    }
}
