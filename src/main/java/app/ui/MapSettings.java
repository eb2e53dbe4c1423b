/*
 * Five int fields, all 0 until loaded; the class does no storage itself.
 */
package app.ui;

/**
 * Map display choices, stored by AppUtils.saveViewMode under map_mapmode, map_carViewMode,
 * map_regions, map_carTracks and map_notes.
 */
public class MapSettings {
    public int mapMode;
    public int carViewMode;
    public int regions;
    public int carTracks;
    public int notes;
}
