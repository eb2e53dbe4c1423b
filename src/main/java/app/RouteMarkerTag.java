/*
 * Immutable holder of one byte type code for a non-vehicle marker; getType widens it to int.
 */
package app;

/**
 * Tag of a map marker that is not a vehicle: its type tells the info window what the marker is
 * (2 a parking point of the selected vehicle's route, 7 a location note).
 */
public class RouteMarkerTag {
    private final byte type;

    public RouteMarkerTag(byte type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
