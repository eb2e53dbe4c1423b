/*
 * Read-only holder for a cargo's name and its lists of quantities to unload and to load, exposed
 * only through getters.
 */
package app.ui;

import java.util.List;

public class CargoInfo {
    private List<Quantity> unload;
    private List<Quantity> load;
    private String cargoName;

    public List<Quantity> getUnload() {
        return unload;
    }

    public List<Quantity> getLoad() {
        return load;
    }

    public String getCargoName() {
        return cargoName;
    }
}
