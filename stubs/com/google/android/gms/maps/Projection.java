/* Stand-in for the Google Maps SDK's Projection: a plain Web-Mercator of 256 dp tiles at the camera's zoom and
   bearing, the target at the middle of the map view less its padding. */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    final CameraPosition camera;
    final int width, height, left, top, right, bottom;
    final float density;

    Projection(CameraPosition camera, int width, int height, int left, int top, int right, int bottom, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.density = density;
    }

    /**
     * Tilt is ignored here, so points stay on a flat top-down grid; the SDK's projection applies
     * the camera's tilt as a perspective.
     */
    public Point toScreenLocation(LatLng location) {
        double scale = 256 * density * Math.pow(2, camera.zoom);
        double dx = x(location.longitude) - x(camera.target.longitude);
        if (dx > 0.5) dx -= 1;
        else if (dx < -0.5) dx += 1;
        dx *= scale;
        double dy = (y(location.latitude) - y(camera.target.latitude)) * scale;
        double b = Math.toRadians(camera.bearing), cos = Math.cos(b), sin = Math.sin(b);
        return new Point((int) Math.round(left + (width - left - right) / 2.0 + dx * cos + dy * sin),
                (int) Math.round(top + (height - top - bottom) / 2.0 - dx * sin + dy * cos));
    }

    /** Mercator coordinates of the world as a unit square, x eastwards and y southwards. */
    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    static double y(double latitude) {
        double s = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    static LatLng latLng(double x, double y) {
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
    }
}
