/*
 * Nests StatusEnum, three states numbered in declaration order from 0. Under Gson, a status text
 * outside these names reads as null.
 */
package com.renrovel.mobile_terminal_4.model.reports.autoreports;

public class Status {
/**
 * The names are lowercase so they match the JSON text without annotations.
 */
public enum StatusEnum {
    pending(0),
    ready(1),
    error(2);

    private final int value;

    StatusEnum(int value) { this.value = value; }
}
}
