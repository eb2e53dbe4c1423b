/*
 * Interface with no methods; it only gives implementing types a common type.
 */
package app.ui;

public interface Marker {
}
