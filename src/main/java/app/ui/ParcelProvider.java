/*
 * Supplies an object of type T when getParcel is called.
 */
package app.ui;

public interface ParcelProvider<T> {
    T getParcel();
}
