/*
 * Holds a phone entry's title and number, plus a display string built once in the constructor from
 * the driver name and the number.
 */
package app.ui;

public class PhoneEntry {
    private String title;
    private String phoneNumber;
    private String driverNameAndNumber;

    public PhoneEntry(String title, String driverName, String phoneNumber) {
        this.title = title;
        this.phoneNumber = phoneNumber;
        // A null or empty driver name leaves just the number; driver "A" with number "555" gives
        // "A, 555". A null number with a non-empty name makes concat throw NullPointerException.
        if (driverName == null || driverName.isEmpty()) {
            this.driverNameAndNumber = phoneNumber;
        }
        else {
            this.driverNameAndNumber = driverName
                        .concat(", ")
                        .concat(phoneNumber);
        }
    }

    public String getTitle() {
        return title;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getDriverNameAndNumber() {
        return driverNameAndNumber;
    }

}
