/*
 * Loads map regions from a per-account JSON file, turns them into MapRegion objects with
 * MultiPolygon outlines, and draws them as clickable polygons on the activity's Google map.
 * updateRegions either starts a LoadRegionsTask or clears the map. The task clears old polygons in
 * onPreExecute, then reads and parses the file under lock in doInBackground, and passes each
 * PolygonOptions to onProgressUpdate, which adds it to the map on the UI thread. The regions list
 * is shared by background parsing and UI-thread drawing and removal, and lock keeps a load and a
 * clear from running at once.
 */
package app.ui;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.renrovel.mobile_terminal_4.MobileTerminalApp;
import com.renrovel.mobile_terminal_4.activities.Map_Activity;
import com.renrovel.mobile_terminal_4.helpers.ServerApi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegionOverlay {
    /**
     * parseRegions only appends to this list; removeRegionsFromMap is the only method here that
     * empties it.
     */
    public List<MapRegion> regions = new ArrayList();
    public final Map_Activity activity;
    public Thread loadThread;
    /**
     * Held for the whole background read and parse, and by clearRegionsSafely, so a clear waits
     * for a running load.
     */
    public final Object lock = new Object();
    public final ServerApi helper;

    public RegionOverlay(Map_Activity ctx) {
        helper = ServerApi.ServerApiHolder.INSTANCE;
        this.activity = ctx;
    }

    /**
     * Returns true whenever the text parses as a JSON array, even if no entry qualifies. It
     * returns false for null, empty or invalid text. A bad entry is logged and skipped, and only
     * "MultiPolygon" entries with non-null coordinates are added.
     */
    public static boolean parseRegions(RegionOverlay regionOverlay, String regionsString) {
        Objects.requireNonNull(regionOverlay);

        String error;
        if (regionsString == null || regionsString.isEmpty()) {
            error = "(parseRegions:regionsString == null || regionsString.isEmpty())";
        } else {
            JSONArray jASA;
            try { jASA = new JSONArray( regionsString ); } catch (JSONException e) {
                jASA = null;
                Logger2.error("(getRegions_GET:JSONObject parse) ", e);
            }

            if ( jASA != null ) {
                if ( regionOverlay.regions == null ) {
                    regionOverlay.regions = new ArrayList();
                }
                for ( int i = 0; i < jASA.length(); ++i ) {
                    try {
                        JSONObject jA = jASA.getJSONObject(i);
                        MapRegion region = new MapRegion();
                        // A missing or JSON-null id or name becomes "".
                        region.id = jA != null && !jA.isNull("id") ? jA.optString("id", "") : "";
                        region.name = jA != null && !jA.isNull("name") ? jA.optString("name", "") : "";
                        String colorS = jA != null && !jA.isNull("color") ? jA.optString("color", "") : "";
                        if ( colorS.isEmpty() ) {
                            // Integer.MIN_VALUE is 0x80000000, which is black at the same half
                            // alpha that parsed colors get.
                            region.color = Integer.MIN_VALUE;
                        } else {
                            region.color = Color.parseColor(colorS);
                            // Keeps the RGB and forces alpha to 0x80, so "#FF336699" becomes
                            // 0x80336699. An unknown color string makes parseColor throw
                            // IllegalArgumentException, which drops the entry at the catch below.
                            region.color = (region.color & 0x00ffffff) | 0x80000000;
                        }
                        // Throws JSONException when "region" is missing, which skips this entry.
                        JSONObject regionO = jA.getJSONObject("region");
                        String type = regionO != null && !regionO.isNull("type") ? regionO.optString("type", "") : "";
                        if ("MultiPolygon".equals(type)) {
                            List<List<LatLng>> coords = regionOverlay.parseMultiPolygonCoordinates(regionO);
                            if (coords != null) {
                                region.mulitPolyList = coords;
                                regionOverlay.regions.add(region);
                            }
                        }
                    }
                    catch (JSONException | IllegalArgumentException e) {
                        Logger2.error("(parseRegions:JSONObject parse) ", e);
                    }
                }
                return true;
            }
            error = "(getRegions_GET:jArr == null)";
        }

        Logger2.error(error, null);
        return false;
    }

    /**
     * Reads GeoJSON MultiPolygon coordinates, where each polygon is a list of rings. Only the
     * first ring of each polygon is kept. Polygons without a ring and points that are not exactly
     * two values are skipped. Returns null for a null geometry, a missing or empty array, or a
     * non-numeric point. If every polygon is skipped, it returns an empty list.
     */
    public final List<List<LatLng>> parseMultiPolygonCoordinates(JSONObject geometry) {
        List<List<LatLng>> mulitPolyList = null;
        if ( geometry != null ) {
            try {
                JSONArray coords = geometry.optJSONArray("coordinates");
                if ( coords != null && coords.length() >= 1) {
                    mulitPolyList = new ArrayList<>();
                    for ( int i = 0; i < coords.length(); ++i ) {
                        JSONArray poly0 = coords.optJSONArray(i);
                        if ( poly0 == null || poly0.length() < 1 )
                            continue;
                        JSONArray poly0a = poly0.optJSONArray(0);
                        if ( poly0a == null || poly0a.length() < 1 )
                            continue;
                        List<LatLng> polyList0a = new ArrayList<>();
                        // The ring list is added before it is filled, so it stays even when none
                        // of its points qualify.
                        mulitPolyList.add( polyList0a );
                        for ( int i0a = 0; i0a < poly0a.length(); ++i0a ) {
                            JSONArray latLngInt = poly0a.optJSONArray(i0a);
                            if ( latLngInt == null || latLngInt.length() != 2 )
                                continue;
                            // Coordinates are stored as [longitude, latitude]
                            LatLng item = new LatLng( latLngInt.getDouble(1), latLngInt.getDouble(0));
                            polyList0a.add(item);
                        }
                    }
                }
            }
            catch (JSONException e) {
                Logger2.error("(parseMultipolygonData:JSONObject parse) ",e);
                mulitPolyList = null;
            }
        }
        return mulitPolyList;
    }

    /**
     * Removes every drawn Polygon from the map before emptying the list. Regions whose multiPoly
     * was never created are skipped.
     */
    public void removeRegionsFromMap() {
        if ( regions == null ) return;
        for ( int i = 0; i < regions.size(); ++i ) {
            MapRegion r = regions.get(i);
            if ( r.multiPoly != null ) {
                for (int j = 0; j < r.multiPoly.size(); ++j ){
                    Polygon p = r.multiPoly.get(j);
                    p.remove();
                }
            }
        }
        regions.clear();
    }

    public void clearRegionsSafely() { // Waits for a running region load; the map is changed on the UI thread only
        synchronized (this.lock) {
            // Compares against the main looper's thread to detect whether this call is already on
            // the UI thread.
            if ( Looper.getMainLooper().getThread() == Thread.currentThread() ) {
                removeRegionsFromMap();
            } else {
                // From a background thread, the work is posted as a DataExportTask built with code
                // 1.
                activity.runOnUiThread( new DataExportTask(this, 1) );
            }
        }
    }

    /**
     * Code 1 starts a new load, and any other value only clears.
     */
    public void updateRegions(int code) {
        if (code == 1) { new LoadRegionsTask( this.activity ).execute(); } else {
            clearRegionsSafely();
        }
    }

    /**
     * Inner class, so it reads the enclosing regions list and lock directly. It holds the activity
     * only weakly.
     */
    public class LoadRegionsTask extends AsyncTask<Void, Object, Void> {
        public final WeakReference<Map_Activity> activityRef;
        public LoadRegionsTask(Map_Activity ctx) {
            this.activityRef = new WeakReference<>(ctx);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            Map_Activity ctx = activityRef.get();
            // Skips the clear when the activity is gone or its window is destroyed.
            if (ctx == null || ctx.isWindowDestroyed()) return;
            clearRegionsSafely();
        }

        @Override
        public void onProgressUpdate(Object... params) {
            // The argument order must match the publishProgress call in doInBackground: region,
            // options, activity.
            MapRegion currentRegion = (MapRegion)params[0];
            PolygonOptions poo = (PolygonOptions)params[1];
            Map_Activity ctx = (Map_Activity)params[2];
            Polygon p = ctx.googleMap.addPolygon(poo);
            // Tags each polygon with its region id, so a polygon can be traced back to its region.
            p.setTag(currentRegion.id);
            // multiPoly was created in doInBackground before any options were published for this
            // region.
            currentRegion.multiPoly.add(p);
        }

        @Override
        public Void doInBackground(Void... vA) {
            // Nothing loads while Session.userId is 0.
            if ( Session.userId != 0 ) {
                Map_Activity ctx = activityRef.get();
                if ( ctx == null || ctx.isWindowDestroyed() ) return null;
                synchronized (lock) {
                    // Path is filesPath, then the account's loginHash folder, then regions.json.
                    String separator = MobileTerminalApp.fileSeparator;
                    String path = Logger2.filesPath.concat(separator)
                            .concat(Session.accountSettings.loginHash)
                            .concat(separator)
                            .concat("regions.json");
                    // Reads the stored regions file; stays empty when it cannot be read
                    String regionsContent = "";
                    if (path != null && !path.isEmpty()) {
                        File file = new File(path);
                        if (file.exists() && !file.isDirectory() && file.canRead()) {
                            try {
                                // The buffer is sized from the file length, and the file is read
                                // with one read call.
                                byte[] bytes = new byte[(int) file.length()];
                                try (FileInputStream stream = new FileInputStream(file)) {
                                    stream.read(bytes);
                                }
                                regionsContent = new String(bytes);
                            } catch (FileNotFoundException e) {
                                Logger2.error("(readTextFromFile:fileNotFound) ", e);
                            } catch (IOException e) {
                                Logger2.error("(readTextFromFile:cannotReadFile) ", e);
                            }
                        }
                    }
                    // Parsed regions are appended to the shared list while the lock is still held.
                    if( parseRegions(RegionOverlay.this, regionsContent) ) {
                        for (int i = 0; i < RegionOverlay.this.regions.size(); ++i) {
                            MapRegion currentRegion = RegionOverlay.this.regions.get(i);
                            // Regions with an empty polygon list get no multiPoly, so
                            // removeRegionsFromMap skips them.
                            if ( currentRegion.mulitPolyList.size() == 0 )
                                continue;
                            currentRegion.multiPoly = new ArrayList<>();

                            for ( int k = 0; k < currentRegion.mulitPolyList.size(); ++k ) {
                                PolygonOptions poo = new PolygonOptions();
                                poo.clickable(true);
                                // The region's index is its z-order, so later regions draw above
                                // earlier ones.
                                poo.zIndex(i);
                                int a = Color.alpha(currentRegion.color);
                                int r = Color.red(currentRegion.color);
                                int g = Color.green(currentRegion.color);
                                int b = Color.blue(currentRegion.color);
                                // The stroke is the fill color with RGB halved and alpha kept. For
                                // example, 0x80336699 gives 51→25, 102→51 and 153→76, which is
                                // 0x8019334C.
                                float RGBMul = 0.5f;
                                r = Math.max( (int)(RGBMul * r), 0);
                                g = Math.max( (int)(RGBMul * g), 0);
                                b = Math.max( (int)(RGBMul * b), 0);
                                int c = Color.argb(a, r, g, b);
                                poo.strokeColor(c);

                                poo.strokeWidth(5);
                                poo.fillColor(currentRegion.color);
                                // Edges are drawn as straight lines on the map projection, not as
                                // great-circle arcs.
                                poo.geodesic(false);
                                poo.addAll(currentRegion.mulitPolyList.get(k));
                                publishProgress(currentRegion, poo, ctx);
                            }
                        }
                    }
                }
            }
            return null;
        }
    }
}
