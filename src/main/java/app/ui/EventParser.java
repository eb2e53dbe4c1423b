/*
 * Turns JSON objects read from a Jackson stream into Event, Track and PinEventMarker records and
 * adds them to lists the caller supplies. Each parse method handles one object: the caller
 * positions the parser inside it, and the method pulls tokens until that object's END_OBJECT. A
 * record is added only if it passes a check on its timestamp, GPS flag or begin value. parseEvent
 * and parsePinEvents then pass progress counters to sendBusyProgress. It may broadcast the current
 * step and returns the step the caller must pass back on its next call.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.renrovel.mobile_terminal_4.helpers.CarMarker_helper.DeviceStatus;
import com.renrovel.mobile_terminal_4.helpers.CarMarker_helper.DrivingStatus;
import com.renrovel.mobile_terminal_4.model.map.MapClass.Track;
import com.renrovel.mobile_terminal_4.model.reports.routeAnimation.RouteAnimation.Event;
import com.renrovel.mobile_terminal_4.model.reports.routeAnimation.RouteAnimation.PinEventMarker;

import java.io.IOException;
import java.util.List;

public class EventParser {

	/**
	 * May be null, in which case sendBusyProgress sends nothing but still advances the step.
	 */
	public final Context context;

	public int parseEvent(JsonParser jParser, List<Event> list, int stream_length, int periodicity, int step) throws IOException {
		Event e = new Event();
		// Preset to -1 so that an object with no "angle" field can be told apart from one that
		// reports an angle of 0.
		e.angle = -1;

		while (jParser.nextToken() != JsonToken.END_OBJECT) {
			String field = jParser.getCurrentName();
			// Moves from the FIELD_NAME token to its value before reading it; names not matched
			// below are passed over without reading their value.
			jParser.nextToken();
			switch (field) {
				case "x":
					e.lon = jParser.getDoubleValue();
					break;
				case "y":
					e.lat = jParser.getDoubleValue();
					break;
				case "when":
					e.date = jParser.getIntValue();
					break;
				case "speed" :
					// Negative readings are clamped to zero, so a speed of -5 is stored as 0; the
					// same clamp is applied to adBlueLevel, rpm, satellites and distance.
					e.speed = Math.max(jParser.getIntValue(), 0);
					break;
				case "gpsIsOk":
					e.posOK = jParser.getBooleanValue();
					break;
				case "angle":
					e.angle = jParser.getIntValue();
					break;
				case "fuelLevel":
					float fuel = jParser.getFloatValue();
					e.fuelLevel = fuel < 0 ? 0 : fuel;
				break;
				case "dallasTemperature1":
					// The Thermometers holder is created on the first temperature field, so it
					// stays null for objects that carry no temperatures.
					if (e.thermometers == null) e.thermometers = new Thermometers();
					e.thermometers.therm1Temp = jParser.getFloatValue();
					break;
				case "dallasTemperature2":
					if (e.thermometers == null) e.thermometers = new Thermometers();
					e.thermometers.therm2Temp = jParser.getFloatValue();
					break;
				case "dallasTemperature3":
					if (e.thermometers == null) e.thermometers = new Thermometers();
					e.thermometers.therm3Temp = jParser.getFloatValue();
					break;
				case "dallasTemperature4":
					if (e.thermometers == null) e.thermometers = new Thermometers();
					e.thermometers.therm4Temp = jParser.getFloatValue();
					break;
				case "dallasTemperature5":
					if (e.thermometers == null) e.thermometers = new Thermometers();
					e.thermometers.therm5Temp = jParser.getFloatValue();
					break;
				case "dallasTemperature6":
					if (e.thermometers == null) e.thermometers = new Thermometers();
					e.thermometers.therm6Temp = jParser.getFloatValue();
					break;
				case "adBlueLevel":
					e.adBlueLevel = Math.max(jParser.getIntValue(), 0);
					break;
				case "rpm":
					e.engRPM = Math.max(jParser.getIntValue(), 0);
					break;
				case "engineTemperature":
					e.engineTemp = jParser.getIntValue();
					break;
				case "gpsSatellitesCount" :
					e.sats = (byte)Math.max(jParser.getIntValue(), 0);
					break;
				case "status" :
					// Any status text not listed, including an empty string, becomes noData.
					switch (jParser.getText()) {
						case "DRIVING":
							e.drivingStatus = DrivingStatus.driving;
							break;
						case "STANDING":
							e.drivingStatus = DrivingStatus.standing;
							break;
						case "STOPPING":
							e.drivingStatus = DrivingStatus.stopping;
							break;
						case "TOWING_OR_FRAUD":
							e.drivingStatus = DrivingStatus.towingOrFraud;
							break;
						default:
							e.drivingStatus = DrivingStatus.noData;
					}
					break;
				case "status2" :
					String status2 = jParser.getText();
					switch (status2) {
						case "ALIVE":
							e.deviceStatus = DeviceStatus.ALIVE;
							break;
						case "WOUNDED":
							e.deviceStatus = DeviceStatus.WOUNDED;
							break;
						case "DYING":
							e.deviceStatus = DeviceStatus.DYING;
							break;
						case "DEAD":
						// An explicit "DEAD" and any unrecognised text both give DEAD.
						default:
							e.deviceStatus = DeviceStatus.DEAD;
					}
					break;
				case "distance" :
					e.kmCounter = Math.max(jParser.getIntValue(), 0);
					break;
				case "powerSourceVoltage" :
					e.mainVoltage = jParser.getFloatValue();
					break;
			}
		}
		
		// Events with a zero timestamp or a bad GPS flag are dropped, but they still count toward
		// progress through the return below.
		if (e.date != 0 && e.posOK) {
			list.add(e);
		}
		return sendBusyProgress(stream_length, periodicity, step);
	}

	/**
	 * Reads the same position fields as parseTrack's Event counterpart, applies the same date and
	 * GPS filter, and reports no progress.
	 */
	public void parseTrack(JsonParser jParser, List<Track> list) throws IOException {
		Track t = new Track();

		while (jParser.nextToken() != JsonToken.END_OBJECT) {
			String field = jParser.getCurrentName();
			jParser.nextToken();
			switch (field) {
				case "x":
					t.lon = jParser.getDoubleValue();
					break;
				case "y":
					t.lat = jParser.getDoubleValue();
					break;
				case "when":
					t.date = jParser.getIntValue();
					break;
				case "gpsIsOk":
					t.posOK = jParser.getBooleanValue();
					break;
			}
		}

		if (t.date != 0 && t.posOK) {
			list.add(t);
		}
	}

	// Every "periodicity" items (up to step 100) broadcasts the current step and advances it.
	public final int sendBusyProgress(int stream_length, int periodicity, int step) {
		// For example, with periodicity 50 and step 7, a stream_length of 100 broadcasts 7 and
		// returns 8, while 101 returns 7 unchanged; a periodicity of 0 throws ArithmeticException.
		if (stream_length % periodicity == 0 && step <= 100) {

			if (context != null) {
				// Non-Activity contexts always broadcast, while an Activity that is finishing is
				// skipped; the step advances in either case.
				if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
					Intent intent = new Intent("BUSY_OFF_RECEIVER");
					Bundle b = new Bundle();
					b.putString("MESSAGE", "busyprogress");
					// The int step is widened to a float extra under the key "step".
					b.putFloat("step", step);
					intent.putExtras(b);
					LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
				}
			}
			++step;
		}
		return step;
	}

	public EventParser(Context context) {
		this.context = context;
	}

	public int parsePinEvents(JsonParser jParser, List<PinEventMarker> list, int type, int stream_length, int periodicity, int step) throws IOException {
		PinEventMarker pem = parsePinEventMarker(jParser, type);
		// Markers whose begin stayed 0, because the field was missing or zero, are not added, but
		// progress is still reported.
		if (pem.begin != 0) {
			list.add(pem);
		}
		return sendBusyProgress(stream_length, periodicity, step);
	}

	public final PinEventMarker parsePinEventMarker(JsonParser jParser, int type) throws IOException {
		PinEventMarker pem = new PinEventMarker();

		while (jParser.nextToken() != JsonToken.END_OBJECT) {
			String field = jParser.getCurrentName();
			jParser.nextToken();
			switch (field) {
				case "x" :
					pem.lon = jParser.getDoubleValue();
					break;
				case "y" :
					pem.lat = jParser.getDoubleValue();
					break;
				case "begin" :
					pem.begin = jParser.getIntValue();
					break;
				case "time" :
					pem.time = jParser.getIntValue();
					break;
				case "fuel":
					// The "fuel" figure is stored in the general value field.
					pem.value = jParser.getDoubleValue();
					break;
			}
		}
		// The type comes from the caller and is set after the loop, so every marker parsed in one
		// call shares it.
		pem.type = type;
		return pem;
	}

}
