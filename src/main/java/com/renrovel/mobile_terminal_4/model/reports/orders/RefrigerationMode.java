/*
 * Defines refrigeration modes as int constants and as a Gson-mapped enum, and turns an enum value
 * into a localized label through the application context.
 */
package com.renrovel.mobile_terminal_4.model.reports.orders;

import com.google.gson.annotations.SerializedName;
import com.renrovel.mobile_terminal_4.MobileTerminalApp;

import pl.renrovel.seris_smart_gps.R;

public class RefrigerationMode {

    public static final int ON = 0;
    public static final int OFF = 1;
    public static final int PERIODIC = 2;

    public enum RefrigerationModeEnum {
        /**
         * Gson reads and writes these values as the lowercase strings "on", "off" and "periodic",
         * not as the constant names.
         */
        @SerializedName("on") ON(0),
        @SerializedName("off") OFF(1),
        @SerializedName("periodic") PERIODIC(2);

        private final int value;

        RefrigerationModeEnum(int value){
            this.value = value;
        }
    }

    /**
     * Returns null for a null mode; otherwise ON reads as continuous, PERIODIC as intermittent,
     * and OFF as off. MobileTerminalApp.appContext must be set before any non-null call.
     */
    public static String getRefrigerationModeLabel(RefrigerationMode.RefrigerationModeEnum refrigerationModeEnum) {
        if (refrigerationModeEnum != null) {
            switch (refrigerationModeEnum) {
                case ON:
                    return MobileTerminalApp.appContext.getString(R.string.continuous);
                case PERIODIC:
                    return MobileTerminalApp.appContext.getString(R.string.intermittent);
                case OFF:
                default:
                    return MobileTerminalApp.appContext.getString(R.string.off);
            }
        } else return null;
    }
}
