/*
 * Nests the enum of report document formats. Each constant's number matches its place in the
 * declaration, from 0 for PDF to 3 for XLSX, and Gson yields null for any string outside those
 * four.
 */
package com.renrovel.mobile_terminal_4.model.reports.autoreports;

import com.google.gson.annotations.SerializedName;

public class DocumentFormat {
/**
 * Gson maps the lowercase names. The int value is stored but never read here.
 */
public enum DocumentFormatEnum {
    @SerializedName(value = "pdf")
    PDF(0),
    @SerializedName(value = "csv")
    CSV(1),
    @SerializedName(value = "xls")
    XLS(2),
    @SerializedName(value = "xlsx")
    XLSX(3);

    private final int value;

    DocumentFormatEnum(int value) {
        this.value = value;
    }
}
}
