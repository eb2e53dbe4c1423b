/* Stand-in for the Google Maps SDK's Marker: a marker kept in its GoogleMap's list; its info window is the view
   the map's InfoWindowAdapter gives for it. */
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    public final GoogleMap map;
    public final String id;
    public LatLng position;
    public BitmapDescriptor icon;
    public String title, snippet;
    public Object tag;
    public float anchorU, anchorV;
    public float zIndex;
    public boolean visible = true;

    public Marker(GoogleMap map, String id, MarkerOptions options) {
        this.map = map;
        this.id = id;
        position = options.position;
        icon = options.icon;
        title = options.title;
        snippet = options.snippet;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
        zIndex = options.zIndex;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setAnchor(float u, float v) {
        anchorU = u;
        anchorV = v;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** Opens (or redraws) this marker's info window, closing another one that is open. */
    public void showInfoWindow() {
        // This stub ignores isVisible() and opens the window even for a hidden marker, unlike the
        // Maps SDK, which shows an info window only for a visible marker; the chosen view is only
        // stored on the map, not drawn.
        if (map.infoWindowMarker != null && map.infoWindowMarker != this) map.infoWindowMarker.hideInfoWindow();
        map.infoWindowMarker = this;
        GoogleMap.InfoWindowAdapter adapter = map.infoWindowAdapter;
        View view = adapter == null ? null : adapter.getInfoWindow(this);
        map.infoWindow = view != null || adapter == null ? view : adapter.getInfoContents(this);
    }

    public void hideInfoWindow() {
        if (map.infoWindowMarker != this) return;
        map.infoWindowMarker = null;
        map.infoWindow = null;
        if (map.onInfoWindowCloseListener != null) map.onInfoWindowCloseListener.onInfoWindowClose(this);
    }

    public void remove() {
        hideInfoWindow();
        map.markers.remove(this);
    }
}
