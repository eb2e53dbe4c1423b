package app.ui;

/**
 * Marks the route animation map screen; it declares nothing.
 */
public interface MapStateListener {
}
