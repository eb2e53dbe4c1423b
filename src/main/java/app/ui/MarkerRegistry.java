package app.ui;

/**
 * Made when the map screen loads; nothing reads it yet.
 */
public class MarkerRegistry {
}
