/*
 * Overrides only getLayoutId, so everything else this widget does comes from
 * WidgetExploitationProvider and only the drawn layout differs.
 */
package com.renrovel.mobile_terminal_4.widgets;

import pl.renrovel.seris_smart_gps.R;

/**
 * Home-screen widget of the route animation: opens the map screen as the exploitation widget
 * does, with this class named in the intent.
 */
public class WidgetRouteAnimation extends WidgetExploitationProvider {

    @Override
    public int getLayoutId() {
        return R.layout.widget_route_animation;
    }
}
