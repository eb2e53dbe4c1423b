/*
 * Plain holder: both fields are public and also readable through getters, and nothing checks the
 * status value.
 */
package app.ui;

/**
 * A planned-maintenance notice; status "1" means it is in force.
 */
public class LicenseEntry {
    public String status;
    public String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
