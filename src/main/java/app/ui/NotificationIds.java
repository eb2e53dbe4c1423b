/*
 * Integer constants for layout resource ids used by a dialog and by notifications. Three of them
 * are set in the static block rather than inline, so they are not compile-time constants.
 */
package app.ui;

public final class NotificationIds {

    public static final int custom_dialog = 2131558463;
    public static final int notification_action;
    public static final int notification_action_tombstone;
    public static final int notification_template_custom_big;
    public static final int notification_template_icon_group = 2131558601;
    public static final int notification_template_part_chronometer = 2131558605;
    public static final int notification_template_part_time = 2131558606;

    static {
        notification_action = 2131558588;
        notification_action_tombstone = 2131558589;
        notification_template_custom_big = 2131558600;
    }

}
