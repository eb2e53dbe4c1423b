/*
 * Interface with no members, usable only as a type tag on the classes that implement it.
 */
package app.ui;

public interface EmptyMarker {
}
