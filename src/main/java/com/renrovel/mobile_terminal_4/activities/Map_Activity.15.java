package com.renrovel.mobile_terminal_4.activities;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import androidx.appcompat.widget.AppCompatTextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.renrovel.mobile_terminal_4.helpers.CarMarker_helper;
import app.ui.MapCallbacks;
import app.ui.MapSettings;
import app.ui.UiTask;
import app.ui.Vehicle;
import java.util.List;
import java.util.Map;

import pl.renrovel.seris_smart_gps.R;

public class Map_Activity extends BaseClass_Activity implements GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener, GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraIdleListener, GoogleMap.OnPolygonClickListener, MapCallbacks.DataListener,
        MapCallbacks.ListAdapterCallback {

    public GoogleMap googleMap;
    public volatile boolean accountsOpening;
    public Map<String, Bitmap> bitmapCache;

    public AppCompatTextView infoTextView, speedText, rpmText, voltageText,
            sizeLabel, altitudeLabel, fuelText, clockLabel, extraLabel, temp4Label,
            temp5Label, temp2Label, headerTextView, satellitesText,
            footerTextView, driver1IdLabel, geofenceLabel, distanceText3, addressText3, adBlueText;

    public Vehicle selectedCar;
    public Map<String, Map<String, String>> accountMap;

    public View bottomPanel;
    public static List<Vehicle> vehicles;

    public MapSettings carViewSettings;

    public final void resetLabels() {
        infoTextView.setText("");
        speedText.setText("\u2014".concat(getString(R.string.kilometerPerHour_shortcut)));
        rpmText.setText("\u2014".concat(getString(R.string.roundPerMinute_shortcut)));
        fuelText.setText("\u2014".concat(getString(R.string.liter_shortcut)));
        sizeLabel.setText("\u2014".concat(getString(R.string.voltage_shortcut)));
        satellitesText.setText("\u2014");
        altitudeLabel.setVisibility(View.GONE);
        clockLabel.setText("\u2014");
        voltageText.setText("\u2014".concat(getString(R.string.voltage_shortcut)));
        distanceText3.setText("\u2014".concat(getString(R.string.kilometers_hortcut)));

        // Temperature-style labels reset to zero degrees rather than the dash used for other
        // readings.
        headerTextView.setText("0\u2103");
        temp2Label.setText("0\u2103");
        addressText3.setText("0\u2103");
        temp4Label.setText("0\u2103");
        temp5Label.setText("0\u2103");
        geofenceLabel.setText("0\u2103");
        adBlueText.setText("\u2014".concat(getString(R.string.liter_shortcut)));
        footerTextView.setVisibility(View.GONE);

        findViewById(R.id.lbTrailerNo).setVisibility(View.GONE);
    }

    public final void updateDriverStatusIcons(int driverId, boolean isDriving) {
        ImageView drivingIcon, workIcon, restIcon, standByIcon;
        // Driver 1 uses the first icon set; any other id, including 0 or negative, uses the second
        // set.
        if (driverId == 1) {
            drivingIcon = findViewById(R.id.imDayDriving); // Day Driving
            workIcon = findViewById(R.id.imDayWork); // Day Work
            restIcon = findViewById(R.id.imDayRest); // Day Rest
            standByIcon = findViewById(R.id.imStandBy); // StandBy

        } else {
            drivingIcon = findViewById(R.id.imDayDriving2); // Day Driving
            workIcon = findViewById(R.id.imDayWork2); // Day Work
            restIcon = findViewById(R.id.imDayRest2); // Day Rest
            standByIcon = findViewById(R.id.imStandBy2); // StandBy
        }

        if (isDriving) {
            drivingIcon.setBackgroundResource(R.drawable.kier_jazda);
            workIcon.setBackgroundResource(R.drawable.kierowcy_praca);
            restIcon.setBackgroundResource(R.drawable.kierowcy_pauza);
            standByIcon.setBackgroundResource(R.drawable.kierowcy_dysp);
        } else {
            drivingIcon.setBackgroundResource(R.drawable.kier_jazda_out);
            workIcon.setBackgroundResource(R.drawable.kierowcy_praca_out);
            restIcon.setBackgroundResource(R.drawable.kierowcy_pauza_out);
            standByIcon.setBackgroundResource(R.drawable.kierowcy_dysp_out);
        }

    }

    public void showMessages(boolean start, boolean force, Vehicle car, Runnable onItemClick) {
        showBottomPanel(R.id.messagesBtn, start, force, car, onItemClick);
    }

    public final void setMapPadding(boolean flag) {
        if (flag) {
            // Bottom padding: 60% of half the panel's top offset
            int height = (bottomPanel.getTop() / 2) * 60 / 100;
            googleMap.setPadding(0, 0, 0, height);
        } else {
            // Without the panel the padding moves to the top, 50 converted to pixels, and the
            // bottom is cleared.
            googleMap.setPadding(0, sharedHelper.getPaddingPx(50), 0, 0);
        }
    }

    public final BitmapDescriptor createCarIcon(Bitmap base, float infoHeight, Vehicle car) {
        Bitmap rotatedBase = base;
        // Rotate the base image by the car's heading
        if (car.carEvent.angle > 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(car.carEvent.angle, base.getWidth() / 2, base.getHeight() / 2);
            // The rotated copy keeps the base size, so corners pushed outside the square by the
            // rotation are cut off.
            rotatedBase = Bitmap.createBitmap(base.getWidth(), base.getHeight(), base.getConfig());
            Canvas canvas = new Canvas(rotatedBase);
            // Paint flags 7 combine anti-alias, bitmap filtering and dithering to smooth the
            // rotated edges.
            canvas.drawBitmap(base, matrix, new Paint(7));
        }
        // With no cached icon the car is painted by sharedHelper.drawCarOnCanvas at the image
        // center instead.
        Bitmap icon = CarMarker_helper.getCarIcon(this, car, bitmapCache);
        int w = 0, h = 0;
        if (icon != null) {
            // Half sizes let the icon be centered on the point, e.g. a 40x30 icon on center
            // (50,50) is drawn from (30,35).
            w = icon.getWidth() / 2;
            h = icon.getHeight() / 2;
        }
        final Bitmap finalImage;
        final int x, y;
        int middleX = rotatedBase.getWidth() / 2;
        int middleY = rotatedBase.getHeight() / 2;
        final Canvas canvas;
        // Modes 1 and 2 (with a title bitmap) put the title above the car image
        if (carViewSettings.carViewMode == 1 || (carViewSettings.carViewMode == 2 && car.titleB != null)) {
            // The composite is as wide as the title only, so a rotated car image wider than the
            // title is clipped at both sides.
            finalImage = Bitmap.createBitmap(car.titleB.getWidth() ,
                    rotatedBase.getHeight() + car.titleB.getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(finalImage);
            x = car.titleB.getWidth() / 2;
            y = car.titleB.getHeight();
            // The title is drawn at infoHeight rather than 0, so a non-zero infoHeight shifts it
            // down over the car image placed at y.
            canvas.drawBitmap(car.titleB, 0, infoHeight, null);
            // Centers the car image under the title: x is the title's horizontal middle and
            // middleX half the car image width.
            canvas.drawBitmap(rotatedBase, x - middleX, y, null);
            if (icon == null) {
                sharedHelper.drawCarOnCanvas(car, canvas, x, y + middleY);
            } else {
                canvas.drawBitmap(icon,
                        x - w,
                        y + middleY - h,
                        null);
            }
            drawAttachedDeviceIcon(car, true, canvas, x, y, middleY);

        } else {
            finalImage = Bitmap.createBitmap(rotatedBase.getWidth(), rotatedBase.getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(finalImage);
            canvas.drawBitmap(rotatedBase, 0, 0, null);
            if (icon == null) {
                sharedHelper.drawCarOnCanvas(car, canvas, middleX, middleY);
            } else {
                canvas.drawBitmap(icon,
                        middleX - w,
                        middleY - h,
                        null);
            }
            x = rotatedBase.getWidth() / 2;
            y = 0;
            middleY = rotatedBase.getHeight() / 2;
            drawAttachedDeviceIcon(car, true, canvas, x, 0, middleY);
        }
        // Runs after either branch, so both the true and false variants of the attached device
        // icon are drawn on every marker.
        drawAttachedDeviceIcon(car, false, canvas, x, y, middleY);
        return BitmapDescriptorFactory.fromBitmap(finalImage);
    }

    public final void openAccountsList(Bundle data) {
        // Set before the activity starts so other code can tell the switch to the accounts list is
        // intentional; volatile makes it visible across threads.
        accountsOpening = true;
        // The account map is handed over through a static field, not the Intent, so it is shared,
        // not serialized.
        AccountsList_Activity.accountsByType = accountMap;

        final Intent i = new Intent(this, AccountsList_Activity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (data != null) {
            i.putExtras(data);
        }
        startActivity(i);
    }

    public final Vehicle findCarByMarker(Marker marker) {
        if (marker == null) return null;
        final String id = marker.getId();
        Vehicle result = null;
        boolean first = false;
        // Clears the previous selection first, so an unmatched marker leaves no car selected and
        // returns null.
        selectedCar = null;
        for (int i = 0; i < vehicles.size(); i++) {
            Vehicle car = vehicles.get(i);
            car.isSelected = false;
            if (car.marker == null) {
                continue;
            }
            // Only the first match is selected; later cars with the same marker id get the lower
            // z-index.
            if (!first && !id.isEmpty() && id.equals(car.marker.getId())) {
                selectedIndex = i;
                car.isSelected = true;
                selectedCar = car;
                // The selected marker gets z-index 11 over the others at 10 so it draws on top.
                car.marker.setZIndex(11f);
                result = car;
                first = true;
            } else {
                car.marker.setZIndex(10f);
            }
        }
        return result;
    }


    public final void runOnUiTask(int task) {
        // The task code is run on the UI thread because UiTask touches views of this activity.
        runOnUiThread(new UiTask(this, task, 0));
    }

}
