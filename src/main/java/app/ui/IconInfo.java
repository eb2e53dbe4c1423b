/*
 * Mutable holder pairing an icon id and number with whether it is displayed.
 */
package app.ui;

public class IconInfo {
    public String iconId;
    public String number;
    public boolean iconDisplayed;
}
