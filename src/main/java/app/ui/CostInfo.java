/*
 * Gson-filled, read-only holder whose private fields are set only by deserialization. amount is a
 * boxed Double, so an absent value stays null rather than 0.
 */
package app.ui;

/**
 * A cost reported by the driver for an order stage.
 */
public class CostInfo {

    private Double amount;

    private Amount totalCost;

    private Amount costPerUnit;

    private String costName;

    private String paymentKey;

    public Double getAmount() {
        return amount;
    }

    public Amount getTotalCost() {
        return totalCost;
    }

    public Amount getCostPerUnit() {
        return costPerUnit;
    }

    public String getCostName() {
        return costName;
    }

    public String getPaymentKey() {
        return paymentKey;
    }
}
