/* Stand-in for the Google Maps SDK's CameraUpdate: the camera position it gives a map. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

import java.util.function.Function;

public final class CameraUpdate {
    final Function<GoogleMap, CameraPosition> position;

    CameraUpdate(Function<GoogleMap, CameraPosition> position) {
        this.position = position;
    }
}
