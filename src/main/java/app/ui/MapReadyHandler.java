/*
 * Configures a GoogleMap for one of three map screens once it is ready, choosing the screen by
 * which constructor built the handler. Each constructor records an integer mode together with the
 * activity. onMapReady switches on that mode, casts the stored activity back to its type and runs
 * that screen's setup. Each setup stores the map in the activity, turns off the toolbar and zoom
 * buttons, registers the activity as marker-click listener, sets padding and the stored map type,
 * installs an info window adapter bound to the activity, and registers a map-loaded callback.
 */
package app.ui;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.renrovel.mobile_terminal_4.activities.ExploitationMap_Activity;
import com.renrovel.mobile_terminal_4.activities.Map_Activity;
import com.renrovel.mobile_terminal_4.activities.RouteAnimationMap_Activity;

/**
 * Обработчик OnMapReadyCallback для трёх экранов с картой.
 * Настраивает UI, callback'и карты, адаптеры окон информации.
 */
public final class MapReadyHandler implements OnMapReadyCallback {

    /**
     * Fixed together with activity by the same constructor, so the cast chosen in onMapReady
     * always matches the activity's real type.
     */
    public final int mode;
    /**
     * Typed as Object so one field can hold any of the three activity types; mode says which cast
     * is valid.
     */
    public final Object activity;

    public MapReadyHandler(ExploitationMap_Activity activity) {
        this.mode = 0;
        this.activity = activity;
    }

    public MapReadyHandler(Map_Activity activity) {
        this.mode = 1;
        this.activity = activity;
    }

    public MapReadyHandler(RouteAnimationMap_Activity activity) {
        this.mode = 2;
        this.activity = activity;
    }

    @Override
    public final void onMapReady(GoogleMap googleMap) {
        // Any mode other than 0 or 1 falls to the route animation branch, though the constructors
        // only ever produce 0, 1 or 2.
        switch (mode) {
            case 0: onMapReady_ExploitationMap((ExploitationMap_Activity) activity, googleMap); break;
            case 1: onMapReady_Map((Map_Activity) activity, googleMap); break;
            default: onMapReady_RouteAnimation((RouteAnimationMap_Activity) activity, googleMap); break;
        }
    }

    /** ExploitationMap. */
    private void onMapReady_ExploitationMap(ExploitationMap_Activity ctx, GoogleMap googleMap) {
        // Stored first because every following call goes through ctx.map rather than the
        // parameter.
        ctx.map = googleMap;

        ctx.map.getUiSettings().setMapToolbarEnabled(false);
        ctx.map.getUiSettings().setZoomControlsEnabled(false);

        ctx.map.setOnMarkerClickListener(ctx);
        ctx.map.setOnInfoWindowCloseListener(ctx);
        // A top padding of 50 dp, converted to pixels by the helper, shifts the map's usable area
        // and camera centering down by that amount.
        ctx.map.setPadding(0, ctx.mapHelper.dpToPx(50), 0, 0);

        // The stored map mode (standard or satellite) is applied once the map is ready.
        ctx.mapHelper.setMapType(ctx.map, ctx.mapConfig.mapMode);

        // Created with ctx.new, so the adapter is an inner-class instance tied to this activity.
        ctx.map.setInfoWindowAdapter(ctx.new ExploitationInfoWindowAdapter());

        // Marker loading waits until the map has finished loading and is handed to
        // HistoryMarkerLoader along with the activity.
        ctx.map.setOnMapLoadedCallback(new HistoryMarkerLoader(ctx));
    }

    /** Map: маркеры, полигоны регионов. */
    private void onMapReady_Map(Map_Activity ctx, GoogleMap googleMap) {
        ctx.googleMap = googleMap;

        ctx.googleMap.getUiSettings().setMapToolbarEnabled(false);
        ctx.googleMap.getUiSettings().setZoomControlsEnabled(false);

        ctx.googleMap.setOnMarkerClickListener(ctx);
        ctx.googleMap.setOnMapClickListener(ctx);
        ctx.googleMap.setOnPolygonClickListener(ctx);
        ctx.googleMap.setOnMapLongClickListener(ctx);

        ctx.googleMap.setOnCameraMoveStartedListener(ctx);
        ctx.googleMap.setOnCameraIdleListener(ctx);

        ctx.googleMap.setPadding(0, ctx.sharedHelper.dpToPx(50), 0, 0);

        // The stored map mode (standard or satellite) is applied once the map is ready.
        ctx.sharedHelper.setMapType(ctx.googleMap, ctx.carViewSettings.mapMode);
        ctx.dataFetcher.updateRegions(ctx.carViewSettings.regions);

        // Заменяет слушатель, установленный выше
        ctx.googleMap.setOnCameraIdleListener(new MapListener(ctx, 3));

        // Called after the fixed 50 dp padding above, so any padding it applies replaces that
        // value.
        ctx.setMapPadding(false);

        // Начальная позиция камеры без анимации
        ctx.googleMap.moveCamera(CameraUpdateFactory
                .newLatLngZoom(new LatLng(52.697467, 21.086017), 15.0F));

        ctx.googleMap.setInfoWindowAdapter(ctx.new MapInfoWindowAdapter());
        ctx.googleMap.setOnInfoWindowClickListener(ctx.new InfoWindowClickListener());
        // Map-loaded work goes to a MapListener with argument 2, while the camera-idle listener
        // above uses 3.
        ctx.googleMap.setOnMapLoadedCallback(new MapListener(ctx, 2));
    }

    /** RouteAnimation: анимированное движение автомобиля по маршруту. */
    private void onMapReady_RouteAnimation(RouteAnimationMap_Activity ctx, GoogleMap googleMap) {
        ctx.googleMap = googleMap;

        ctx.googleMap.getUiSettings().setMapToolbarEnabled(false);
        ctx.googleMap.getUiSettings().setZoomControlsEnabled(false);

        ctx.googleMap.setOnMarkerClickListener(ctx);
        ctx.googleMap.setOnCameraMoveStartedListener(ctx);

        ctx.googleMap.setOnCameraIdleListener(ctx);

        // Unlike the other two screens, the padding is at the bottom, and the pixel value is taken
        // directly from the activity with no dp conversion here.
        ctx.googleMap.setPadding(0, 0, 0, ctx.bottomPadding);

        // The stored map mode (standard or satellite) is applied once the map is ready.
        ctx.routeRepository.setMapType(ctx.googleMap, ctx.dataLoader.mapMode);

        // Заменяет слушатель, установленный выше
        ctx.googleMap.setOnCameraIdleListener(new RouteAnimationMapHandler(ctx, 3));

        // Начальная позиция камеры без анимации
        ctx.googleMap.moveCamera(CameraUpdateFactory
                .newLatLngZoom(new LatLng(52.697467, 21.086017), 15.0F));

        ctx.googleMap.setInfoWindowAdapter(ctx.new RouteInfoWindowAdapter());
        // Map-loaded handling goes to a separate RouteAnimationMapHandler with argument 2, while
        // the camera-idle handler above uses 3.
        ctx.googleMap.setOnMapLoadedCallback(new RouteAnimationMapHandler(ctx, 2));
    }
}
