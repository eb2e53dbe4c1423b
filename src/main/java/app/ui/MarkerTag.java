/*
 * Immutable holder for one geo string, set once at construction.
 */
package app.ui;

public class MarkerTag {
    private final String geoString;

    public MarkerTag(String geoString) {
        this.geoString = geoString;
    }

    public String getGeoString() {
        return geoString;
    }
}
