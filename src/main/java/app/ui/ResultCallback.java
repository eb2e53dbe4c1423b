/*
 * Single-method callback that receives one value of type T as a result.
 */
package app.ui;

public interface ResultCallback<T> {
    void onValue(T value);
}
