package app.ui;

/**
 * Base of BaseMarker; it declares nothing.
 */
public abstract class AbstractMarker {
}
