/*
 * An immutable pair of title and count, both fixed at construction and read through getters; the
 * class itself does not check the count.
 */
package app.ui;

/**
 * A list menu entry with a count shown as a badge; a count of 0 hides the badge.
 */
public class MenuItem2 {
    private final String title;
    private final int badgeCount;

    public MenuItem2(String title, int badgeCount) {
        this.title = title;
        this.badgeCount = badgeCount;
    }

    public String getTitle() {
        return title;
    }

    public int getBadgeCount() {
        return badgeCount;
    }
}
