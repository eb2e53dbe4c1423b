package com.renrovel.mobile_terminal_4.activities;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.appcompat.widget.AppCompatTextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.renrovel.mobile_terminal_4.helpers.CarMarker_helper;

import app.ui.IdentityStore;
import app.ui.MessageDialog;
import app.ui.CarState;
import app.ui.Account2;
import app.ui.Session;
import app.ui.DisplaySettings;
import app.ui.MapSettings;
import app.ui.MapDialogListener;
import app.ui.MapCallbacks;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import pl.renrovel.seris_smart_gps.R;

public class Map_Activity extends BaseClass_Activity implements GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener,
      GoogleMap.OnMapLongClickListener, GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraIdleListener,
      GoogleMap.OnPolygonClickListener, MapCallbacks.DataListener, MapCallbacks.ListAdapterCallback {


   public GoogleMap googleMap;
   public AppCompatTextView headerTextView;
   public AppCompatTextView statusTextView;
   public AppCompatTextView footerTextView;
   public AppCompatTextView dayWorkLabel;
   public AppCompatTextView geofenceLabel;
   public MapSettings carViewSettings;
   public boolean dataReady;
   public boolean bottomPanelVisible;
   public volatile boolean accountsOpening;
   public ArrayList<String> selectedNames;
   public TreeSet<String> selectedTags;
   public TreeSet<String> iconFilterSet;
   public ArrayList<String> activeIconIds;
   public Marker selectedMarker;
   public Thread workerThread;

   public static List<CarState> carList;

   /**
    * Cache obrazków markerów: klucz ikony -> bitmapa.
    */
   public Map<String, Bitmap> bitmapCache;

   /**
    * Cached position indexes: key -> index in carList.
    */
   public static Map<String, Integer> cachedIndexes;


   public final DisplaySettings displaySettings = new DisplaySettings();


   public void updateCarMarkers() {

      for (CarState carState : carList) {
         // The loop is checked on every vehicle so that a stopped worker thread leaves the rest of
         // the list untouched.
         if (isThreadStopped(workerThread)) return;

         if (carState.marker == null) {
            // A marker is created once per vehicle at 0,0 and is moved to the real position
            // further down. Vehicles with normalMarker set keep it at 0,0, because this method
            // never updates them.
            BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(bitmapCache.get(getCarIconName(carState, false)));
            
            // In view modes 1 and 2 the anchor sits at 65% of the icon height instead of its
            // centre, so the icon is drawn with a vertical offset from the point.
            if (carViewSettings.carViewMode == 1 || carViewSettings.carViewMode == 2) {
               carState.marker = googleMap.addMarker(new MarkerOptions()
                     .position(new LatLng(0.0, 0.0))
                     .icon(icon)
                     .anchor(0.5f, 0.65f));

            } else {
               carState.marker = googleMap.addMarker(new MarkerOptions()
                     .position(new LatLng(0.0, 0.0))
                     .icon(icon)
                     .anchor(0.5f, 0.5f));
            }
            // Z-index 10 keeps vehicle markers above other map objects that use a lower index.
            carState.marker.setZIndex(10.0f);
         }

         if (!carState.normalMarker) {
            
                        // Aktualizuj pozycję markera
            carState.marker.setPosition(new LatLng(carState.carEvent.lat, carState.carEvent.lon));

            // The angle is always 0 here, so the icon is passed unrotated.
            float markerAngle = 0;

                        // Aktualizuj ikonę markera
            BitmapDescriptor icon = getMarkerIcon(bitmapCache.get(getCarIconName(carState, false)), 
                  markerAngle, carState);
            carState.marker.setIcon(icon);
            setMarkerAnchor(carState);

            // The parking and motion filters are checked here and again below. A marked vehicle
            // that is hidden closes the bottom panel, while a visible one shows its info window
            // and becomes the selected marker.
            if (sharedHelper.isHiddenByParkingFilter(carState) || sharedHelper.isHiddenByMotionFilter(carState)) {
               if (carState.isMarked && bottomPanelVisible) {
                  animateBottomPanel(false);
               }
            } else {
               if (carState.isMarked) {
                  carState.marker.showInfoWindow();
                  selectedMarker = carState.marker;
               }
            }

            // *********************************************************************
            // Test stanu widoczności nowej pozycji
            // *********************************************************************
            // Nie widoczny gdy błędna pozycja lub ukryty przez filtry
            if (carState.carEvent.isPositionCorrect
                  && !sharedHelper.isHiddenByParkingFilter(carState) && !sharedHelper.isHiddenByMotionFilter(carState)) {

               // When neither grouping option is on, every vehicle with a correct, unfiltered
               // position is shown.
               if (displaySettings.vehicleIconsGroup || displaySettings.vehicleTagsMarkers) {
                  // null oznacza, że dany filtr nie jest aktywny
                  Boolean filterIcon = null;
                  Boolean filterTags = null;

                  // *********************************************************************
                  // Testy na widoczność
                  // *********************************************************************
                  // filtr na ikony
                  if (activeIconIds != null && !activeIconIds.isEmpty()) {
                     // Once an icon filter is set, a marker starts out hidden and is shown only if
                     // its icon id matches one of the active ids.
                     filterIcon = false;
                     for (String iconId : activeIconIds) {

                        // rozpoznanie ID ikony
                        String iconId_temp = null;
                        if (carState.carEvent.iconDefinition != null && carState.carEvent.iconDefinition.iconId != null && !carState.carEvent.iconDefinition.iconId.isEmpty()) {
                           iconId_temp = carState.carEvent.iconDefinition.iconId;
                        } else {
                           // A mobile device with no icon definition of its own is matched as
                           // "car_18". Any other vehicle without an icon id never matches, so an
                           // icon filter always hides it.
                           if (carState.classification == CarMarker_helper.Classification.mobileDevice && carState.carEvent.isPositionCorrect) {
                              iconId_temp = "car_18";
                           }
                        }

                        if (iconId.equals(iconId_temp)) {
                           filterIcon = true;
                           break;
                        }
                     }
                  }

                  // sprawdzenie na grupy
                  if (displaySettings.vehicleTagsMarkers) {
                     if (selectedNames != null && !selectedNames.isEmpty()) {
                        // The tag filter starts out false when names are selected, so a vehicle
                        // with null or empty tags is hidden by it.
                        filterTags = false;
                        if (carState.carEvent.tags != null && !carState.carEvent.tags.isEmpty()) {
                           for (String fav : carState.carEvent.tags) {
                              for (String selectedName : selectedNames) {
                                 if (selectedName.equals(fav)) {
                                    filterTags = true;
                                    break;
                                 }
                              }
                              // The inner break only leaves the loop over selected names. This
                              // check stops the outer loop over tags once any match is found.
                              if (filterTags) {
                                 break;
                              }
                           }
                        }
                     }
                  }


                  // *********************************************************************
                  // postępowanie dla obu warunków
                  // *********************************************************************
                  boolean positionCorrect = true;
                  // When both the icon filter and the tag filter are active, a marker is shown
                  // only if it passes both. When only one is active, that one decides alone. When
                  // neither is active, the marker stays visible.
                  if ((filterIcon != null && filterTags != null)) {
                     positionCorrect = filterIcon && filterTags;
                  } else {

                     // *********************************************************************
                     // filtr na ikony
                     // *********************************************************************
                     if (filterIcon != null) {
                        positionCorrect = filterIcon;
                     }

                     // *********************************************************************
                     // filtr na grupy
                     // *********************************************************************
                     if (filterTags != null) {
                        positionCorrect = filterTags;
                     }
                  }
                  carState.marker.setVisible(positionCorrect);

                  // The bottom panel is closed when the selected vehicle is filtered out, so it
                  // does not describe a marker that is hidden.
                  if (carState.isSelected && bottomPanelVisible && !positionCorrect) {
                     animateBottomPanel(false);
                  }
               } else {
                  carState.marker.setVisible(true);
               }
            } else {
               carState.marker.setVisible(false);
            }
         }

      }

   }

   /**
    * Checks whether the current user has permission to access the mobile terminal application.
    *
    * @return true if permission granted, false otherwise
    */
   public final boolean checkPermissions(IdentityStore userDetails, Account2 accountId) {
      // When the account lacks the MOBILE/MOBILETERMINAL right, a blocking message is shown and
      // the route state is cleared before returning false.
      if (!userDetails.isAllowed(accountId.getRights(), "MOBILE", "MOBILETERMINAL")) {
         MessageDialog dialog = new MessageDialog();
         dialog.showMessageDialogAsync(this, getString(R.string.permissions), getString(R.string.noPermissionsToRunApplication), false, false, getString(R.string.close), null,
               null, new MapDialogListener(this, 6), null, null);
         resetRouteState();
         return false;
      }
      return true;
   }

   // *********************************************************************
   //   Pobieranie danych
   // *********************************************************************
   public final void startDataRefresh(int fromRefresh, String fromFragment, Bundle bundle, boolean refreshDraw, boolean refreshList) {
      // Loading runs only when data is ready, the list exists and the connection state is
      // non-zero. Otherwise the call does nothing.
      if (dataReady) {
         if (carList != null) {
            if (Session.connectionState.get() != 0) {
               // The flag and the load happen under Session.dataLock, so they do not interleave
               // with other holders of that lock while carList and cachedIndexes are read.
               synchronized (Session.dataLock) {
                  accountsOpening = true;
                  sharedHelper.loadCarData(this, carList, cachedIndexes, findSelectedPin(), fromRefresh, fromFragment, bundle, refreshDraw, iconFilterSet,
                        selectedTags, activeIconIds, selectedNames, true, refreshList);
               }
            }
         }
      }

   }

}
