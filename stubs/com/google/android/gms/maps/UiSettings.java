/* Stand-in for the Google Maps SDK's UiSettings: the settings are kept, the stand-in map draws no controls. */
package com.google.android.gms.maps;

public final class UiSettings {
    public boolean mapToolbarEnabled = true;
    public boolean zoomControlsEnabled;

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
