/*
 * Holds one cargo entry's amount, name, unit, wait time, flag, refrigeration readings and quantity
 * list, read only through getters; the class declares no setters or constructor, so every field
 * starts null.
 */
package app.ui;

import java.util.List;
import com.renrovel.mobile_terminal_4.model.reports.orders.ThermometerReadings;

public class CargoItem {
    private Double amount;
    private String cargoName;
    private String unit;

    private Long waitTime;
    /**
     * Boxed Boolean, so getIsADR can return null; check before unboxing to boolean.
     */
    private Boolean isADR;
    private ThermometerReadings refrigeration;
    private List<Quantity> ammounts;


    public Double getAmount() {
        return amount;
    }

    public String getCargoName() {
        return cargoName;
    }

    public ThermometerReadings getRefrigeration() {
        return refrigeration;
    }

    /**
     * Returns the field's own list reference, so changes by callers reach this item.
     */
    public List<Quantity> getAmmounts() {
        return ammounts;
    }

    public Boolean getIsADR() {
        return isADR;
    }

    public String getUnit() {
        return unit;
    }

    public Long getWaitTime() {
        return waitTime;
    }
}
