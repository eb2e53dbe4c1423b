/*
 * Mutable data holder: the id is set only by the constructor and read through getId, while all
 * other fields are public and set directly.
 */
package app.ui;

import android.text.SpannableString;

import java.util.List;

public class AlarmZone {
    private String id;
    public String name;
    public String description;
    public String color;
    public List<String> vehicles;
    public String symbolId;
    public SpannableString additionalConditions;
    public AlarmNotifications alarmNotifications;
    public boolean active;
    public boolean useDefaultNotification;
    public Alarm alarm;

    public AlarmZone(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
