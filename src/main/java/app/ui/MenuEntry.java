/*
 * Immutable: each public constructor fills exactly one of text and fallbackText and leaves the
 * other null, and both delegate to one private constructor.
 */
package app.ui;

import android.text.SpannableString;

/**
 * One row of a settings or drawer menu. A styled text is shown before the plain one; id is the
 * string resource the click handler switches on.
 */
public class MenuEntry {
    private final SpannableString text;
    private final String fallbackText;
    private final int iconRes;
    private final int id;
    private final int group;
    private final int switchMode;

    /**
     * The plain-text form; getText returns null for an entry made this way.
     */
    public MenuEntry(String fallbackText, int iconRes, int id, int group, int switchMode) {
        this(null, fallbackText, iconRes, id, group, switchMode);
    }

    /**
     * The styled form; getFallbackText returns null for an entry made this way.
     */
    public MenuEntry(SpannableString text, int iconRes, int id, int group, int switchMode) {
        this(text, null, iconRes, id, group, switchMode);
    }

    /**
     * Callers pick the form by argument type. An uncast null as the first argument matches both
     * public constructors and does not compile.
     */
    private MenuEntry(SpannableString text, String fallbackText, int iconRes, int id, int group, int switchMode) {
        this.text = text;
        this.fallbackText = fallbackText;
        this.iconRes = iconRes;
        this.id = id;
        this.group = group;
        this.switchMode = switchMode;
    }

    public SpannableString getText() {
        return text;
    }

    public String getFallbackText() {
        return fallbackText;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getId() {
        return id;
    }

    public int getGroup() {
        return group;
    }

    public int getSwitchMode() {
        return switchMode;
    }
}
