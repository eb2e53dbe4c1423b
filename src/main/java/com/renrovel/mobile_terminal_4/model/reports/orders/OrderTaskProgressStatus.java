/*
 * Follows the same pattern for task progress: int and string constants, a ProgressStatus enum
 * whose codes match them, and a mapping to background drawables.
 */
package com.renrovel.mobile_terminal_4.model.reports.orders;

import pl.renrovel.seris_smart_gps.R;

public class OrderTaskProgressStatus {

    // ProgressStatus Order
    public static final int NOT_READY = 0;
    public static final String NOT_READY_S = "NOT_READY";
    public static final int START = 1;
    public static final String START_S = "START";
    public static final int WAITING = 2;
    public static final String WAITING_S = "WAITING";
    public static final int END = 3;
    public static final String END_S = "END";
    public static final int DRIVE_TO = 4;
    public static final String DRIVE_TO_S = "DRIVE_TO";
    public static final int CANCELED = 5;
    public static final String CANCELED_S = "CANCELED";

    /**
     * Declaration order does not follow the codes; DRIVE_TO, code 4, comes second. So ordinal()
     * and values() order differ from the numeric codes, and the named int constants are the ones
     * to use when a code is needed.
     */
    public enum ProgressStatus {
        NOT_READY(0),
        DRIVE_TO(4),
        START(1),
        WAITING(2),
        CANCELED(5),
        END(3);

        private final int value;

        ProgressStatus(int value){
            this.value = value;
        }
    }

    /**
     * START, WAITING and DRIVE_TO share the blue background, and NOT_READY gets orange2.
     */
    public static int getProgressStatusDrawable(ProgressStatus progressStatus) {
        int drawable = 0;
        switch (progressStatus) {
            case START:
            case WAITING:
            case DRIVE_TO:
                drawable = R.drawable.background_rounded_blue;
                break;
            case NOT_READY:
                drawable = R.drawable.background_rounded_orange2;
                break;
            case CANCELED:
                drawable = R.drawable.background_rounded_red2;
                break;
            case END:
                drawable = R.drawable.background_rounded_green;
                break;
            // Every enum value has its own case, so no value reaches this branch, and a null
            // argument throws before any branch is chosen.
            default:
                drawable = R.drawable.background_rounded_orange2;
                break;
        }
        return drawable;
    }
}
