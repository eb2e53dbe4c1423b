/*
 * Holds the state of one tracked vehicle in public fields that other code reads and writes
 * directly, covering its identity, map display, crew, sensors and chat messages.
 */
package valvirel;

import android.graphics.Bitmap;

import app.ui.ChatMessage;
import app.ui.Driver;
import app.ui.EtollSentRecord;
import app.ui.VehicleLine;

import com.google.android.gms.maps.model.Marker;
import com.renrovel.mobile_terminal_4.helpers.CarMarker_helper;
import com.renrovel.mobile_terminal_4.model.Car;

import java.util.List;

import app.ui.Thermometer;

public class Vehicle {
    public Car.Events carEvent = new Car.Events();
	public String id = "";
	public String objectType = "";
	public CarMarker_helper.Classification classification = CarMarker_helper.Classification.mobileDevice;
	public long selectedTimestamp = 1;//The date at which this marker was selected

	public Marker marker = null;
	public String name;
	public Bitmap titleB;
	public EtollSentRecord sent;
	public List<ChatMessage> messages;
	/**
	 * Final, so any thread that synchronizes on it always sees the same lock object.
	 */
	public final Object messagesLock = new Object();
	public Driver driver1;
	public Driver driver2;
	public List<Thermometer> thermometers;
	public int lastMessageServerTime;
	public boolean canEnDisAlarm;
	public List<VehicleLine> lines;
	public boolean isMarked;
	public boolean isSelected;
	public String registrationNo;
	public String contactPhoneNo;
	public boolean useFuelProbe;
	public boolean normalMarker;


	/**
	 * Sets name and clears titleB; other fields keep their declared initial values, so reference
	 * fields without an initializer start as null, flags as false and lastMessageServerTime as
	 * zero.
	 */
	public Vehicle(Marker marker, String name) {
		this.name = name;
		this.titleB = null;
	}
}
