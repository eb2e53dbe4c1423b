/*
 * Defines order statuses twice, as int and string constants and as the Status enum with matching
 * codes, and maps a Status to a rounded background drawable for display.
 */
package com.renrovel.mobile_terminal_4.model.reports.orders;

import pl.renrovel.seris_smart_gps.R;

public class OrderStatus {
    // Status Order
    public static final int DELIVERED = 0;
    private static final String DELIVERED_S = "DELIVERED";
    public static final int PENDING = 1;
    private static final String PENDING_S = "PENDING";
    public static final int IN_PROGRESS = 2;
    public static final String IN_PROGRESS_S = "IN_PROGRESS";
    public static final int COMPLETED = 3;
    public static final String COMPLETED_S = "COMPLETED";
    public static final int UPDATED = 4;
    private static final String UPDATED_S = "UPDATED";
    public static final int CANCELED = 5;
    public static final String CANCELED_S = "CANCELED";
    public static final int DELETED = 6;
    private static final String DELETED_S = "DELETED";
    public static final int SAVED = 7;
    public static final String SAVED_S = "SAVED";

    /**
     * Each value's code equals the int constant of the same name above, so either form names the
     * same status.
     */
    public enum Status {
        DELIVERED(0),
        PENDING(1),
        IN_PROGRESS(2),
        COMPLETED(3),
        UPDATED(4),
        CANCELED(5),
        DELETED(6),
        SAVED(7);

        private final int value;

        Status(int value){
            this.value = value;
        }
    }

    /**
     * Looks up a drawable resource id by status; DELIVERED, PENDING and UPDATED fall through to
     * share the orange background.
     */
    public static int getStatusDrawable(Status status) {
        int drawable = 0;
        // A null status throws NullPointerException here, because a switch on an enum calls its
        // ordinal() before choosing a case.
        switch (status) {
            case DELIVERED:
            case PENDING:
            case UPDATED:
                drawable = R.drawable.background_rounded_orange;
                break;
            case IN_PROGRESS:
                drawable = R.drawable.background_rounded_blue;
                break;
            case COMPLETED:
                drawable = R.drawable.background_rounded_green;
                break;
            case CANCELED:
                drawable = R.drawable.background_rounded_red2;
                break;
            // No drawable is assigned, so DELETED returns the initial 0, the id Android reserves
            // for no resource.
            case DELETED:
                break;
            case SAVED:
                drawable = R.drawable.background_rounded_gray;
                break;
        }
        return drawable;
    }
}
