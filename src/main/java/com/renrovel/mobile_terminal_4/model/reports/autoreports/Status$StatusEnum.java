package com.renrovel.mobile_terminal_4.model.reports.autoreports;

/**
 * The names are lowercase so they match the JSON text without annotations.
 */
public enum Status$StatusEnum {
    pending(0),
    ready(1),
    error(2);

    private final int value;

    Status$StatusEnum(int value) { this.value = value; }
}
