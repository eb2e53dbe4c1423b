/*
 * Plain mutable int fields, all 0 until loaded, with parkings_timeFrom kept alongside the track
 * values.
 */
package app.ui;

/**
 * Track length and thickness on the live map and in the route animation (preferences map_track*).
 */
public class TrackSettings {
    public int trackLength;
    public int trackThickness;
    public int trackLengthRouteAnimation;
    public int trackThicknessRouteAnimation;
    public int parkings_timeFrom;
}
