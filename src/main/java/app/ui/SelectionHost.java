/*
 * Contract for an object that reports running, selected, enabled and valid state, is reset,
 * cleared or released, and is compared through sameAs.
 */
package app.ui;

public interface SelectionHost {
    boolean isRunning();

    void reset();

    void clear();

    boolean isSelected();

    boolean isEnabled();

    void release();

    boolean sameAs(SelectionHost host);

    boolean isValid();
}
