/*
 * A single OnClickListener class serves three buttons and picks its action by the mode fixed at
 * construction. Modes 1 and 2 inflate a fresh row, hand the row and its input fields to the
 * activity to add to the right container, and then focus the new input so the user can type at
 * once.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatEditText;

import com.renrovel.mobile_terminal_4.activities.TemperatureAlarm_Activity;
import com.renrovel.mobile_terminal_4.helpers.ui.InstantAppCompatAutoCompleteTextView;

import pl.renrovel.seris_smart_gps.R;

/**
 * Buttons of the alarm editor: 0 goes back, 1 adds a phone number row, 2 adds an e-mail row.
 */
public class ActionListener implements View.OnClickListener {
    public final TemperatureAlarm_Activity activity;
    public final int mode;

    public ActionListener(TemperatureAlarm_Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                activity.onBackPressed();
                break;
            case 1: {
                // Inflated without a parent; the activity receives the row with its fields and
                // adds it to the phone numbers layout.
                ViewGroup row = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.phone_number, null);
                InstantAppCompatAutoCompleteTextView dialCode = row.findViewById(R.id.phoneDialCode);
                AppCompatEditText number = row.findViewById(R.id.phoneNoEmail);
                activity.addPhoneNumberRow(dialCode, number, (LinearLayout) activity.findViewById(R.id.tempAlarm_notificationsPhoneNumbersLayout), row);
                // Focus goes to the number field, not the dial code field.
                activity.focusAndShowKeyboard(number);
                break;
            }
            // Every mode other than 0 and 1 adds an e-mail row, so an unexpected mode behaves like
            // 2.
            default: {
                ViewGroup row = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.email, null);
                AppCompatEditText email = row.findViewById(R.id.phoneNoEmail);
                activity.addEmailRow(email, (LinearLayout) activity.findViewById(R.id.tempAlarm_notificationsEmailsLayout), row);
                activity.focusAndShowKeyboard(email);
                break;
            }
        }
    }
}
