/*
 * The id is fixed at construction, and the selection starts false and is toggled through
 * setSelected, so a list of these holds the filter's current choices.
 */
package app.ui;

/**
 * A vehicle tag in the search filter list, with its checked state.
 */
public class TagItem {
    private final String id;
    private boolean selected;

    public TagItem(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
