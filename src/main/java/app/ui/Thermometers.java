/*
 * The fields are boxed Floats, so an absent reading is null rather than 0 and must be checked
 * before unboxing.
 */
package app.ui;

/**
 * Readings of the six thermometers at one route event; a reading not sent stays null.
 */
public class Thermometers {
    public Float therm1Temp;
    public Float therm2Temp;
    public Float therm3Temp;
    public Float therm4Temp;
    public Float therm5Temp;
    public Float therm6Temp;
}
