/*
 * Routes a click to one of five actions. The constructor overload picks the action and stores it
 * as an integer mode, along with two untyped references that onClick casts back to the types that
 * overload took. Mode 0 fills an about screen with a bundled license text and schedules a delayed
 * follow-up. Mode 1 switches an orders list layout, mode 3 dismisses a message dialog and mode 4
 * lists an order's attachment names in a dialog. Mode 2 validates the temperature alarm held in
 * the activity's static alarmSettings, rewriting its phone and email lists, then either serializes
 * it to JSON for TemperatureAlarmManager along with a callback or shows an error dialog.
 */
package app.ui;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSpinner;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.renrovel.mobile_terminal_4.activities.About_Activity;
import com.renrovel.mobile_terminal_4.activities.OrdersPreview_Activity;
import com.renrovel.mobile_terminal_4.activities.TemperatureAlarm_Activity;
import com.renrovel.mobile_terminal_4.helpers.ui.InstantAppCompatAutoCompleteTextView;
import com.renrovel.mobile_terminal_4.model.reports.orders.OrderTask2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.renrovel.seris_smart_gps.R;

import static com.renrovel.mobile_terminal_4.activities.TemperatureAlarm_Activity.alarmSettings;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick and is fixed by the constructor: 0 about, 1 orders preview, 2
     * temperature alarm, 3 message dialog, 4 order attachments. Each branch casts target and
     * sourceView without checks, so this value must match what they hold.
     */
    public final int mode;
    /**
     * Typed as Object so one class serves every mode; a branch that casts it to another type than
     * its constructor stored would throw ClassCastException on click.
     */
    public final Object target;
    /**
     * Second collaborator for each mode; it is a view only in modes 0 and 1, and a callback,
     * dialog helper or order in the other modes.
     */
    public final Object sourceView;

    /**
     * Each overload fixes the mode together with the types of target and sourceView, so the
     * pairing onClick relies on is settled at construction.
     */
    public ActionClickListener(OrdersPreview_Activity target,
                                AppCompatImageView sourceView) {
        this.mode = 1;
        this.target = target;
        this.sourceView = sourceView;
    }

    public ActionClickListener(TemperatureAlarm_Activity target,
                                TemperatureAlarmManager.AlarmResultCallback sourceView) {
        this.mode = 2;
        this.target = target;
        this.sourceView = sourceView;
    }

    public ActionClickListener(NewsDialog target,
                                MessageDialog sourceView) {
        this.mode = 3;
        this.target = target;
        this.sourceView = sourceView;
    }

    public ActionClickListener(OrderDetailsBuilder target,
                                OrderTask2 sourceView) {
        this.mode = 4;
        this.target = target;
        this.sourceView = sourceView;
    }

    public ActionClickListener(About_Activity target,
                                Button sourceView) {
        this.mode = 0;
        this.target = target;
        this.sourceView = sourceView;
    }

    @Override
    public final void onClick(View view) {
        // Modes 1, 3 and 4 act at once. Mode 0 reads an asset synchronously on the click thread,
        // and mode 2 can return early without reaching its error dialog.
        switch (mode) {
            case 0: {
                About_Activity activity = (About_Activity) this.target;
                Button okButton = (Button)this.sourceView;
                TextView licenseView = activity.findViewById(R.id.about_licenseText);
                StringBuilder licenseText = new StringBuilder();
                // stays empty when the license asset can't be read
                String licenseContent = "";

                try {
                    // Reads the whole asset line by line and appends a newline after every line,
                    // so a non-empty text always ends with one.
                    InputStream inputStream = activity.getAssets().open("licenses/license.txt");

                    try {
                        BufferedReader reader = new BufferedReader(
                                new InputStreamReader(inputStream, StandardCharsets.UTF_8));

                        try {
                            String line;
                            while ((line = reader.readLine()) != null) {
                                licenseText.append(line).append("\n");
                            }

                            String text = licenseText.toString();
                            reader.close();

                            if (inputStream != null) {
                                inputStream.close();
                            }

                            licenseContent = text;
                        } catch (Throwable throwable) {
                            try {
                                reader.close();
                            } catch (Throwable suppressed) {
                                throwable.addSuppressed(suppressed);
                            }

                            throw throwable;
                        }
                    } catch (Throwable throwable) {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (Throwable suppressed) {
                                throwable.addSuppressed(suppressed);
                            }
                        }

                        throw throwable;
                    }
                } catch (IOException ex) {
                }

                // Runs on every click whether or not the read succeeded, replacing whatever text
                // the view held before.
                licenseView.setText(licenseContent);

                android.os.Handler handler = new Handler(Looper.getMainLooper());
                Runnable runnable = new ActionRunnable(activity, okButton);

                // Queues ActionRunnable with the activity and button on the main looper 90 ms
                // later, so it runs after this handler returns and after the license text has been
                // set.
                handler.postDelayed(runnable, 90L);
                break;
            }
            case 1: {
                OrdersPreview_Activity activity = (OrdersPreview_Activity) this.target;
                AppCompatImageView imageView = (AppCompatImageView)this.sourceView;

                // Reads the image view's selected state at click time; nothing is stored here, so
                // whatever sets that state decides which layout is requested.
                activity.setListMode(imageView.isSelected());
                break;
            }
            case 2: {
                TemperatureAlarm_Activity activity = (TemperatureAlarm_Activity) this.target;
                TemperatureAlarmManager.AlarmResultCallback callback =
                        (TemperatureAlarmManager.AlarmResultCallback)this.sourceView;
                String alarmJson = null;

                boolean isValid = false;
                // Shared title for every error dialog this branch can show; errorMessage is
                // assigned only on the paths that end in that dialog.
                String errorTitle = activity.getString(R.string.temperaturesAlarm);
                String errorMessage;

                // Validation runs in three stages, thermometers first, then phone rows, then email
                // rows, and the first failing stage picks the message. An alarm with no
                // thermometers counts as unfilled.
                if (alarmSettings.alarm.thermometers.size() == 0) {
                    errorMessage = activity.getString(R.string.fillAllFields);
                } else {
                    Iterator<AlarmSettings> iter = alarmSettings.alarm.thermometers.iterator();
                    // Set to true before the loop so an all-valid list passes; the loop stops at
                    // the first thermometer whose isValid is false.
                    isValid = true;

                    while (iter.hasNext()) {
                        if (!iter.next().isValid()) {
                            isValid = false;
                            break;
                        }
                    }

                    if (!isValid) {
                        errorMessage = activity.getString(R.string.fillAllFields);
                    } else {
                        if (alarmSettings.alarmNotifications == null) {
                            alarmSettings.alarmNotifications = new AlarmNotifications();
                        }

                        // The list is emptied before refilling so repeated clicks do not pile up
                        // numbers from earlier attempts.
                        if (alarmSettings.alarmNotifications.phoneNumbers == null) {
                            alarmSettings.alarmNotifications.phoneNumbers = new ArrayList<>();
                        } else {
                            alarmSettings.alarmNotifications.phoneNumbers.clear();
                        }

                        isValid = true;

                        // With no phone rows this stage passes and the phone list stays empty.
                        if (!activity.phoneNumberRows.isEmpty()) {
                            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
                            // A CountryLoader is built on each click only to read its countryCodes
                            // map, whose keys are compared with the plus-prefixed dial code.
                            HashMap<String, String> map =
                                    (new CountryLoader(activity)).countryCodes;

                            for(View row : activity.phoneNumberRows) {

                                String countryCode =
                                        ((InstantAppCompatAutoCompleteTextView) row.findViewById(R.id.phoneDialCode)).getText().toString();
                                AppCompatEditText phone = row.findViewById(R.id.phoneNoEmail);
                                String oneInput = phone.getText().toString();
                                // A row counts only when both fields are non-empty; one empty
                                // field fails the whole stage rather than skipping the row.
                                boolean rowFilled = !countryCode.isEmpty() && !oneInput.isEmpty();

                                if (rowFilled) {
                                    // Example: a typed code 44 becomes +44, which must then be a
                                    // key in countryCodes. The text +44 followed by the number
                                    // must then parse and pass isValidNumber, with the leading
                                    // plus supplying the country so the empty region is not
                                    // needed.
                                    if (!countryCode.startsWith("+")) {
                                        countryCode = "+" + countryCode;
                                    }

                                    if (map.containsKey(countryCode)) {
                                        try {
                                            Phonenumber.PhoneNumber number
                                                    = util.parse(countryCode + oneInput, "");

                                            if (!util.isValidNumber(number)) {
                                                rowFilled = false;
                                            }
                                        } catch (NumberParseException ex) {
                                            rowFilled = false;
                                        }
                                    } else {
                                        rowFilled = false;
                                    }
                                }

                                // validation stops at the first invalid row
                                if (!rowFilled) {
                                    isValid = false;
                                    // Moves focus to the failing row's number field and opens the
                                    // keyboard; numbers from rows accepted before it remain in
                                    // alarmSettings.
                                    activity.focusAndShowKeyboard(phone);
                                    break;
                                } else {
                                    ((AppCompatSpinner) row.findViewById(R.id.countryCodeSpinner)).getSelectedItem().toString();
                                    // Stored as the normalized code, one space and the number as
                                    // typed, so +44 and 7400123456 give +44 7400123456.
                                    alarmSettings.alarmNotifications.phoneNumbers.add(
                                            countryCode + " " + oneInput
                                    );
                                }
                            }
                        }

                        // A phone failure ends here, before the email list is touched, so that
                        // list keeps its contents from earlier clicks.
                        if (!isValid) {
                            errorMessage = activity.getString(R.string.enterValidPhoneNumber);
                        } else {
                            if (alarmSettings.alarmNotifications == null) {
                                alarmSettings.alarmNotifications = new AlarmNotifications();
                            }

                            if (alarmSettings.alarmNotifications.emails == null) {
                                alarmSettings.alarmNotifications.emails = new ArrayList<>();
                            } else {
                                alarmSettings.alarmNotifications.emails.clear();
                            }

                            isValid = true;

                            // With no email rows this stage passes and the cleared email list
                            // stays empty.
                            if (!activity.emailRows.isEmpty()) {
                                Iterator<View> emailItr = activity.emailRows.iterator();
                                AppCompatEditText email = null;

                                while(emailItr.hasNext()) {
                                    email = emailItr.next().findViewById(R.id.phoneNoEmail);
                                    String oneInput = email.getText().toString();
                                    String[] emailAddress = oneInput.split("@");

                                    boolean rowFilled = false;

                                    if (!oneInput.isEmpty() && emailAddress.length == 2) {
                                        // Requires a non-empty part before the @ and a domain that
                                        // does not begin with a dot; b.c then passes the dot count
                                        // with one dot.
                                        if (emailAddress[0].length() != 0 && emailAddress[1].length() != 0
                                                && !emailAddress[1].startsWith(".")) {
                                            // the domain part must contain at least one dot
                                            String domain = emailAddress[1];
                                            int dotCount = 0;

                                            for (int i = 0; i < domain.length(); i++) {
                                                if (domain.charAt(i) == '.') {
                                                    dotCount++;
                                                }
                                            }

                                            if (dotCount >= 1) {
                                                rowFilled = true;
                                            }
                                        }
                                    }

                                    if (!rowFilled) {
                                        isValid = false;
                                        // Focuses the failing email field and opens the keyboard;
                                        // addresses from rows accepted before it remain in the
                                        // list.
                                        activity.focusAndShowKeyboard(email);
                                        break;
                                    } else {
                                        alarmSettings.alarmNotifications.emails.add(oneInput);
                                    }
                                }

                            }

                            if (!isValid) {
                                errorMessage = activity.getString(R.string.enterValidEmailAddress);
                            } else {
                                Alarm alarm = alarmSettings.alarm;

                                if (alarm == null || alarm.thermometers == null || alarm.thermometers.size() == 0) {
                                    return;
                                }

                                    try {
                                        // The keys id and name are written only when present, and
                                        // a blank name is left out. The description, symbolId,
                                        // color, useDefaultNotification and active keys are
                                        // written every time.
                                        JSONObject aObject = new JSONObject();

                                        if (alarmSettings.getId() != null) {
                                            aObject.put("id", alarmSettings.getId());
                                        }
                                        if (alarmSettings.name != null &&
                                                !alarmSettings.name.isEmpty()) {
                                            aObject.put("name", alarmSettings.name);
                                        }
                                        aObject.put("description", alarmSettings.description);
                                        aObject.put("symbolId", alarmSettings.symbolId);
                                        aObject.put("color", alarmSettings.color);
                                        aObject.put("useDefaultNotification", alarmSettings.useDefaultNotification);
                                        aObject.put("active", alarmSettings.active);

                                        // Holds at most two objects, the phone one before the
                                        // email one. Each is filled by the activity's
                                        // putStringList under the key recipient, and an empty list
                                        // adds no object.
                                        JSONArray notifications = new JSONArray();

                                        if (alarmSettings.alarmNotifications != null) {
                                            if (alarmSettings.alarmNotifications.phoneNumbers
                                                    != null &&
                                                    !alarmSettings.alarmNotifications.phoneNumbers.isEmpty()) {
                                                JSONObject phones = new JSONObject();

                                                activity.putStringList(phones, alarmSettings.alarmNotifications.phoneNumbers,
                                                        "recipient");

                                                notifications.put(phones);
                                            }

                                            if (alarmSettings.alarmNotifications.emails
                                                    != null &&
                                                    !alarmSettings.alarmNotifications.emails.isEmpty()) {
                                                JSONObject emails = new JSONObject();

                                                activity.putStringList(emails, alarmSettings.alarmNotifications.emails,
                                                        "recipient");

                                                notifications.put(emails);
                                            }
                                        }

                                        // Written even when empty, so an alarm without recipients
                                        // is sent with an empty notifications array.
                                        aObject.put("notifications", notifications);

                                        if (alarmSettings.vehicles != null &&
                                                !alarmSettings.vehicles.isEmpty()) {
                                            activity.putStringList(aObject, alarmSettings.vehicles,
                                                    "vehicles");
                                        }
                                        // alarmData is placed in aObject before its thermometers
                                        // array is added. The text is produced only by the
                                        // toString call at the end, so the later addition still
                                        // appears in it.
                                        JSONObject alarmData = new JSONObject();

                                        alarmData.put("cause", alarmSettings.alarm.cause);
                                        alarmData.put("zoneType", alarmSettings.alarm.zoneType);

                                        aObject.put("alarm", alarmData);

                                        if (alarmSettings.alarm.thermometers != null) {
                                            JSONArray thermometers = new JSONArray();

                                            // Each thermometer becomes one object holding only its
                                            // low and high temperature, in list order.
                                            for (AlarmSettings zone : alarmSettings.alarm.thermometers) {
                                                JSONObject oneZone = new JSONObject();
                                                oneZone.put("temperatureLo", zone.getTemperatureLo());
                                                oneZone.put("temperatureHi", zone.getTemperatureHi());
                                                thermometers.put(oneZone);
                                            }

                                            alarmData.put("thermometers", thermometers);
                                        }

                                        alarmJson = aObject.toString();
                                    } catch (JSONException ex) {
                                        // The exception is logged and alarmJson stays null, so the
                                        // check below ends the click with neither a save nor an
                                        // error dialog.
                                        Logger2.error("(alarmObjToJSON:JSONObject parse) ", ex);
                                    }

                                // Passes the serialized alarm to a new TemperatureAlarmManager,
                                // together with the callback given at construction.
                                if (alarmJson == null) {
                                    return;
                                }

                                (new TemperatureAlarmManager(activity)).saveAlarmDefinition("", 0, 0,
                                        alarmJson, callback);

                                // Both the save path and the silent stops return early, so only
                                // the paths that assigned errorMessage reach the error dialog
                                // after the nested blocks.
                                return;
                            }
                        }
                    }
                }

                (new MessageDialog()).showSimpleDialogIfActive(activity, errorTitle, errorMessage,
                        activity.getString(R.string.close));

                break;
            }
            case 3: {
                MessageDialog dialogHelper = (MessageDialog)this.sourceView;

                // Closes the dialog held by the MessageDialog given at construction.
                dialogHelper.dialog.dismiss();

                break;
            }
            case 4: {
                OrderDetailsBuilder orderBuilder = (OrderDetailsBuilder)this.target;
                OrderTask2 order = (OrderTask2)this.sourceView;

                ArrayList<String> files = new ArrayList<>();

                // Names are collected in getAttachments order, so position n in the dialog's list
                // matches attachment n of the order that is also handed to MapMenuClickListener.
                for(Attachment file: order.getAttachments()) {
                    files.add(file.getFileName());
                }

                // Each name is shown through the item_attachment layout, using the builder's
                // context, which also supplies the title and the uppercased close label.
                ArrayAdapter<String> attachList =
                        new ArrayAdapter<>(orderBuilder.context, R.layout.item_attachment, files);

                (new MessageDialog()).showListDialog(orderBuilder.context,
                        orderBuilder.context.getString(R.string.attachments), attachList, true, false,
                        orderBuilder.context.getString(R.string.close).toUpperCase(),
                        new MapMenuClickListener(orderBuilder, order), null);

                break;
            }
        }

    }

}
