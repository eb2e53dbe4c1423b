/*
 * Plain holder; selected starts out false.
 */
package app.ui;

/**
 * A vehicle icon in the search filter, kept as the tag of its row; name is the icon's drawable
 * name.
 */
public class FilterIconItem {
    public String name;
    public boolean selected;
}
