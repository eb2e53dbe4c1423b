/*
 * Declares one cancel() method with no arguments or result.
 */
package app.ui;

public interface Cancellable2 {
    void cancel();
}
