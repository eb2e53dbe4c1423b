package com.renrovel.mobile_terminal_4.activities;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;

import app.ui.AttachedDevice;
import app.ui.CarItemClickListener;
import app.ui.CarListAdapter2;
import app.ui.CarState;
import app.ui.DialogCancelListener2;
import app.ui.DialogClickListener;
import app.ui.DialogContentSetter;
import app.ui.MessageDialog;
import app.ui.MapCallbacks;
import app.ui.MapSettings;
import app.ui.Thermometer;
import app.ui.VehicleMarker;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pl.renrovel.seris_smart_gps.R;

public class Map_Activity extends BaseClass_Activity implements GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener, GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraIdleListener,
        GoogleMap.OnPolygonClickListener, MapCallbacks.DataListener, MapCallbacks.ListAdapterCallback {

    public int selectedIndex = 0;

    public int selectedTabButtonId = 0;

    public static Dialog thermometerDialog = null;

    public boolean bottomPanelVisible = false;

    public long lastUpdateTime;

    public static List<CarState> carList = null;

    public AppCompatTextView infoTextView, statusTextView, detailTextView;

    public static Map<String, Integer> cachedIndexes = null;

    public Map<String, Bitmap> bitmapCache;
    public MapSettings carViewSettings;

    /**
     * Rebuilds the title bitmap (titleB) of every car without a normal marker when carViewMode is
     * 1 (registration) or 2 (name), and re-anchors existing markers. With updateImage it also
     * resets each icon from bitmapCache and shows or hides the selection. isMarked is set only in
     * modes 1 and 2, so in other modes the values from an earlier pass stay in use.
     */
    public final void updateMarkerIcons(boolean updateImage) {
        int i = carViewSettings.carViewMode;
        // str is declared outside the loop, so a carViewMode other than 1 or 2 would keep the
        // previous car's text; the "---" fallback below covers only null or empty.
        String str = "";
        if (i == 1 || i == 2) {
            // Render the registration number or name as a text bitmap used as the marker title
            View inflate = getLayoutInflater().inflate(R.layout.map_mapmarker, null);
            TextView textView = inflate.findViewById(R.id.mapMarker);
            for (CarState car : carList) {
                if (!car.normalMarker) {
                    int i2 = carViewSettings.carViewMode;
                    if (i2 == 1) {
                        str = car.registrationNo;
                    } else if (i2 == 2) {
                        str = car.name;
                    }
                    if (car.marker != null)
                        setMarkerAnchor(car);
                    if (str == null || str.isEmpty())
                        str = "---";
                    textView.setText(str);
                    long selectedTimestamp = car.selectedTimestamp;
                    long updateTime = lastUpdateTime;
                    GradientDrawable background = (GradientDrawable) textView.getBackground();
                    // A car counts as marked only when its selectedTimestamp equals
                    // lastUpdateTime, so a selection made before the last update shows as
                    // unmarked.
                    if (selectedTimestamp == updateTime) {
                        background.setColor(Color.BLACK);
                        textView.setTextColor(Color.WHITE);
                        car.isMarked = true;
                    } else {
                        background.setColor(Color.WHITE);
                        textView.setTextColor(Color.BLACK);
                        car.isMarked = false;
                    }
                    // Measure with UNSPECIFIED specs and lay out by hand, because the inflated
                    // view has no parent; otherwise getWidth and getHeight stay 0 and createBitmap
                    // throws.
                    textView.measure(View.MeasureSpec.makeMeasureSpec(0,  View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    textView.layout(0, 0, textView.getMeasuredWidth(), textView.getMeasuredHeight());
                    Bitmap bitmapToStore = Bitmap.createBitmap(textView.getWidth(), textView.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmapToStore);
                    textView.draw(canvas);
                    car.titleB = bitmapToStore;
                }
            }
        } else {
            for (CarState car : carList) {
                if (!car.normalMarker) {
                    if (car.marker != null)
                        setMarkerAnchor(car);
                }
            }
        }
        if (updateImage) {
            for (CarState car : carList) {
                if (!car.normalMarker) {
                    if (car.marker != null) {
                        BitmapDescriptor icon = createMarkerDescriptor(bitmapCache.get(getCarIconName(car, false)), 0f, car);
                        car.marker.setIcon(icon);
                        setMarkerAnchor(car);
                        // A filtered or pinned car that is marked closes the bottom panel instead
                        // of opening an info window; any other marked car gets its marker's info
                        // window.
                        if (sharedHelper.isFiltered(car) || sharedHelper.isPinned(car)) {
                            if (car.isMarked) {
                                if (bottomPanelVisible)
                                    animateBottomPanel(false);
                            }
                        } else {
                            if (car.isMarked)
                                car.marker.showInfoWindow();
                        }
                    }
                }
            }
        }
    }


    /**
     * Selects a bottom tab and shows the matching panel. If the tab is already selected and
     * ignoreSelected is false, pressing the car tab while the panel is open collapses it, and any
     * other repeated press falls back to the car tab.
     */
    public final void selectTabButton(int tabId, boolean ignoreSelected) {
        ImageButton button;
        if (ignoreSelected || tabId != selectedTabButtonId)
            button = findViewById(tabId);
        else if (tabId == R.id.carBtn && bottomPanelVisible) {
            animateBottomPanel(false);
            return;
        } else button = findViewById(R.id.carBtn);
        // Clear the previous selection first, so at most one tab button is ever selected, even
        // when findViewById returns null.
        if (selectedTabButtonId != 0) {
            ImageButton previousButton = findViewById(selectedTabButtonId);
            if (previousButton != null)
                previousButton.setSelected(false);
            selectedTabButtonId = 0;
        }
        if (button != null) {
            selectedTabButtonId = button.getId();
            button.setSelected(true);
            View carVPMainView, driverVPMainView, notesVPMainView, messagesVPMainView;
            carVPMainView = findViewById(R.id.carVP_mainView);
            driverVPMainView = findViewById(R.id.driverVP_mainView);
            notesVPMainView = findViewById(R.id.note_mainView);
            messagesVPMainView = findViewById(R.id.msgsVP_mainView);
            switch (button.getId()) {
                case R.id.carBtn:
                    carVPMainView.setVisibility(View.VISIBLE);
                    driverVPMainView.setVisibility(View.GONE);
                    break;
                case R.id.driverBtn:
                    carVPMainView.setVisibility(View.GONE);
                    driverVPMainView.setVisibility(View.VISIBLE);
                    break;
                case R.id.notesBtn:
                    carVPMainView.setVisibility(View.GONE);
                    driverVPMainView.setVisibility(View.GONE);
                    notesVPMainView.setVisibility(View.VISIBLE);
                    messagesVPMainView.setVisibility(View.GONE);
                    AppCompatEditText bodyEditText = notesVPMainView.findViewById(R.id.msgsBodyWrite);
                    bodyEditText.setHint(getString(R.string.writeNote));
                    AppCompatImageButton sendBtn = notesVPMainView.findViewById(R.id.send);
                    sendBtn.setImageResource(R.drawable.send_note);
                    View attachBtn = notesVPMainView.findViewById(R.id.msgAttach);
                    attachBtn.setVisibility(View.GONE);
                    // The notes and messages cases return early because they set all four panels
                    // themselves. Only the car and driver cases reach the lines after the switch,
                    // which hide notes and messages.
                    return;
                case R.id.messagesBtn:
                    carVPMainView.setVisibility(View.GONE);
                    driverVPMainView.setVisibility(View.GONE);
                    notesVPMainView.setVisibility(View.GONE);
                    messagesVPMainView.setVisibility(View.VISIBLE);
                    AppCompatEditText bodyEditText2 = messagesVPMainView.findViewById(R.id.msgsBodyWrite);
                    bodyEditText2.setHint(getString(R.string.enterMessage));
                    AppCompatImageButton sendBtn2 = messagesVPMainView.findViewById(R.id.send);
                    sendBtn2.setImageResource(R.drawable.send_message);
                    View attachBtn2 = messagesVPMainView.findViewById(R.id.msgAttach);
                    attachBtn2.setVisibility(View.VISIBLE);
                    return;
                default:
                    return;
            }
            // Reached only after a break, from the car or driver case.
            notesVPMainView.setVisibility(View.GONE);
            messagesVPMainView.setVisibility(View.GONE);
        }
    }

    /**
     * Lists only cars whose marker exists and is visible. pins and carStates are filled together,
     * so a list position in the adapter matches the same position in carStates for
     * CarItemClickListener.
     */
    public final void showVehicleListDialog(List<CarState> list, int buttonsTab) {
        ArrayList<VehicleMarker> pins = new ArrayList<>();
        ArrayList<CarState> carStates = new ArrayList<>();
        for (CarState car : list)
            if (car.marker != null && car.marker.isVisible()) {
                int index = sharedHelper.getCarIndex(this, car);
                int listIndex = 0;
                // listIndex stays 0 when there is no cache, the cache is empty, the driver id is
                // empty, or the id is not in the cache. firstDriverAccountId must not be null
                // here.
                if (cachedIndexes != null && !cachedIndexes.isEmpty() && !car.carEvent.firstDriverAccountId.isEmpty()) {
                    Integer i = cachedIndexes.get(car.carEvent.firstDriverAccountId);
                    if (i != null)
                        listIndex = i;
                }
                String name = car.name;
                String registrationNo = car.registrationNo;
                if (car.carEvent.attachetDevice != null) {
                    AttachedDevice attachedDevice = car.carEvent.attachetDevice;
                    CarState mobileObj;
                    mobileObj = attachedDevice.attachedMobileObject;
                    // When a device is attached, the label becomes "car + attached". An attached
                    // id object takes precedence over an attached mobile object, because it is
                    // assigned second. Example: car "A1" with id object "B2" gives "A1 + B2".
                    if (mobileObj != null || attachedDevice.attachedIdObject != null) {
                        CarState mobileObject;
                        mobileObject = attachedDevice.attachedMobileObject;
                        if (mobileObject != null) {
                            name = mobileObject.name;
                            registrationNo = mobileObject.registrationNo;
                        }
                        CarState idObject = attachedDevice.attachedIdObject;
                        if (idObject != null) {
                            name = idObject.name;
                            registrationNo = idObject.registrationNo;
                        }
                        name = car.name +
                                " + " +
                                name;
                        registrationNo = car.registrationNo +
                                " + " +
                                registrationNo;
                    }
                }
                VehicleMarker pin = new VehicleMarker(car.id, name, registrationNo, index, listIndex, car.carEvent.isPositionCorrect, car.carEvent.hasTachograph);
                pin.setClassification(car.classification);
                pins.add(pin);
                carStates.add(car);
            }
        ListView listView = new ListView(this);
        listView.setAdapter(new CarListAdapter2(this, pins, null, null));
        listView.setDivider(getDrawable(R.drawable.listitem_divider));
        listView.setDividerHeight(1);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
        builder.setCancelable(true);
        // The positive button is labelled cancel and has no listener, so it only dismisses the
        // dialog.
        builder.setPositiveButton(getString(R.string.cancel), null);
        builder.setView(listView);
        AlertDialog alertDialog = builder.create();
        // Dialog content is set in the show listener, after the AlertDialog has built its views.
        alertDialog.setOnShowListener(new DialogContentSetter(this, alertDialog));
        listView.setOnItemClickListener(new CarItemClickListener(this, alertDialog, carStates, buttonsTab));
        alertDialog.show();
    }

    /**
     * Opens the thermometer description dialog for the selected pin. It does nothing without a
     * selection and shows an info dialog when there are no thermometers.
     */
    public void thermometerInfo_OnClick(View view) {
        CarState car = findSelectedPin();
        if (car == null)
            return;
        if (car.thermometers == null || car.thermometers.size() == 0) {
            MessageDialog dialogHelper = new MessageDialog();
            dialogHelper.showSimpleDialogIfActive(this, getString(R.string.thermometersDescriptions), getString(R.string.noDescription), getString(R.string.close));
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
        builder.setPositiveButton(getString(R.string.close), DialogClickListener.CLOSE_MAP);
        builder.setOnCancelListener(DialogCancelListener2.CANCEL_LISTENER);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.thermometers_info_dialog, null, false);
        builder.setView(dialogView);
        // thermometerDialog is static, so it outlives this activity instance and holds its window
        // context until it is replaced.
        thermometerDialog = builder.create();
        thermometerDialog.setCancelable(true);
        thermometerDialog.setCanceledOnTouchOutside(false);
        // The dialog must be shown before findViewById, because AlertDialog adds its custom view
        // only when it is created and shown. Before that, the lookups return null.
        thermometerDialog.show();
        if (car.thermometers != null && car.thermometers.size() != 0 && thermometerDialog != null && thermometerDialog.isShowing()) {
            LinearLayout therm1Window = thermometerDialog.findViewById(R.id.therm1Window);
            LinearLayout therm2Window = thermometerDialog.findViewById(R.id.therm2Window);
            LinearLayout therm3Window = thermometerDialog.findViewById(R.id.therm3Window);
            LinearLayout therm4Window = thermometerDialog.findViewById(R.id.therm4Window);
            LinearLayout therm5Window = thermometerDialog.findViewById(R.id.therm5Window);
            LinearLayout therm6Window = thermometerDialog.findViewById(R.id.therm6Window);
            // Every slot starts hidden, and only slots numbered 1 to 6 that appear in
            // car.thermometers are filled in. Other numbers are ignored, and a repeated number
            // overwrites the earlier name.
            therm1Window.setVisibility(View.GONE);
            therm2Window.setVisibility(View.GONE);
            therm3Window.setVisibility(View.GONE);
            therm4Window.setVisibility(View.GONE);
            therm5Window.setVisibility(View.GONE);
            therm6Window.setVisibility(View.GONE);
            for (Thermometer thermometer : car.thermometers)
                switch (thermometer.number) {
                    case 1:
                        setThermLabel(therm1Window, R.id.thermName1, thermometer.name, view);
                        break;
                    case 2:
                        setThermLabel(therm2Window, R.id.thermName2, thermometer.name, view);
                        break;
                    case 3:
                        setThermLabel(therm3Window, R.id.thermName3, thermometer.name, view);
                        break;
                    case 4:
                        setThermLabel(therm4Window, R.id.thermName4, thermometer.name, view);
                        break;
                    case 5:
                        setThermLabel(therm5Window, R.id.thermName5, thermometer.name, view);
                        break;
                    case 6:
                        setThermLabel(therm6Window, R.id.thermName6, thermometer.name, view);
                        break;
                }
        }
    }
}
