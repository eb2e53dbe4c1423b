/*
 * Mutable holder for an alarm's low and high temperature bounds and a validity flag, each read and
 * written through plain accessors.
 */
package app.ui;

public class AlarmSettings {
    private double temperatureLo;
    private double temperatureHi;
    private boolean isValid;

    /**
     * Values are stored as given; no ordering between low and high is enforced, and the flag is
     * independent of both bounds.
     */
    public AlarmSettings(double temperatureLo, double temperatureHi, boolean isValid) {
        this.temperatureLo = temperatureLo;
        this.temperatureHi = temperatureHi;
        this.isValid = isValid;
    }

    public boolean isValid() {
        return isValid;
    }

    public void setTemperatureHi(double temperatureHi) {
        this.temperatureHi = temperatureHi;
    }

    public void setTemperatureLo(double temperatureLo) {
        this.temperatureLo = temperatureLo;
    }

    public double getTemperatureLo() {
        return temperatureLo;
    }

    public double getTemperatureHi() {
        return temperatureHi;
    }

    public void setValid(boolean valid) {
        isValid = valid;
    }
}
