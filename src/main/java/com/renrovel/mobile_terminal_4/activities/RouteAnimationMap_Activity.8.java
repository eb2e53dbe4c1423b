package com.renrovel.mobile_terminal_4.activities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.renrovel.mobile_terminal_4.helpers.CarMarker_helper;
import com.renrovel.mobile_terminal_4.helpers.ReverseGeocoder;
import com.renrovel.mobile_terminal_4.model.reports.routeAnimation.RouteAnimation$Event;
import com.renrovel.mobile_terminal_4.model.reports.routeAnimation.RouteAnimation$PinEventMarker;
import app.ui.CarState;
import app.ui.ConstructorTag;
import app.ui.MapSettings;
import app.ui.MapStateListener;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.renrovel.seris_smart_gps.R;

public class RouteAnimationMap_Activity extends BaseClass_Activity implements GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnMarkerClickListener, MapStateListener {
    public static final String SUM_T1_KEY = "SUM_T".concat("1");
    public static final String SUM_T2_KEY = "SUM_T".concat("2");
    public static final String SUM_T3_KEY = "SUM_T".concat("3");
    public static final String SUM_T4_KEY = "SUM_T".concat("4");
    public CarState animationController;
    public TextView carCellEventTime;
    public TextView chartCellSats;
    public MapSettings dataLoader;
    /**
     * One worker thread per available processor. It is shared by address lookups started from this
     * activity.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
    public HashMap<String, Bitmap> iconCache;
    public TextView kmTextView;
    public GoogleMap googleMap;
    public View panelLayout;
    public int selectedViewId;
    public TextView speedTextView;
    public SeekBar seekBar;
    public static final String sumT6Key = "SUM_T".concat("6");

    /**
     * Окно с информацией о маркере точки события.
     */
    public class CalloutInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        public CalloutInfoWindowAdapter(ConstructorTag tag) {}

