/*
 * Builds a screen for editing one vehicle's temperature alarm: a row per thermometer showing its
 * range, and editable lists of notification phone numbers and e-mail addresses. Its data comes
 * from the static alarmSettings, which must be filled before the activity starts, and from the
 * intent extras CAR_SN, CAR_NAME and ADD_NEW_ALARM_DEFINITION. Every phone and e-mail row is
 * inflated, wired by addPhoneNumberRow or addEmailRow, and recorded in phoneNumberRows or
 * emailRows; the remove listeners keep those lists in step with the layouts. Tapping a thermometer
 * row opens a range dialog guarded by the shared PickerHelper.dialogShown flag, and
 * toggleAdditionalConditions expands or collapses sections while rotating their arrow icon.
 */
package com.renrovel.mobile_terminal_4.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.renrovel.mobile_terminal_4.helpers.AppUtils;
import com.renrovel.mobile_terminal_4.helpers.ui.InstantAppCompatAutoCompleteTextView;
import com.uxcam.UXCam;

import app.ui.ActionClickListener;
import app.ui.ActionListener;
import app.ui.AlarmActivityCallback;
import app.ui.AlarmNotificationClickListener;
import app.ui.AlarmNotifications;
import app.ui.AlarmSettings;
import app.ui.AlarmState;
import app.ui.AlarmZone;
import app.ui.FilteredListAdapter;
import app.ui.CoordinatePickerListener;
import app.ui.CountryInfo;
import app.ui.CountryLoader;
import app.ui.DefaultNotificationListener;
import app.ui.DeleteAlarmClickListener;
import app.ui.MessageDialog;
import app.ui.TemperatureRangeDialog;
import app.ui.ExpandClickListener;
import app.ui.MessageDialog;
import app.ui.PickerHelper;
import app.ui.RemoveAlarmClickListener;
import app.ui.TemperatureRangeDialog;
import app.ui.ViewAnimator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.renrovel.seris_smart_gps.R;

