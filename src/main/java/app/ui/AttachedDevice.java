/*
 * Holds string ids for a mobile device, an attached item and a host vehicle, plus Vehicle objects.
 */
package app.ui;

import valvirel.Vehicle;

public class AttachedDevice {
    public String mobileDeviceId;
    public String attachedId;
    public String hostVehicleId;
    public Vehicle hostVehicleObject;
    public Vehicle attachedIdObject;
    public Vehicle attachedMobileObject;
}
