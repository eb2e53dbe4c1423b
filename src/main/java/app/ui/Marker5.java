/*
 * Empty marker interface with no members that types may implement.
 */
package app.ui;

public interface Marker5 {
}
