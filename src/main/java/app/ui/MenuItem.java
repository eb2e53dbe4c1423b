/*
 * Immutable menu entry with a label, icon resource, tag, group and switch mode. Exactly one label
 * form is filled: the String constructor leaves the spannable null and the SpannableString
 * constructor leaves the plain name null, so callers must check which getter returns non-null.
 */
package app.ui;

import android.text.SpannableString;

public class MenuItem {
    private final String itemName;
    private final SpannableString itemNameSpannable;// не обязательное поле
    private final int iconResource;
    private final int itemTag;
    private final int group;
    private final int switchMode;

    public MenuItem(String itemName, int iconResource, int itemTag, int group, int switchMode){
        this.itemNameSpannable = null;
        this.itemName = itemName;
        this.iconResource = iconResource;
        this.itemTag = itemTag;
        this.group = group;
        this.switchMode = switchMode;
    }
    public MenuItem(SpannableString itemNameSpannable, int iconResource, int itemTag, int group, int switchMode){
        this.itemName = null;
        this.itemNameSpannable = itemNameSpannable;
        this.iconResource = iconResource;
        this.itemTag = itemTag;
        this.group = group;
        this.switchMode = switchMode;
    }

    /**
     * Returns null when the item was built with a SpannableString label.
     */
    public String getItemName() {
        return itemName;
    }
    /**
     * Null when the plain String constructor was used.
     */
    public SpannableString getItemNameSpannable() { return itemNameSpannable; }
    public int getItemTag() {
        return itemTag;
    }
    public int getIconResource() {
        return iconResource;
    }
    public int getGroup() {
        return group;
    }
    public int getSwitchMode() { return switchMode; }
}
