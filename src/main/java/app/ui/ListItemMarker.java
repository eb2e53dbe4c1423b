/*
 * Empty marker interface with no methods for list item types.
 */
package app.ui;

public interface ListItemMarker {
}
