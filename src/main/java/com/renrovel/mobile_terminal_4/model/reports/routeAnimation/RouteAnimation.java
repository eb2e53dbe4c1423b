/*
 * Plain data types of the route animation. LatLon gives lat and lon to every point, Event adds one
 * recorded sample with the readings taken there, and PinEventMarker adds an event drawn as a pin.
 * They hold public fields only and have no logic, so whoever builds them must fill every field
 * itself.
 */
package com.renrovel.mobile_terminal_4.model.reports.routeAnimation;

import com.google.android.gms.maps.model.Marker;
import com.renrovel.mobile_terminal_4.helpers.CarMarker_helper;

import app.ui.Thermometers;

import java.io.Serializable;

public class RouteAnimation {
/**
 * Plain coordinate pair; Serializable so points and markers built on it can be passed inside a
 * Bundle or Intent.
 */
public static class LatLon implements Serializable
{
	/**
	 * Subclasses reuse these two fields unchanged and declare no coordinates of their own.
	 */
	public double lat;
	public double lon;
}

/**
 * One point of an animated route; boxed fields are null when the point carried no such reading,
 * while date, posOK and angle always hold a value.
 */
public static class Event extends LatLon {
	public int date;
	/**
	 * Boxed, so that a missing reading stays null rather than a zero that would pass for a real
	 * measurement.
	 */
	public Integer speed;
	public CarMarker_helper.DrivingStatus drivingStatus;
	public Float mainVoltage;
	public Float fuelLevel;
	public Integer kmCounter;
	public Thermometers thermometers;
	public Integer engineTemp;
	public CarMarker_helper.DeviceStatus deviceStatus;
	public Integer engRPM;
	public Integer adBlueLevel;
	public Byte sats;
	public boolean posOK;
	public int angle;
}

/**
 * Event pin drawn on the route; marker holds the map marker once shown and is not serialized with
 * the rest.
 */
public static class PinEventMarker extends LatLon {
	public int type;
	public int begin;
	public int time;
	public double value;
	public String geoData;
	public transient Marker marker;
}
}
