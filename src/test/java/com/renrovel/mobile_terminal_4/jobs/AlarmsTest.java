/*
 * Tests the temperature-alarm editor against BackEndServer. Each test signs in with data that
 * gives the truck thermometers and alarms, opens the truck's panel through its map marker, drives
 * TemperatureAlarm_Activity, and checks server.data for what was saved or left alone. The helpers
 * share the map field set by tapAlarmButton, and stop() ends the map and the server after each
 * test.
 */
package com.renrovel.mobile_terminal_4.jobs;

import static com.renrovel.mobile_terminal_4.SignIn.find;
import static com.renrovel.mobile_terminal_4.SignIn.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renrovel.mobile_terminal_4.SignIn;
import com.renrovel.mobile_terminal_4.activities.Map_Activity;
import com.renrovel.mobile_terminal_4.activities.TemperatureAlarm_Activity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import pl.renrovel.seris_smart_gps.R;
import valvirel.Vehicle;

/** A vehicle's temperature alarms listed, added, edited and deleted from the vehicle panel. */
@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {
    /** Two thermometers on the truck; alarms of the test's own. */
    static String data(String thermometers, String alarms) {
        // Two text replacements on SignIn.DATA: the thermometer fields go into the truck's
        // position right after its speed, and an alarms array goes in before the logged key. If
        // DATA's wording changes, replace matches nothing and the data stays as it was.
        return SignIn.DATA.replace("\"speed\": 54,", "\"speed\": 54, " + thermometers)
                .replace("\"logged\":", "\"alarms\": " + alarms + ", \"logged\":");
    }

    /**
     * Readings for the truck's two thermometers, spliced into its position by data().
     */
    static final String TWO = "\"dallasTemperature1\": -18.5, \"dallasTemperature2\": -20,";
    /**
     * Two alarms on v1: al1 is a temperature alarm with two ranges, an extra condition and two
     * recipient lists, and al2 is a speed alarm that the chooser leaves out.
     */
    static final String ALARM = ("[{'id': 'al1', 'name': 'Frozen goods', 'description': '', 'symbolId': '', 'color': '#222222',"
            + " 'useDefaultNotification': true, 'active': true, 'vehicles': ['v1'], 'additionalConditions': 'Obowiązuje w okresach: 8-16',"
            + " 'notifications': [{'recipient': ['+48 600123456', 'cold@firm.pl']}],"
            + " 'alarm': {'cause': 'TEMPERATURE_LEVEL_EXCEDEED', 'zoneType': 'EVERYWHERE', 'thermometers': [{'temperatureLo': -25, 'temperatureHi': -15}, {'temperatureLo': -30, 'temperatureHi': -10}]}},"
            + " {'id': 'al2', 'name': 'Speeding', 'vehicles': ['v1'], 'alarm': {'cause': 'SPEED'}}]").replace('\'', '"');

    Map_Activity map;

    @After
    public void stop() throws Exception {
        SignIn.stop();
    }

    /** Signs in, taps the truck's marker and the panel's 'temperature alarm' button. */
    void tapAlarmButton(String json) throws Exception {
        SignIn.signedIn(json, "anna", "secret");
        map = SignIn.map(null).get();
        // Waits for the map's data and for the truck's marker to be on the map, so the click below
        // reaches a marker that is shown.
        SignIn.until(() -> map.dataReady && Map_Activity.vehicles.stream().anyMatch(v -> "v1".equals(v.id) && map.googleMap.markers.contains(v.marker)));
        Vehicle truck = Map_Activity.vehicles.stream().filter(v -> "v1".equals(v.id)).findFirst().get();
        // Calls the marker click listener directly, as a tap on the marker would, which opens the
        // panel holding the alarm button.
        map.googleMap.onMarkerClickListener.onMarkerClick(truck.marker);
        idle();
        map.findViewById(R.id.carAddTemperatureAlarm).performClick();
    }

    TemperatureAlarm_Activity editor() throws Exception {
        // Polls with peek, which leaves the intent in place, so getNextStartedActivity below still
        // returns it.
        SignIn.until(() -> shadowOf(map).peekNextStartedActivity() != null);
        Intent next = shadowOf(map).getNextStartedActivity();
        // The editor receives the vehicle through the CAR_SN extra, which must be v1 here.
        assertEquals("v1", next.getStringExtra("CAR_SN"));
        return Robolectric.buildActivity(TemperatureAlarm_Activity.class, next).setup().get();
    }

    static void idle() {
        SignIn.idle();
    }

    /**
     * Sets a row's range through its dialog in one step; mistakesAreToldAndNothingIsSent opens the
     * dialog itself so it can try a second range in it.
     */
    static void range(TemperatureAlarm_Activity editor, int row, int from, int to) {
        set(openRange(editor, row), from, to);
    }

    static AlertDialog openRange(TemperatureAlarm_Activity editor, int row) {
        ((ViewGroup) editor.findViewById(R.id.tempAlarm_viewLayout)).getChildAt(row).findViewById(R.id.routeAnimation_selectDriverLayout).performClick();
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Picks whole degrees in the range dialog and taps Set. */
    static void set(AlertDialog dialog, int from, int to) {
        ((NumberPicker) dialog.findViewById(R.id.fromPickerIntegers)).setValue(150 + from);
        ((NumberPicker) dialog.findViewById(R.id.toPickerIntegers)).setValue(150 + to);
        // The pickers above hold the degree plus 150, so -25 is set as 125 and 8 as 158; Set then
        // accepts or refuses the range.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    static String rangeText(TemperatureAlarm_Activity editor, int row) {
        // Reads the row's range label; until a range is set, it shows the enterRange text.
        return ((TextView) ((ViewGroup) editor.findViewById(R.id.tempAlarm_viewLayout)).getChildAt(row).findViewById(R.id.driver_selected)).getText().toString();
    }

    /** Adds a notification row (phone or e-mail) and types into it. */
    static void addRow(TemperatureAlarm_Activity editor, int button, int layout, String dialCode, String text) {
        editor.findViewById(button).performClick();
        ViewGroup rows = editor.findViewById(layout);
        // The new row is always the last child, so the typing goes into the row just added even
        // when earlier rows exist.
        View row = rows.getChildAt(rows.getChildCount() - 1);
        // Only phone rows have a dial-code field; e-mail rows pass null and skip it.
        if (dialCode != null) ((EditText) row.findViewById(R.id.phoneDialCode)).setText(dialCode);
        ((EditText) row.findViewById(R.id.phoneNoEmail)).setText(text);
    }

    static void confirm() throws InterruptedException {
        // Confirms a removal by pressing the positive button of the dialog asking
        // remove_questionMark.
        SignIn.dialog(((android.content.Context) org.robolectric.RuntimeEnvironment.getApplication()).getString(R.string.remove_questionMark))
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aNewAlarmIsAddedWithRangesAndRecipients() throws Exception {
        // With an empty alarms array, the button opens the editor straight away, in add mode.
        tapAlarmButton(data(TWO, "[]"));
        TemperatureAlarm_Activity editor = editor();
        assertEquals("Add", ((TextView) editor.findViewById(R.id.tempAlarm_update)).getText().toString());
        range(editor, 0, -25, -15);
        range(editor, 1, -30, -10);
        assertEquals("From -25.0°C to -15.0°C", rangeText(editor, 0));
        // The dial code and the number come back joined, with a plus and a space, in one saved
        // recipient.
        addRow(editor, R.id.tempAlarm_notificationsAddPhoneNo, R.id.tempAlarm_notificationsPhoneNumbersLayout, "48", "600123456");
        addRow(editor, R.id.tempAlarm_notificationsAddEmail, R.id.tempAlarm_notificationsEmailsLayout, null, "cold@firm.pl");
        // Both e-mail addresses end up in a single recipient list, placed after the phone's list.
        addRow(editor, R.id.tempAlarm_notificationsAddEmail, R.id.tempAlarm_notificationsEmailsLayout, null, "night@depot.firm.pl");
        editor.findViewById(R.id.tempAlarm_update).performClick();
        // until keeps the clock moving while the save request runs; the editor finishes once the
        // request is answered.
        SignIn.until(editor::isFinishing);

        JsonArray alarms = SignIn.server.data.getAsJsonArray("alarms");
        // Fields are compared as Gson's compact JSON text, so the order of keys and entries must
        // match as well.
        assertEquals(1, alarms.size());
        JsonObject saved = alarms.get(0).getAsJsonObject();
        assertEquals("[\"v1\"]", saved.get("vehicles").toString());
        assertEquals("[{\"recipient\":[\"+48 600123456\"]},{\"recipient\":[\"cold@firm.pl\",\"night@depot.firm.pl\"]}]", saved.get("notifications").toString());
        assertEquals("{\"cause\":\"TEMPERATURE_LEVEL_EXCEDEED\",\"zoneType\":\"EVERYWHERE\",\"thermometers\":[{\"temperatureLo\":-25,\"temperatureHi\":-15},{\"temperatureLo\":-30,\"temperatureHi\":-10}]}",
                saved.get("alarm").toString());
        // The success message appears on the map, read through EtollSentTest.snackbar.
        SignIn.until(() -> EtollSentTest.snackbar(map).equals(map.getString(R.string.alarmAddedEdited)));
    }

    @Test
    public void anAlarmIsPickedEditedStrippedOfItsConditionsAndDeleted() throws Exception {
        tapAlarmButton(data(TWO, ALARM));
        // With alarms present, the button first shows a chooser dialog; the wait is for it to be
        // showing and to list Frozen goods.
        SignIn.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Frozen goods"));
        ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class, null);
        assertEquals(1, list.getCount()); // the speed alarm is not a temperature alarm
        // Clicks the first list item, as a user's tap on it would.
        list.performItemClick(list.getChildAt(0), 0, 0);
        TemperatureAlarm_Activity editor = editor();
        // Row 1 shows al1's second range, so the editor was filled from the picked alarm.
        assertEquals("From -30.0°C to -10.0°C", rangeText(editor, 1));
        ViewGroup phones = editor.findViewById(R.id.tempAlarm_notificationsPhoneNumbersLayout);
        assertEquals("600123456", ((TextView) phones.getChildAt(0).findViewById(R.id.phoneNoEmail)).getText().toString());
        assertTrue(((android.widget.CheckBox) editor.findViewById(R.id.tempAlarm_notificationsUseDefaultCheckBox)).isChecked());

        // Removing the condition reaches the server as soon as it is confirmed, before any save,
        // while the editor stays open.
        editor.findViewById(R.id.tempAlarm_deleteAddCond).performClick();
        confirm();
        SignIn.until(() -> editor.findViewById(R.id.tempAlarm_additionalCondLayout).getVisibility() == View.GONE);
        JsonObject stored = SignIn.server.data.getAsJsonArray("alarms").get(0).getAsJsonObject();
        assertFalse(stored.has("additionalConditions"));

        // Only row 0 changes. After the update the data still holds two alarms, with the edited
        // al1 now last and its second range unchanged.
        range(editor, 0, -22, -12);
        editor.findViewById(R.id.tempAlarm_update).performClick();
        SignIn.until(editor::isFinishing);
        JsonArray alarms = SignIn.server.data.getAsJsonArray("alarms");
        assertEquals(2, alarms.size());
        JsonObject edited = alarms.get(1).getAsJsonObject();
        assertEquals("al1", edited.get("id").getAsString());
        assertEquals("[{\"temperatureLo\":-22,\"temperatureHi\":-12},{\"temperatureLo\":-30,\"temperatureHi\":-10}]", edited.getAsJsonObject("alarm").get("thermometers").toString());

        // The editor is reopened through the chooser, which now lists the edited al1.
        map.findViewById(R.id.carAddTemperatureAlarm).performClick();
        SignIn.until(() -> ShadowDialog.getLatestDialog().isShowing() && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class, null) != null);
        list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class, null);
        list.performItemClick(list.getChildAt(0), 0, 0);
        TemperatureAlarm_Activity again = editor();
        // Deleting al1 leaves only al2 in the data, and the map then shows alarmDeleted.
        again.findViewById(R.id.tempAlarm_deleteAlarm).performClick();
        confirm();
        SignIn.until(again::isFinishing);
        assertEquals(1, SignIn.server.data.getAsJsonArray("alarms").size());
        assertEquals("al2", SignIn.server.data.getAsJsonArray("alarms").get(0).getAsJsonObject().get("id").getAsString());
        SignIn.until(() -> EtollSentTest.snackbar(map).equals(map.getString(R.string.alarmDeleted)));
    }

    @Test
    public void mistakesAreToldAndNothingIsSent() throws Exception {
        tapAlarmButton(data(TWO, "[]"));
        TemperatureAlarm_Activity editor = editor();
        // Saving with no range set is refused with the fillAllFields dialog.
        editor.findViewById(R.id.tempAlarm_update).performClick(); // no range yet
        SignIn.dialog(editor.getString(R.string.fillAllFields)).dismiss();
        AlertDialog picker = openRange(editor, 0);
        set(picker, 8, 2); // reversed: the picker stays open
        // A reversed range is refused: the row keeps its enterRange text and the dialog stays open
        // for the next set call.
        SignIn.dialog(editor.getString(R.string.incorrectTemperatureRange)).dismiss();
        assertTrue(picker.isShowing());
        assertEquals(editor.getString(R.string.enterRange), rangeText(editor, 0));
        set(picker, 2, 8);
        // After row 0 gets 2 to 8 in the still-open dialog, row 1 gets the same range.
        range(editor, 1, 2, 8);
        // A two-digit number fails the phone check when saving.
        addRow(editor, R.id.tempAlarm_notificationsAddPhoneNo, R.id.tempAlarm_notificationsPhoneNumbersLayout, "+48", "12");
        editor.findViewById(R.id.tempAlarm_update).performClick();
        SignIn.dialog(editor.getString(R.string.enterValidPhoneNumber)).dismiss();
        ((EditText) ((ViewGroup) editor.findViewById(R.id.tempAlarm_notificationsPhoneNumbersLayout)).getChildAt(0).findViewById(R.id.phoneNoEmail)).setText("600123456");
        // After the phone is corrected, this address is refused with enterValidEmailAddress.
        addRow(editor, R.id.tempAlarm_notificationsAddEmail, R.id.tempAlarm_notificationsEmailsLayout, null, "cold@firm");
        editor.findViewById(R.id.tempAlarm_update).performClick();
        SignIn.dialog(editor.getString(R.string.enterValidEmailAddress)).dismiss();
        // Every refusal keeps the editor open and sends nothing, so the server's alarms array
        // stays empty.
        assertFalse(editor.isFinishing());
        assertEquals(0, SignIn.server.data.getAsJsonArray("alarms").size());

        // The van has no thermometer fields in this data, so its alarm button only shows
        // noThermometersInstalled and starts no activity.
        Vehicle van = Map_Activity.vehicles.stream().filter(v -> "v2".equals(v.id)).findFirst().get();
        map.googleMap.onMarkerClickListener.onMarkerClick(van.marker);
        idle();
        map.findViewById(R.id.carAddTemperatureAlarm).performClick();
        SignIn.dialog(map.getString(R.string.noThermometersInstalled));
        assertNull(shadowOf(map).getNextStartedActivity());
    }
}
