/*
 * Exposes a single text label for the implementing object.
 */
package app.ui;

public interface Labeled {
    String getLabel();
}
