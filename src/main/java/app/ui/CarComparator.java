package app.ui;

import java.util.Comparator;

import valvirel.Vehicle;

/**
 * Orders vehicles by name, ignoring case; vehicles without a name come last.
 */
public final class CarComparator {
    public static final Comparator<Vehicle> comparator = Comparator.comparing((Vehicle v) -> v.name,
            Comparator.nullsLast(String.CASE_INSENSITIVE_ORDER));
}