        @Override
        public View getInfoContents(Marker paramMarker) {
            RouteAnimation$PinEventMarker localRouteAnimation$PinEventMarker;
            View localView;
            localRouteAnimation$PinEventMarker = findPinEventMarker(paramMarker);
            // Returning null lets the map fall back to its default info window for markers that
            // are not event pins.
            if (localRouteAnimation$PinEventMarker == null) {
                return null;
            }else {
                localView = getLayoutInflater().inflate(R.layout.route_animation_custom_callout, null);
                ((TextView) localView.findViewById(R.id.routeAnimation_callout_title)).setText(localRouteAnimation$PinEventMarker.marker.getTitle());
                ((TextView) localView.findViewById(R.id.routeAnimation_callout_snippet)).setText(localRouteAnimation$PinEventMarker.marker.getSnippet());
                // The address line is filled in only once geo data is present. Until then the
                // layout's own text stays in place.
                if (localRouteAnimation$PinEventMarker.geoData != null) {
                    TextView view = (TextView) localView.findViewById(R.id.routeAnimation_callout_geo);
                    view.setText(localRouteAnimation$PinEventMarker.geoData);
                }
            }
            return localView;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Null keeps the default window frame, and getInfoContents supplies only the content
            // inside it.
            return null;
        }
    }

    public final void adjustCellWidths() {
        int cellWidth = (int) getResources().getDimension(R.dimen.routeAnimation_value_min_cell_width);
        // Only the car and chart tabs lay out value cells. For any other selected view the width
        // stays at the resource minimum and the switch below resizes nothing.
        if (selectedViewId == R.id.routeAnimation_carBtn || selectedViewId == R.id.routeAnimation_chartBtn) {
            float screenWidth = (float) panelLayout.getWidth();
            float cellCount = screenWidth / (float) cellWidth;
            // The minimum width is widened only when at least three cells fit. On a narrower panel
            // the minimum width from resources is kept as it is.
            if (cellCount >= 3) {
                // Rounds the cell count down to a whole number so the cells fill the panel
                // exactly. Example: a 1000 px panel with a 300 px minimum gives 3.33 cells, which
                // becomes 3, so each cell is 333 px.
                cellWidth = (int) (screenWidth / (int)cellCount);
            }
            valueLabel1(carCellEventTime, cellWidth);
            // The geo-position block takes whatever width the event-time cell leaves over. With
            // the example above that is 1000 - 333 = 667 px.
            valueLabel1(findViewById(R.id.routeAnimation_lay_geo_pos),  Math.round(screenWidth - (float) cellWidth));
        }
        switch (selectedViewId) {
            case R.id.routeAnimation_carBtn:
                valueLabel1(findViewById(R.id.routeAnimation_car_status), cellWidth);
                valueLabel1(findViewById(R.id.routeAnimation_car_speed), cellWidth);
                valueLabel1(findViewById(R.id.routeAnimation_car_km_counter), cellWidth);
                valueLabel1(findViewById(R.id.routeAnimation_car_voltage), cellWidth);
                valueLabel1(findViewById(R.id.routeAnimation_car_rpm), cellWidth);
                valueLabel1(findViewById(R.id.routeAnimation_car_fuelCAN), cellWidth);
                valueLabel1(findViewById(R.id.routeAnimation_car_sats), cellWidth);
                valueLabel1(findViewById(R.id.routeAnimation_car_eng_temp), cellWidth);
                valueLabel1(findViewById(R.id.routeAnimation_car_adblue), cellWidth);
                valueLabel1(findViewById(R.id.routeAnimation_car_temp1), cellWidth);
                valueLabel1(findViewById(R.id.routeAnimation_car_temp2), cellWidth);
                valueLabel1(findViewById(R.id.routeAnimation_car_temp3), cellWidth);
                valueLabel1(findViewById(R.id.routeAnimation_car_temp4), cellWidth);
                valueLabel1(findViewById(R.id.routeAnimation_car_temp5), cellWidth);
                valueLabel1(findViewById(R.id.routeAnimation_car_temp6), cellWidth);
                return;
            case R.id.routeAnimation_chartBtn:
                valueLabel1(findViewById(R.id.routeAnimation_chart_speed), cellWidth);
                valueLabel1(findViewById(R.id.routeAnimation_chart_rpm), cellWidth);
                valueLabel1(findViewById(R.id.routeAnimation_chart_fuelCAN), cellWidth);
                valueLabel1(findViewById(R.id.routeAnimation_chart_sats), cellWidth);
                valueLabel1(findViewById(R.id.routeAnimation_chart_voltage), cellWidth);
                valueLabel1(findViewById(R.id.routeAnimation_chart_eng_temp), cellWidth);
                valueLabel1(findViewById(R.id.routeAnimation_chart_temp1), cellWidth);
                valueLabel1(findViewById(R.id.routeAnimation_chart_temp2), cellWidth);
                valueLabel1(findViewById(R.id.routeAnimation_chart_temp3), cellWidth);
                valueLabel1(findViewById(R.id.routeAnimation_chart_temp4), cellWidth);
                valueLabel1(findViewById(R.id.routeAnimation_chart_temp5), cellWidth);
                valueLabel1(findViewById(R.id.routeAnimation_chart_temp6), cellWidth);
                return;
        }
    }

    /**
     * Создание иконки для маркера точки события с учетом поворота и иконки автомобиля.
     *
     * @param event
     *            точка события
     * @param resourceIconName
     *            ключ основной иконки в кэше
     * @return BitmapDescriptor для маркера
     */
    public final BitmapDescriptor createMarkerIcon(RouteAnimation$Event event, String resourceIconName) {
        // The base icon must already be in the cache under this key. The width and height calls
        // below do not handle a missing entry.
        Bitmap baseIcon = iconCache.get(resourceIconName);

        // Only a positive angle is rotated, so an angle of 0 or below leaves the base icon
        // unrotated. The rotated copy keeps the original width and height, so corners that turn
        // outside the bounds are clipped.
        if (event.angle > 0) {
            Matrix matrix = new Matrix();
            // Rotates about the icon centre so the marker anchor stays at the same point after
            // rotation.
            matrix.setRotate((float) event.angle, (float) (baseIcon.getWidth() / 2), (float) (baseIcon.getHeight() / 2));
            Bitmap rotatedBitmap = Bitmap.createBitmap(baseIcon.getWidth(), baseIcon.getHeight(), baseIcon.getConfig());
            Canvas canvas = new Canvas(rotatedBitmap);
            // The paint flags turn on anti-aliasing, bitmap filtering and dithering, which keeps
            // the rotated image smooth.
            Paint paint = new Paint(7);
            canvas.drawBitmap(baseIcon, matrix, paint);
            baseIcon = rotatedBitmap;
        }

        Bitmap carIcon = CarMarker_helper.getCarIcon(this, animationController, iconCache);
        int x = baseIcon.getWidth() / 2;
        int y = baseIcon.getHeight() / 2;
        // Always composes into a new ARGB_8888 bitmap, so the cached base icon is never drawn on.
        Bitmap combinedIcon = Bitmap.createBitmap(baseIcon.getWidth(), baseIcon.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(combinedIcon);
        canvas.drawBitmap(baseIcon, 0.0f, 0.0f, null);

        // When no car bitmap is available, a default icon is drawn at the same centre point.
        if (carIcon == null) {
            routeRepository.drawDefaultIcon(animationController, canvas, x, y);
        } else {
            // Draws the car icon centred over the base icon's centre point.
            canvas.drawBitmap(carIcon, (float) (x - (carIcon.getWidth() / 2)), (float) (y - (carIcon.getHeight() / 2)), null);
        }
        return BitmapDescriptorFactory.fromBitmap(combinedIcon);
    }

    /**
     * Передает параметры точки вспомогательному классу вместе с пулом потоков и handler.
     */
    public final void resolveAddress(Handler handler, int what, int arg1, int arg2, double latitude, double longitude) {
        // The lookup runs on this activity's pool of worker threads. The what, arg1 and arg2
        // values are passed through with the handler, so the caller can match the result when it
        // arrives.
        new ReverseGeocoder().resolveAddressAsync(this, this.executor, handler, what, arg1, arg2, latitude, longitude, null);
    }

    /**
     * Слушатель переключения типа карты.
     */
    public class MapTypeCheckListener implements CompoundButton.OnCheckedChangeListener {
        public MapTypeCheckListener(ConstructorTag tag) {}

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean arg1) {
            // Reacts only to touches by the user. Calls to setChecked from code, including the
            // ones below, also fire this listener and are ignored here.
            if (compoundButton.isPressed()) {
                int checkedId = compoundButton.getId();
                ToggleButton other;
                View dialogRootView = compoundButton.getRootView();

                if (checkedId == R.id.mapSettings_standard) {
                    other = (ToggleButton) dialogRootView.findViewById(R.id.mapSettings_satellite);
                    // Map mode 0 means the standard map and 1 means satellite. Any button other
                    // than the standard one is treated as satellite.
                    dataLoader.mapMode = 0;
                } else {
                    other = (ToggleButton) dialogRootView.findViewById(R.id.mapSettings_standard);
                    dataLoader.mapMode = 1;
                }
                // Forces the pressed button to stay on, so tapping the active button again cannot
                // leave both buttons off.
                compoundButton.setChecked(true);
                other.setChecked(false);
                // The setting is saved before it is applied to the map, so the chosen type is kept
                // even if applying it fails.
                routeRepository.saveSettings(RouteAnimationMap_Activity.this, "routeAnimation_map_cfg", dataLoader);
                routeRepository.applyMapType(googleMap, dataLoader.mapMode);

            }
        }
    }

    /**
     * Слушатель кнопок ручной прокрутки шкалы времени.
     */
    public class SeekStepClickListener implements View.OnClickListener {
        public SeekStepClickListener(ConstructorTag tag) {}

        @Override
        public void onClick(View v) {
            int pos;
            if (v.getId() == R.id.routeAnimation_seek_left) {
                pos = seekBar.getProgress() - 1;
                // Stops at the start of the range so the position never goes below 0.
                if (pos < 0) {
                    return;
                }
                seekBar.setProgress(pos);
            } else {
                pos = seekBar.getProgress() + 1;
                // Stops at the seek bar's maximum, so the label is updated only for positions that
                // were actually set.
                if (pos > seekBar.getMax()) {
                    return;
                }
                seekBar.setProgress(pos);
            }
            timeLabel(pos);
        }
    }
}
