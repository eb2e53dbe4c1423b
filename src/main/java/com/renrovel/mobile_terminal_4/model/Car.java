/*
 * Car only encloses Events, a LatLon extended with vehicle state: drivers, sensors, motion, power
 * and device status. All of it is read and written directly as public fields.
 */
package com.renrovel.mobile_terminal_4.model;

import com.renrovel.mobile_terminal_4.helpers.CarMarker_helper;
import com.renrovel.mobile_terminal_4.model.reports.routeAnimation.RouteAnimation;

import app.ui.Account;
import app.ui.AttachedDevice;
import app.ui.IconInfo;
import app.ui.IconInfo2;
import app.ui.SensorData;

import java.util.List;

public class Car {
/**
 * Extending RouteAnimation.LatLon lets an Events be passed wherever a LatLon is expected.
 */
public static class Events
        extends RouteAnimation.LatLon {
    /**
     * Final, so the instance is created once per object and never replaced, though its contents
     * can change.
     */
    public final SensorData busLine = new SensorData();
    public String firstDriverAccountId = "";
    public String firstDriverId;
    public List<IconInfo2> lineIcons;
    public boolean isPositionCorrect;
    public String secondDriverId;
    public boolean hasTachograph;
    /**
     * Public mutable fields with no logic. deviceStatus starts as DEAD and both id strings start
     * empty, so unset values read as dead or blank instead of null.
     */
    public int engineRPM;
    public int distance;
    public int speed;
    public int angle;
    public double powerSourceVoltage;
    public String vehicleId = "";
    public IconInfo iconDefinition;
    public CarMarker_helper.DeviceStatus deviceStatus = CarMarker_helper.DeviceStatus.DEAD;
    /**
     * drivingStatus and batteryStatus have no initializer and start null, unlike deviceStatus.
     */
    public CarMarker_helper.DrivingStatus drivingStatus;
    public int lastGpsSync;
    public int batteryLevel;
    public CarMarker_helper.BatteryStatus batteryStatus;
    /**
     * totalWeight is boxed, so it can be null, unlike the primitive counters around it.
     */
    public Integer totalWeight;
    public List<String> tags;
    public Account account;
    public AttachedDevice attachetDevice;
    public double fuel;
}
}
