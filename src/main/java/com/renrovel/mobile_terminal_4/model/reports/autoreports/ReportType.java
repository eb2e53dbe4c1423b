/*
 * Nests ReportTypeEnum, the report kinds keyed by their dotted names. Under Gson, a key other than
 * these four deserializes to null, so a value must be checked for null before getValue() is called
 * on it.
 */
package com.renrovel.mobile_terminal_4.model.reports.autoreports;

import com.google.gson.annotations.SerializedName;

public class ReportType {
/**
 * Gson maps these dotted keys to constants. The numbers start at 1 and are read through
 * getValue().
 */
public enum ReportTypeEnum {
    @SerializedName("reports.exploitation.index") EXPLOITATION_INDEX(1),
    @SerializedName("reports.rides.details") RIDES_DETAILS(2),
    @SerializedName("reports.stats.index") STATS_INDEX(3),
    @SerializedName("reports.visits.index") VISIT_REPORT(4);

    private final int value;

    ReportTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
}