public class TemperatureAlarm_Activity extends BaseClass_Activity {
    /**
     * Shared singleton helper, used here for the orientation lock and the toolbar button.
     */
    public final AppUtils appUtils = AppUtils.InstanceHolder.instance;
    /**
     * Length caps for the inputs: 16 characters for a phone number and 60 for an e-mail; each
     * array is reused by every row of its kind.
     */
    public final InputFilter[] phoneNumberFilters = {new InputFilter.LengthFilter(16)},
            emailFilters = {new InputFilter.LengthFilter(60)};
    /**
     * Static, so the caller must assign it before starting the activity; onCreate reads its name,
     * thermometers, notification lists, default-notification flag and additional conditions.
     */
    public static AlarmZone alarmSettings;
    public FilteredListAdapter countryCodeAdapter;
    /**
     * Defaults to true when the extra is absent; true hides the delete button and the additional
     * conditions section, and relabels the update button as add.
     */
    public boolean addNewAlarm;
    /**
     * Rows in the order they were added; each remove listener deletes a row from both its list and
     * its layout, so the two stay equal.
     */
    public final List<View> phoneNumberRows = new ArrayList<>(), emailRows = new ArrayList<>();
    /**
     * Digit key listener shared by all phone number fields; it is created in onCreate before any
     * row is added, because addPhoneNumberRow installs it.
     */
    public DigitsKeyListener events;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temperature_alarm);
        appUtils.lockPortraitOrientation(this);
        UXCam.startWithKey("YOUR_UXCAM_APP_KEY");
        // Both forms are built with sign and decimal both false, so the field accepts plain digits
        // only; API 26 and later also take the default locale.
        events = Build.VERSION.SDK_INT >= 26
                ? DigitsKeyListener.getInstance(java.util.Locale.getDefault(), false, false)
                : DigitsKeyListener.getInstance(false, false);

        Intent i = getIntent();
        final String carSN = i.getStringExtra("CAR_SN");
        addNewAlarm = i.getBooleanExtra("ADD_NEW_ALARM_DEFINITION", true);
        // Without a serial number or at least one thermometer there is nothing to edit, so the
        // screen is left; the return stops any view from being wired.
        if (carSN == null || carSN.isEmpty() || alarmSettings == null || alarmSettings.alarm == null || alarmSettings.alarm.thermometers == null || alarmSettings.alarm.thermometers.size() == 0) {
            onBackPressed();
            return;
        }
        String carName = i.getStringExtra("CAR_NAME");

        Toolbar toolbar = findViewById(R.id.routeAnimation_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        ((AppCompatTextView) toolbar.findViewById(R.id.toolbar_customTitle)).setText(getString(R.string.temperaturesAlarm));
        // The subtitle has two lines, the alarm name (empty when null) and then the car name; with
        // no car name the subtitle is left unset.
        if (carName != null) {
            String alarmName = alarmSettings.name;
            if (alarmName == null) {
                alarmName = "";
            }
            ((AppCompatTextView) toolbar.findViewById(R.id.toolbar_customSubtitle)).setText(alarmName.concat("\n").concat(carName));
        }
        // The integer given to ActionListener separates the toolbar button (0) from the add-phone
        // (1) and add-e-mail (2) buttons wired below.
        appUtils.createToolbarButton(this, toolbar).setOnClickListener(new ActionListener(this, 0));

        ViewGroup layoutContainer = findViewById(R.id.tempAlarm_viewLayout);
        String thermometer = getString(R.string.thermometer) + " ";
        // One padding value is applied above and below every thermometer row.
        int i_, padding = getResources().getDimensionPixelOffset(R.dimen.temperatureAlarmViewPadding);
        // Numbering starts at 1, so the second thermometer's title is the thermometer string, a
        // space and "2".
        i_ = 1;
        for (AlarmSettings alarm_ : alarmSettings.alarm.thermometers) {
            AlarmState view = new AlarmState(this, null);
            view.setPadding(0, padding, 0, padding);
            layoutContainer.addView(view);
            ((TextView) view.findViewById(R.id.routeAnimation_title)).setText(thermometer.concat(String.valueOf(i_)));
            i_++;
            setSelectedDriverText(alarm_, view);
            // The listener captures this thermometer and its row, so the range dialog it opens
            // belongs to that row alone.
            view.findViewById(R.id.routeAnimation_selectDriverLayout).setOnClickListener(new SelectDriverClickListener(alarm_, view));
        }

        List<CountryInfo> countries;
        CountryLoader cl = new CountryLoader(this);
        countries = cl.countries;
        // One adapter is built from the loaded country list and shared by every dial code field.
        countryCodeAdapter = new FilteredListAdapter(this, R.layout.item_dial_code, countries);

        CheckBox checkBox = findViewById(R.id.tempAlarm_notificationsUseDefaultCheckBox);
        checkBox.setChecked(alarmSettings.useDefaultNotification);
        checkBox.setOnCheckedChangeListener(DefaultNotificationListener.INSTANCE);

        AlarmNotifications notifications = alarmSettings.alarmNotifications;
        if (notifications != null) {
            if (notifications.phoneNumbers != null) {
                LinearLayout notificationsPhoneNumbersLayout = findViewById(R.id.tempAlarm_notificationsPhoneNumbersLayout);
                for (int i1 = 0; i1 < alarmSettings.alarmNotifications.phoneNumbers.size(); i1++) {
                    String phoneNumber = alarmSettings.alarmNotifications.phoneNumbers.get(i1);
                    // A stored number is a dial code and a number separated by one space; for
                    // example "+48 123456789" splits into two parts and gets a row, while a value
                    // with no space or with several spaces is skipped without notice.
                    String[] data = phoneNumber.split(" ");
                    if (data.length == 2) {
                        // Inflated with no parent; addPhoneNumberRow attaches it to the layout.
                        ViewGroup phoneNumberLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.phone_number, null);
                        InstantAppCompatAutoCompleteTextView dialCode = phoneNumberLayout.findViewById(R.id.phoneDialCode);
                        AppCompatEditText number = phoneNumberLayout.findViewById(R.id.phoneNoEmail);
                        dialCode.setText(data[0]);
                        number.setText(data[1]);
                        addPhoneNumberRow(dialCode, number, notificationsPhoneNumbersLayout, phoneNumberLayout);
                    }
                }
            }
            if (alarmSettings.alarmNotifications.emails != null) {
                LinearLayout notificationsEmailsLayout = findViewById(R.id.tempAlarm_notificationsEmailsLayout);
                for (String email : alarmSettings.alarmNotifications.emails) {
                    ViewGroup emailLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.email, null);
                    AppCompatEditText number = emailLayout.findViewById(R.id.phoneNoEmail);
                    number.setText(email);
                    addEmailRow(number, notificationsEmailsLayout, emailLayout);
                }
            }
        }
        findViewById(R.id.tempAlarm_notificationsAddPhoneNo).setOnClickListener(new ActionListener(this, 1));
        findViewById(R.id.tempAlarm_notificationsAddEmail).setOnClickListener(new ActionListener(this, 2));

        // The callback with code 0 is shared by the update and delete buttons; code 1 goes to the
        // button that removes the additional conditions.
        final AlarmActivityCallback cb = new AlarmActivityCallback(this, 0), ac = new AlarmActivityCallback(this, 1);
        final Button del = findViewById(R.id.tempAlarm_deleteAlarm), update = findViewById(R.id.tempAlarm_update);
        update.setOnClickListener(new ActionClickListener(this, cb));

        final View addCond = findViewById(R.id.tempAlarm_additionalCondLayout);
        if (addNewAlarm) {
            del.setVisibility(View.GONE);
            update.setText(getString(R.string.add));
            addCond.setVisibility(View.GONE);
        } else {
            TextView addCondTxt = findViewById(R.id.tempAlarm_additionalCondTxt2);
            SpannableString additionalConditions = alarmSettings.additionalConditions;
            if (additionalConditions != null && additionalConditions.length() != 0) {
                addCond.setVisibility(View.VISIBLE);
                addCondTxt.setText(alarmSettings.additionalConditions);
                // Tag 0 marks the section's state for ExpandClickListener; the next call collapses
                // it without animation, so it starts closed.
                final ImageButton condMore = findViewById(R.id.orderDetails_stageMoreImage);
                condMore.setTag(0);
                toggleAdditionalConditions(false, 1, addCond, condMore);
                condMore.setOnClickListener(new ExpandClickListener(this));
            } else {
                addCond.setVisibility(View.GONE);
            }
            final ImageButton delAddCond = findViewById(R.id.tempAlarm_deleteAddCond);
            // Tag false is the starting state read by RemoveAlarmClickListener.
            delAddCond.setTag(false);
            delAddCond.setOnClickListener(new RemoveAlarmClickListener(this, ac));
            del.setOnClickListener(new DeleteAlarmClickListener(this, cb));
        }
        // The notifications section also starts collapsed, with tag 0 and state 1, until its arrow
        // is tapped.
        final ImageButton notificationsImage = findViewById(R.id.tempAlarm_notificationsImage);
        notificationsImage.setTag(0);
        toggleAdditionalConditions(false, 1, findViewById(R.id.tempAlarm_notificationsLayout), notificationsImage);
        notificationsImage.setOnClickListener(new AlarmNotificationClickListener(this));
    }

    /**
     * Shows the thermometer's range through the fromToDeegresFormat string with Locale.US, so
     * decimals always use a dot; when the range is not valid it shows the enterRange prompt, and a
     * null view is ignored.
     */
    public final void setSelectedDriverText(AlarmSettings alarm, AlarmState view) {
        /*
         * Ustawienie tekstu z zakresem temperatur termometru.
         *
         * Parametry:
         * alarm - dane termometru
         * view - widok termometru
         * */
        if (view != null) {
            ((TextView) view.findViewById(R.id.driver_selected)).setText(alarm.isValid() ? String.format(Locale.US, getString(R.string.fromToDeegresFormat), alarm.getTemperatureLo(), alarm.getTemperatureHi()) : getString(R.string.enterRange));
        }
    }

    /**
     * Wires one phone row and then records it. The remove icon's tag holds the whole row, so the
     * shared remove listener knows which row to drop; the dial code field gets the shared country
     * adapter; the number field accepts digits only, up to 16.
     */
    public final void addPhoneNumberRow(InstantAppCompatAutoCompleteTextView dialCode, AppCompatEditText number, LinearLayout layout, ViewGroup phoneNumberLayout) {
        /*
         * Dodanie widoków z danymi telefonu kontaktowego.
         *
         * Parametry:
         * dialCode - rozwijana lista z kierunkowymi telefonicznymi krajów
         * number - pole wpisania numeru telefonu
         * layout - widok, do którego zostaną dodane tekstowe i rozwijane widoki
         * phoneNumberLayout - widok do dodania
         * */
        phoneNumberLayout.findViewById(R.id.phoneNoImageView).setOnClickListener(dialCodeClickListener);
        final View removeItem = phoneNumberLayout.findViewById(R.id.removeItemIV);
        removeItem.setOnClickListener(removePhoneClickListener);
        removeItem.setTag(phoneNumberLayout);
        dialCode.setAdapter(countryCodeAdapter);
        // A threshold of 1 shows suggestions after the first typed character.
        dialCode.setThreshold(1);
        number.setInputType(InputType.TYPE_CLASS_NUMBER);
        number.setKeyListener(events);
        number.setFilters(phoneNumberFilters);
        ((AppCompatSpinner) phoneNumberLayout.findViewById(R.id.countryCodeSpinner)).setOnItemSelectedListener(countryCodeSelectedListener);
        layout.addView(phoneNumberLayout);
        phoneNumberRows.add(phoneNumberLayout);
    }

    /**
     * Each of these listener instances is shared by all rows and finds its row through the view it
     * is given; field initializers run before onCreate, so they already exist when rows are added.
     */
    public final TemperatureAlarm_Activity.DialCodeClickListener dialCodeClickListener = new TemperatureAlarm_Activity.DialCodeClickListener();

    public final TemperatureAlarm_Activity.RemovePhoneClickListener removePhoneClickListener = new TemperatureAlarm_Activity.RemovePhoneClickListener();

    public final TemperatureAlarm_Activity.RemoveEmailClickListener removeEmailClickListener = new TemperatureAlarm_Activity.RemoveEmailClickListener();

    public final TemperatureAlarm_Activity.CountryCodeSelectedListener countryCodeSelectedListener = new TemperatureAlarm_Activity.CountryCodeSelectedListener();

    /**
     * Wires one e-mail row: a 60-character cap, an e-mail input type, and a remove icon tagged
     * with the row. The layout reuses the phoneNoEmail and countryCodeSpinnerLayout ids, and the
     * spinner part is hidden here.
     */
    public final void addEmailRow(AppCompatEditText text, LinearLayout layout, ViewGroup inputLayout) {
        /*
         * Dodanie pola z adresem e-mail.
         *
         * Parametry:
         * text - widok wprowadzenia tekstu
         * layout - widok, do którego zostanie dodane pole wpisania tekstu
         * inputLayout - widok do dodania
         * */
        final View removeItem = inputLayout.findViewById(R.id.removeItemIV);
        removeItem.setOnClickListener(removeEmailClickListener);
        removeItem.setTag(inputLayout);
        text.setFilters(emailFilters);
        text.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        inputLayout.findViewById(R.id.countryCodeSpinnerLayout).setVisibility(View.GONE);
        layout.addView(inputLayout);
        emailRows.add(inputLayout);
    }

    /**
     * Finds the dial code field among the siblings of the tapped icon and refills the shared
     * adapter from allItems, because earlier typing may have filtered it; it then focuses the
     * field and opens the full dropdown.
     */
    public class DialCodeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            final InstantAppCompatAutoCompleteTextView dialCode = (InstantAppCompatAutoCompleteTextView) ((ViewGroup) v.getParent()).findViewById(R.id.phoneDialCode);
            countryCodeAdapter.clear();
            countryCodeAdapter.addAll(countryCodeAdapter.allItems);
            countryCodeAdapter.notifyDataSetChanged();
            dialCode.requestFocus();
            dialCode.showDropDown();
        }
    }

    public class CountryCodeSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            /*
             * Wybranie z menu rozwijanego kierunkowego telefonicznego kraju.
             *
             * Parametry:
             * parent - lista krajów
             * view - informacje o widoku
             * position - indeks pozycji w liście krajów
             * id - identyfikator wybranego kraju
             * */
            parent.getItemAtPosition(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // do nothing
        }
    }

    /**
     * Opens the temperature range dialog for one thermometer; the thermometer and its row are
     * fixed at construction.
     */
    public class SelectDriverClickListener implements View.OnClickListener {
        public final AlarmSettings thermometer;
        public final AlarmState row;

        public SelectDriverClickListener(AlarmSettings thermometer, AlarmState row) {
            this.thermometer = thermometer;
            this.row = row;
        }

        @Override
        public void onClick(View view) {
            PickerHelper pickerHelper = new PickerHelper();
            Context context = TemperatureAlarm_Activity.this;
            PickerHelper.FilterMarker filterMarker = new TemperatureAlarmListener();
            // only one range picker may be shown at a time
            if (!PickerHelper.dialogShown && thermometer != null) {
                // The flag is set before the dialog is queued, so a second tap that comes before
                // the dialog appears is ignored.
                PickerHelper.dialogShown = true;
                pickerHelper.context = context;
                MessageDialog dialogHelper = new MessageDialog();
                // One dismiss listener serves both dialog buttons.
                PickerHelper.DismissClickListener dialogListener = new PickerHelper.DismissClickListener(dialogHelper);
                String setText = context.getString(R.string.set);
                String cancelText = context.getString(R.string.cancel);
                // The set listener receives the helper, dialog, context, thermometer, marker and
                // row, which ties the chosen range to this thermometer's row.
                CoordinatePickerListener rangeSetListener = new CoordinatePickerListener(pickerHelper, dialogHelper, context, thermometer, filterMarker, row);
                // The dialog is built and shown through the helper's main-thread runner.
                dialogHelper.runOnMainThread(new TemperatureRangeDialog(dialogHelper, context, true, false, setText, cancelText, null, null, dialogListener, dialogListener, rangeSetListener));
            }
        }
    }

    /**
     * The range picker's marker; TemperatureClickListener reaches the activity through it.
     */
    public class TemperatureAlarmListener implements PickerHelper.FilterMarker {
        public final TemperatureAlarm_Activity activity = TemperatureAlarm_Activity.this;
    }

    /**
     * Copies the strings into a new JSON array in list order and stores it under key, replacing
     * any earlier value; an empty list gives an empty array.
     */
    public final void putStringList(JSONObject obj, List<String> items, String key) throws JSONException {
        /*
         * Dodanie listy tekstów jako tablicy JSON do obiektu.
         *
         * Parametry:
         * obj - obiekt docelowy
         * items - lista tekstu
         * key - klucz tekstu
         * */
        JSONArray arr = new JSONArray();
        for (String item : items) {
            arr.put(item);
        }
        obj.put(key, arr);
    }

    /**
     * Asks for confirmation first; on confirmation it takes the row from the icon's tag, set in
     * addPhoneNumberRow, and removes it from phoneNumberRows and from the phone layout.
     */
    public class RemovePhoneClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            new MessageDialog().showMessageDialogAsync(TemperatureAlarm_Activity.this, getString(R.string.confirmation), getString(R.string.removeItem_questionMark), true, true, getString(R.string.remove), getString(R.string.cancel), null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    final ViewGroup layout = (ViewGroup) v.getTag();
                    phoneNumberRows.remove(layout);
                    ((LinearLayout) findViewById(R.id.tempAlarm_notificationsPhoneNumbersLayout)).removeView(layout);
                }
            }, null, null);
        }
    }

    /**
     * Same flow as the phone listener, but for the e-mail list and layout, using the tag set in
     * addEmailRow.
     */
    public class RemoveEmailClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            new MessageDialog().showMessageDialogAsync(TemperatureAlarm_Activity.this, getString(R.string.confirmation), getString(R.string.remove_questionMark), true, true, getString(R.string.remove), getString(R.string.cancel), null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    final ViewGroup layout = (ViewGroup) v.getTag();
                    emailRows.remove(layout);
                    ((LinearLayout) findViewById(R.id.tempAlarm_notificationsEmailsLayout)).removeView(layout);
                }
            }, null, null);
        }
    }

    /**
     * State 0 expands the view with an accelerating curve and turns the arrow from 0 to 180
     * degrees; any other state collapses it with a decelerating curve and turns the arrow back to
     * 0. Both steps use 300 ms and the same dimension height, and animate false applies the change
     * at once.
     */
    public final void toggleAdditionalConditions(boolean animate, int state, final View condLayout, final ImageView condImage) {
        /*
         * Rozwinięcie lub zwinięcie widoku wraz z obrotem ikony.
         *
         * Parametry:
         * animate - flaga animacji
         * state - 0 rozwija widok, inna wartość go zwija
         * condLayout - widok do rozwinięcia lub zwinięcia
         * condImage - widok zdjęcia do obrotu
         * */
        ViewAnimator animator = new ViewAnimator();
        final int startAngle, endAngle;
        if (state == 0) {
            startAngle = 0;
            endAngle = 180;
            animator.expand(condLayout, animate, new AccelerateInterpolator(), (int) getResources().getDimension(R.dimen.temperatureAlarmAdditionalCondHeight), 300, null);
        } else {
            startAngle = 180;
            endAngle = 0;
            animator.collapse(condLayout, animate, new DecelerateInterpolator(), (int) getResources().getDimension(R.dimen.temperatureAlarmAdditionalCondHeight), 300, false, null);
        }
        animator.rotate(condImage, animate, startAngle, endAngle, 300);
    }

    /**
     * Focus is requested first so the soft keyboard opens for this field; if no input method
     * service is returned the keyboard step is skipped.
     */
    public final void focusAndShowKeyboard(AppCompatEditText view) {
        /*
         * Ustawienie kursora w okienku tekstu i otworzenie klawiatury.
         *
         * Parametry:
         * view - widok wprowadzenia tekstu
         * */
        /* This is to put the focus in the input field.*/
        view.requestFocus();

        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
