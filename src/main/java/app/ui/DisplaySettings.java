/*
 * Two plain flags that stay false until loaded; no logic lives here.
 */
package app.ui;

/**
 * Vehicle list filters, stored in vehicleListFilters_cfg by VehicleFilterUpdater.
 */
public class DisplaySettings {
    public boolean vehicleIconsGroup;
    public boolean vehicleTagsMarkers;
}
