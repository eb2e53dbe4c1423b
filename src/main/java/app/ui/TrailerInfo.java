/*
 * Getter-only holder. The amount is a boxed Double and the three costs are Amount objects, all
 * null when absent. The three keys are looked up in the translated texts.
 */
package app.ui;

/**
 * Refuelling reported by the driver for an order stage. The keys name entries of the translated
 * "messages_status" texts.
 */
public class TrailerInfo {

    private Double amount;

    private Amount totalCost;

    private Amount costPerL;

    private Amount costPerUnit;

    private String stationKey;

    private String paymentKey;

    private String typeKey;

    public Double getAmount() {
        return amount;
    }

    public Amount getTotalCost() {
        return totalCost;
    }

    public Amount getCostPerL() {
        return costPerL;
    }

    public Amount getCostPerUnit() {
        return costPerUnit;
    }

    public String getStationKey() {
        return stationKey;
    }

    public String getPaymentKey() {
        return paymentKey;
    }

    public String getTypeKey() {
        return typeKey;
    }
}
