/*
 * Plain data holder pairing an icon string with its description text.
 */
package app.ui;

public class IconInfo2 {
  public String icon;
  public String description;
}
