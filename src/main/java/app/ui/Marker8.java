/*
 * Declares Marker8, an empty interface with no methods or constants.
 */
package app.ui;

public interface Marker8 {
}
