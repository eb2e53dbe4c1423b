/*
 * Holds two thermometer temperatures and a refrigeration mode for each, exposed only through
 * getters. No setter or constructor in the class assigns the fields, so every getter returns null
 * unless the object is populated elsewhere. Boxed Double lets an absent reading be null rather
 * than 0.0.
 */
package com.renrovel.mobile_terminal_4.model.reports.orders;

public class ThermometerReadings {

    private Double thermometr;                                                                          // Температура термометр 1

    private Double thermometr2;                                                                         // Температура термометр 2

    private RefrigerationMode.RefrigerationModeEnum refrigerationMode2;

    private RefrigerationMode.RefrigerationModeEnum refrigerationMode;

    public Double getThermometr() {
        return thermometr;
    }

    public Double getThermometr2() {
        return thermometr2;
    }


    public RefrigerationMode.RefrigerationModeEnum getRefrigerationMode2() {
        return refrigerationMode2;
    }

    public RefrigerationMode.RefrigerationModeEnum getRefrigerationMode() {
        return refrigerationMode;
    }
}
