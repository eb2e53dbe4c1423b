/*
 * Plain data with public fields, where the limits are whole numbers.
 */
package app.ui;

/**
 * One temperature sensor of a vehicle, numbered from 1.
 */
public class Thermometer {
    public int number;
    public String name;
    public int minimalTemperature;
    public int maximalTemperature;
}
