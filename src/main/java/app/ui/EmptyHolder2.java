/*
 * Marker interface with a single shared anonymous instance, EMPTY, that has no behavior.
 */
package app.ui;

public interface EmptyHolder2 {

    EmptyHolder2 EMPTY = new EmptyHolder2() {};

}
