/*
 * Read-only holder pairing a unit name with a boxed, possibly null, amount.
 */
package app.ui;

/**
 * 数量
 */
public class Quantity {
  private String unit;
  private Double amount;

  public String getUnit() {
    return unit;
  }

  public Double getAmount() {
    return amount;
  }
}
