/* Stand-in for the Google Maps SDK's CameraUpdateFactory. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    public static CameraUpdate newCameraPosition(CameraPosition camera) {
        return new CameraUpdate(map -> camera);
    }

    public static CameraUpdate newLatLng(LatLng target) {
        return new CameraUpdate(map -> new CameraPosition(target, map.camera.zoom, map.camera.tilt, map.camera.bearing));
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(map -> new CameraPosition(target, zoom, map.camera.tilt, map.camera.bearing));
    }

    public static CameraUpdate zoomIn() {
        return new CameraUpdate(map -> new CameraPosition(map.camera.target, map.camera.zoom + 1, map.camera.tilt, map.camera.bearing));
    }

    public static CameraUpdate zoomOut() {
        return new CameraUpdate(map -> new CameraPosition(map.camera.target, map.camera.zoom - 1, map.camera.tilt, map.camera.bearing));
    }

    /** The greatest zoom at which the bounds, plus padding pixels on each side, fit the map's padded view. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        // When the map view is not yet laid out, this stub sizes the fit from the screen through
        // getProjection; the SDK instead throws IllegalStateException when this update is applied
        // before layout.
        return new CameraUpdate(map -> {
            Projection p = map.getProjection();
            double x1 = Projection.x(bounds.southwest.longitude), dx = Projection.x(bounds.northeast.longitude) - x1;
            double y1 = Projection.y(bounds.northeast.latitude), dy = Projection.y(bounds.southwest.latitude) - y1;
            double world = 256 * p.density;
            double zoom = Math.min(log2((p.width - p.left - p.right - 2 * padding) / (dx * world)),
                    log2((p.height - p.top - p.bottom - 2 * padding) / (dy * world)));
            return new CameraPosition(Projection.latLng(x1 + dx / 2, y1 + dy / 2), (float) zoom, 0f, 0f);
        });
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }
}
