package com.renrovel.mobile_terminal_4.model.reports.routeAnimation;

import java.io.Serializable;

/**
 * Plain coordinate pair; Serializable so points and markers built on it can be passed inside a
 * Bundle or Intent.
 */
public class RouteAnimation$LatLon implements Serializable
{
	public double lat;
	public double lon;
}
