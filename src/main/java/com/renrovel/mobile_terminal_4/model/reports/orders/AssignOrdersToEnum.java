/*
 * The three targets an order can be assigned to, each with a private int code from 0 to 2.
 */
package com.renrovel.mobile_terminal_4.model.reports.orders;

public enum AssignOrdersToEnum {
    DRIVER(0),
    VEHICLE(1),
    MOBILE_DEVICE(2);

    private final int value;

    AssignOrdersToEnum(int value){
        this.value = value;
    }
}
