package app.ui;

/**
 * This is a marker type with no members.
 */
public interface Marker {
}
