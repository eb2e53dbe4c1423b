/*
 * Holds a mutable, nullable Double amount together with its Currency.
 */
package app.ui;

import java.util.Currency;

public class Amount {
    public Double amount;
    public Currency currency;
}
