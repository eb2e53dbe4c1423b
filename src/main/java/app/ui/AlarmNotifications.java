/*
 * Two string lists and no methods, so callers read and write the fields directly.
 */
package app.ui;

import java.util.List;

/**
 * Recipients of an alarm: phone numbers ("+dialCode number") and e-mail addresses; each list stays
 * null until its first entry.
 */
public class AlarmNotifications {
    public List<String> phoneNumbers;
    public List<String> emails;
}
