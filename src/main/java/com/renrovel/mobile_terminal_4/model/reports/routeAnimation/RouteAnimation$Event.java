package com.renrovel.mobile_terminal_4.model.reports.routeAnimation;

import com.renrovel.mobile_terminal_4.helpers.CarMarker_helper;

import app.ui.Thermometers;

/**
 * One point of an animated route; boxed fields are null when the point carried no such reading,
 * while date, posOK and angle always hold a value.
 */
public class RouteAnimation$Event extends RouteAnimation$LatLon {
	public int date;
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
