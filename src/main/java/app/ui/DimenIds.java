/*
 * Holds named int constants. Some are initialized at their declaration, and others are declared
 * blank and assigned once in the static initializer. Both groups are read the same way by callers,
 * but the compiler treats them differently, as described below.
 */
package app.ui;

public final class DimenIds {
    /**
     * An initializer on the declaration makes this a compile-time constant, so the compiler copies
     * its value into any class that reads it. Such classes must be recompiled when the value
     * changes.
     */
    public static final int compat_button_inset_horizontal_material = 2131165300;
    public static final int compat_button_inset_vertical_material = 2131165301;
    public static final int compat_button_padding_horizontal_material = 2131165302;
    public static final int compat_button_padding_vertical_material = 2131165303;
    public static final int compat_control_corner_material = 2131165304;
    /**
     * Blank final: it has no initializer here, so it is not a compile-time constant. Callers read
     * the field at run time and do not embed its value.
     */
    public static final int compat_notification_large_icon_max_height;
    public static final int compat_notification_large_icon_max_width;
    public static final int notification_action_icon_size = 2131165638;
    public static final int notification_action_text_size = 2131165639;
    public static final int notification_big_circle_margin;
    public static final int notification_content_margin_start = 2131165641;
    public static final int notification_large_icon_height = 2131165642;
    public static final int notification_large_icon_width;
    public static final int notification_main_column_padding_top = 2131165644;
    public static final int notification_media_narrow_margin = 2131165645;
    public static final int notification_right_icon_size;
    public static final int notification_right_side_padding_top = 2131165647;
    public static final int notification_small_icon_background_padding;
    public static final int notification_small_icon_size_as_large;
    public static final int notification_subtext_size = 2131165650;
    public static final int notification_top_pad;
    public static final int notification_top_pad_large_text;

    static {
        // Runs once when the class is initialized. Each blank final must be assigned here exactly
        // once, or compilation fails.
        compat_notification_large_icon_max_height = 2131165305;
        compat_notification_large_icon_max_width = 2131165306;
        notification_big_circle_margin = 2131165640;
        notification_large_icon_width = 2131165643;
        notification_right_icon_size = 2131165646;
        notification_small_icon_background_padding = 2131165648;
        notification_small_icon_size_as_large = 2131165649;
        notification_top_pad = 2131165651;
        notification_top_pad_large_text = 2131165652;
    }
}
