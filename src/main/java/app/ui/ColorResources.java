/*
 * Four integer constants named for colors; as static final primitives they are inlined into each
 * referencing class at compile time.
 */
package app.ui;

public final class ColorResources {

  public static final int androidx_core_ripple_material_light = 2131099678;

  public static final int androidx_core_secondary_text_default_material_light = 2131099679;

  public static final int notification_action_color_filter = 2131099919;

  public static final int notification_icon_bg_color = 2131099920;
}
