/*
 * Declares no members; it only marks the types that implement it.
 */
package app.ui;

public interface Marker4 {

}
