package com.renrovel.mobile_terminal_4.activities;

import android.content.BroadcastReceiver;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatTextView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.renrovel.mobile_terminal_4.helpers.CarMarker_helper;
import com.renrovel.mobile_terminal_4.helpers.ConnectionChecker;
import com.renrovel.mobile_terminal_4.helpers.NetworkState;

import app.ui.AutoReportTask;
import app.ui.CarEntry;
import app.ui.CarState;
import app.ui.ConfigLoader;
import app.ui.MessageDialog;
import app.ui.IdentityStore;
import app.ui.MapCallbacks;
import app.ui.MapSettings;
import app.ui.MapUpdateTask;
import app.ui.ReportManager;
import app.ui.Session;
import app.ui.ShortcutBuilder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pl.renrovel.seris_smart_gps.R;

/**
 * Map screen that draws the shared static car list as markers and reacts to marker, map, camera
 * and polygon events. The same list is read by the label, camera and icon methods below, so it
 * must be filled before any of them run.
 */
public class Map_Activity extends BaseClass_Activity
        implements GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMapClickListener,
        GoogleMap.OnMapLongClickListener,
        GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraIdleListener,
        GoogleMap.OnPolygonClickListener,
        MapCallbacks.DataListener,
        MapCallbacks.ListAdapterCallback{

    public static List<CarState> cars;

    public Marker selectedMarker;
    public GoogleMap googleMap;

    public MapSettings carViewSettings;

    public BroadcastReceiver updateReceiver;

    public boolean bottomPanelVisible;
    public GoogleMap.CancelableCallback cameraCallback;
    public AppCompatTextView timeText, addressText, addressText3, geofenceLabel;
    public Map<String, Bitmap> bitmapCache;

    /*This method is responsible for updating the visual representation
     * of objects (cars) displayed on a map, such as their titles and markers.*/
    public final void refreshCarLabels(CarState selectedCar, boolean clear)
    {
        // 1 - titles from registration numbers, 2 - titles from names
        if (carViewSettings.carViewMode == 1 || carViewSettings.carViewMode == 2)
        {
            // Collects the cars whose label bitmap must be redrawn, each paired with its highlight
            // flag. Only the previously marked car and the newly selected car end up here, so
            // other markers keep their current label bitmaps.
            ArrayList<CarEntry> cars2 = new ArrayList<CarEntry>();

            for (CarState cars3 : cars)
            {
                // Cars flagged with normalMarker never receive a title bitmap and are never marked
                // or unmarked here.
                if(cars3.normalMarker){

                    continue;
                }
                else if (cars3.isMarked)
                {
                    //if car is not the same as selectedCar -> isMarked=false
                    if (!cars3.id.equals(selectedCar.id))
                    {
                        // Unmarks the previously highlighted car so that at most one car is drawn
                        // highlighted. It is still added to the redraw list so its label turns
                        // back to white.
                        cars3.isMarked = false;
                    }
                    else
                    {
                        //car *IS* the same as selectedCar
                        if(clear){
                            // With clear set, selecting the already marked car toggles it off and
                            // forgets the selected marker.
                            cars3.isMarked = false;
                            selectedMarker = null;
                        } else
                        {
                            cars3.isMarked = true;
                        }
                    }

                    cars2.add(new CarEntry(cars3.isMarked, cars3));
                }
                else if (cars3.id.equals(selectedCar.id)){
                    if(clear){
                        // make sure we don't display name for this marker
                        cars3.isMarked = false;
                        selectedMarker = null;

                    } else {
                        cars3.isMarked = true;
                    }

                    cars2.add(new CarEntry(cars3.isMarked, cars3));
                }
            }

            // If nothing was marked and the selected car has normalMarker set, the list is empty
            // and no view is inflated.
            if (cars2.size() > 0)
            {
                // One view is inflated and reused for every entry. Its colors and text are
                // overwritten on each pass before it is drawn into a new bitmap.
                View view = getLayoutInflater().inflate(R.layout.map_mapmarker, null);
                //Title text= get id so we can paint the color of the tag box.
                TextView textView = view.findViewById(R.id.mapMarker);

                String title = "";

                for (CarEntry carEntry : cars2)
                {
                    // Only modes 1 and 2 reach here. The title stays from the previous entry only
                    // if the mode somehow changes mid loop.
                    if (carViewSettings.carViewMode == 1) {
                        title = ((CarState) carEntry.value2).registrationNo;

                    } else if (carViewSettings.carViewMode == 2) {
                        title = ((CarState) carEntry.value2).name;
                    }
                    // Empty registration numbers or names fall back to a visible placeholder, so
                    // the measured bitmap never has zero width.
                    if (title == null || title.isEmpty()){
                        title = "---";
                    }

                    // highlight marked marker
                    if(!(Boolean) carEntry.value) {
                        ((GradientDrawable) textView.getBackground()).setColor(Color.WHITE);
                        //Set text color
                        textView.setTextColor(Color.BLACK);
                    } else {
                        ((GradientDrawable) textView.getBackground()).setColor(Color.BLACK);
                        textView.setTextColor(Color.WHITE);
                        // The highlighted entry becomes the selected marker, which restores
                        // selectedMarker after the clearing branches above.
                        selectedMarker = ((CarState) carEntry.value2).marker;
                    }

                    textView.setText(title);
                    //Measure the size of a View and its children.
                    //Size specification mode. The main types are UNSPECIFIED,  EXACTLY, AT_MOST
                    textView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    //assigns a position to the child component.
                    //If you use this method during the layout phase, the measurement results will be used to specify the position of the child.
                    //If you use this method outside the layout phase, the changes you make may disappear during the layout phase.
                    textView.layout(0, 0, textView.getMeasuredWidth(), textView.getMeasuredHeight());
                    // create bitmap from view for pasting on the map
                    Bitmap bitmap = Bitmap.createBitmap(textView.getWidth(), textView.getHeight(), Bitmap.Config.ARGB_8888);
                    // The bitmap size comes from layout() just above. Without the measure and
                    // layout calls getWidth() would be 0 and createBitmap would throw.
                    Canvas canvas = new Canvas(bitmap);
                    textView.draw(canvas);

                    // set image for marker title
                    ((CarState) carEntry.value2).titleB = bitmap;
                    if (((CarState) carEntry.value2).marker != null)
                    {

                        String name = getCarIconName((CarState) carEntry.value2, false);
                        Bitmap bigBitmap2 = bitmapCache.get(name);
                        // An alpha of 0 is passed when rebuilding the icon here.
                        float alpha = 0f;

                        BitmapDescriptor markerIcon = buildMarkerIcon(bigBitmap2, alpha, (CarState) carEntry.value2 );

                        ((CarState) carEntry.value2).marker.setIcon(markerIcon);
                        // The anchor is reset after the icon changes because the new icon, now
                        // with its title, can have different dimensions.
                        setMarkerAnchor((CarState) carEntry.value2);

                        // make sure we don't display name for hidden or blocked markers
                        if (sharedHelper.isHidden((CarState) carEntry.value2) || sharedHelper.isBlocked((CarState) carEntry.value2))
                        {
                            // marker was selected and about to be hidden?
                            if (((CarState) carEntry.value2).isMarked && bottomPanelVisible){

                                // Closes the bottom panel when the selected car cannot show its
                                // details, so the panel does not stay open for a marker without a
                                // title.
                                animateBottomPanel(false); // hide it
                            }

                        } else
                        {
                            if(((CarState) carEntry.value2).isMarked) {
                                //show the info window of the marked car
                                ((CarState) carEntry.value2).marker.showInfoWindow();
                            }
                        }
                    }
                }
            }
        }
    }
    //start moving the camera to all markers
    public void fitCameraToMarkers(){
        // An empty car list or a map that is not ready leaves the camera untouched.
        if (googleMap == null || cars.size() == 0)
            return;

        else if (cars.size() == 1)
        {
            CarState car = cars.get(0);
            // A single car is focused only when a pin is selected and the car has a marker or a
            // correct position. Otherwise the camera does not move.
            if (findSelectedPin() != null && googleMap != null && car != null && (car.marker != null || car.carEvent.isPositionCorrect))
            {
                focusMarker(car);
            }

            return;
        }

        //A builder for LatLngBounds.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        int count = 0;
        for (CarState car : cars)
        {   // Add a LatLng to the list of points included in the bounds.
            // Cars at exactly 0 latitude or 0 longitude, and hidden markers, are left out so they
            // do not stretch the bounds.
            if (car.marker != null && car.carEvent.lat!=0 && car.carEvent.lon!=0  && car.marker.isVisible()) {
                //getPosition() - get map marker position.
                builder.include(car.marker.getPosition());
                count++;
            }
        }

        // LatLngBounds.Builder.build() throws when no point was included, so an empty set returns
        // early.
        if (count == 0) return;

        //Returns a CameraUpdate that transforms the camera such that the specified latitude/longitude bounds are centered on screen at the greatest possible zoom level.
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), sharedHelper.dpToPx(50));
        //Animates the movement of the camera to the specified CameraUpdate.
        googleMap.animateCamera(cu, 1000, cameraCallback);
    }

    /**
     * Rebuilds the launcher shortcuts from the current user's permissions, then queues map update
     * task type 4 on the main thread.
     */
    public final void setupShortcuts()
    {
        ShortcutBuilder sb = new ShortcutBuilder(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
        {
            // When whoami is null, permissions stays null and is passed to isAllowed as is.
            IdentityStore sharedCfg = new IdentityStore();
            List<String> permissions  = null;

            if (Session.current.whoami != null) {
                permissions  = Session.current.whoami.getPermissions();
            }

            // use only allowed shortcuts
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                // All dynamic shortcuts are cleared first, so a shortcut the user lost permission
                // for does not remain after the rebuild.
                getSystemService(ShortcutManager.class).removeAllDynamicShortcuts();
            }

            ConfigLoader.getInstance(this).load();

            if (sharedCfg.isAllowed(permissions, "FLEET", "ORDERS"))
                sb.addShortcut("ordersPreview", "ordersPreview", null, getString(R.string.ordersPreview), getString(R.string.ordersPreview), R.drawable.ic_clipboard);

            if (sharedCfg.isAllowed(permissions, "REPORT", "EXPLOITATION"))
                sb.addShortcut("exploitation", "exploitation", null, getString(R.string.exploitation), getString(R.string.exploitation), R.drawable.ic_bar_chart);

            if (sharedCfg.isAllowed(permissions, "FLEET", "ROUTEANIMATION"))
                sb.addShortcut("routeAnimation", "routeAnimation", null, getString(R.string.routeAnimation), getString(R.string.routeAnimation), R.drawable.ic_bar_chart);

            // The chat shortcut is added for every user without a permission check.
            sb.addShortcut("messageChat", "messageChat", "showAllUnreaded", getString(R.string.communication), getString(R.string.communication), R.drawable.ic_clipboard);

        }

        //Causes the Runnable r to be added to the message queue, to be run on the user interface thread.
        //The runnable will be run on the user interface thread.
        new Handler(Looper.getMainLooper()).post(new MapUpdateTask(this, 4));
    }

    //Draw an icon of a device attached to an object (from one or two options).
    public final void drawAttachedDeviceIcon(CarState car, boolean isMobile, Canvas canvas, int attachedSourceShift, int deltaLatitude, int deltaLongitide)
    {
        // Attached-device icons are drawn only for non-mobile cars that have at least one attached
        // object and are neither hidden nor blocked.
        if (car.classification != CarMarker_helper.Classification.mobileDevice  && car.carEvent.attachetDevice != null && (car.carEvent.attachetDevice.attachedMobileObject != null || car.carEvent.attachetDevice.attachedIdObject != null) && !sharedHelper.isHidden(car) && !sharedHelper.isBlocked(car))
        {

            CarState attachedSource = null;
            String targetIdStr = null;

            // isMobile chooses between the attached mobile object and the attached ID object, each
            // paired with its own device id.
            if (isMobile)
            {
                attachedSource = car.carEvent.attachetDevice.attachedMobileObject;
                targetIdStr = car.carEvent.attachetDevice.mobileDeviceId;
            } else
            {
                attachedSource = car.carEvent.attachetDevice.attachedIdObject;
                targetIdStr = car.carEvent.attachetDevice.attachedId;
            }

            // attached object and its device id are both present
            if (attachedSource != null && targetIdStr != null && !targetIdStr.isEmpty())
            {

                //GPS anchor icon to be used based on attached object classification
                Bitmap gpsAncorIcon = CarMarker_helper.getCarIcon(this, attachedSource, bitmapCache);

                // These remain 0 when no anchor icon is found, and the default icon is drawn
                // instead.
                int gpsAncorIconWidth = 0;
                int gpsAncorIconHeight = 0;

                if (gpsAncorIcon != null)
                {
                    //Create a new bitmap, scaled from the existing bitmap.
                    //(old bitmap ,width ,height ,filtering when scaling)
                    gpsAncorIcon = Bitmap.createScaledBitmap(gpsAncorIcon, gpsAncorIcon.getWidth() / 2, gpsAncorIcon.getHeight() / 2, true);

                    // These are half the size of the already halved icon, used to center it. For
                    // example, a 64 px icon is scaled to 32 px, giving an offset of 16.
                    gpsAncorIconWidth = gpsAncorIcon.getWidth() / 2;
                    gpsAncorIconHeight = gpsAncorIcon.getHeight() / 2;
                }
                //this methods will generate correct dict key based on passed params... no branching needed here
                Bitmap bitmap = bitmapCache.get(getCarIconName(attachedSource, true));

                //icon to be used for second anchor
                Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);

                // This is the center of the halved background bitmap, used to center the anchor
                // icon on it.
                int width2 = bitmap2.getWidth() / 2;
                int height2 = bitmap2.getHeight() / 2;
                //The Canvas class holds the "draw" calls. To draw something, you need 4 basic components: A Bitmap to hold the pixels, a Canvas to host the draw calls (writing into the bitmap),
                //a drawing primitive (e.g. Rect, Path, text, Bitmap), and a paint (to describe the colors and styles for the drawing).
                Canvas canvas2 = new Canvas(bitmap2);

                // Either the default icon or the scaled anchor icon is drawn centered on the
                // background copy.
                if (gpsAncorIcon == null)
                {
                    sharedHelper.drawDefaultIcon(car, canvas2, width2, height2);
                } else
                {
                    //public void drawBitmap (Bitmap bitmap, float left, float top, Paint paint) - Draw the specified bitmap, with its top/left corner at (x,y), using the specified paint, transformed by the current matrix.
                    //bitmap - The bitmap to be drawn.
                    //left - The position of the left side of the bitmap being drawn.
                    //top - The position of the top side of the bitmap being drawn.
                    //paint - The paint used to draw the bitmap (may be null).
                    canvas2.drawBitmap(gpsAncorIcon, width2 - gpsAncorIconWidth, height2 - gpsAncorIconHeight, null);
                }

                // draw the new bitmap onto the target canvas
                canvas.drawBitmap(bitmap2,
                        attachedSourceShift,
                        deltaLatitude + (attachedSource.classification == CarMarker_helper.Classification.mobileDevice ? deltaLongitide : 0), null);
            }
        }
    }


    /**
     * Loading starts only when the connectivity check passes. Otherwise a message with the
     * checker's error text is shown and nothing is loaded.
     */
    public final void checkConnectionAndLoad(){
        ReportManager connectionChecker = new ReportManager(this);
        MapUpdateTask leafUpTask = new MapUpdateTask(this, 0);
        NetworkState.ApiResult _connectionStatus = new NetworkState.ApiResult();
        if (!ConnectionChecker.instance.checker.isConnected(connectionChecker.context, _connectionStatus))
        {
            MessageDialog dialog = new MessageDialog();

            /* not available, show message */
            dialog.showSimpleDialog(connectionChecker.context, connectionChecker.context.getString(R.string.networkNotAvailable), _connectionStatus.errorMessage, connectionChecker.context.getString(R.string.close));

        } else {
            /* Basic network requests should not be performed from the UI thread, so create new thread */
            Thread thread = new Thread(new AutoReportTask(connectionChecker, false, leafUpTask));
            // The report task runs off the UI thread and is given leafUpTask, a map update task of
            // type 0.
            thread.start();
        }
    }  
}
