/*
 * Holds a single int constant, inlined by the compiler wherever it is referenced.
 */
package app.ui;

public final class StatusBarConstants {

    public static final int status_bar_notification_info_maxnum = 2131427357;
}
