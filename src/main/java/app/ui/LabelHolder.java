/*
 * Immutable holder for a single label string passed to its constructor.
 */
package app.ui;

public class LabelHolder{
    private final String text;

    public LabelHolder(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
