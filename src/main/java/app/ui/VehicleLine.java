/*
 * A single public description field, which stays null until filled.
 */
package app.ui;

/**
 * One controller line of a vehicle (mobile/vehicles "lines"), of which only the description is read.
 */
public class VehicleLine {
    public String description;
}
