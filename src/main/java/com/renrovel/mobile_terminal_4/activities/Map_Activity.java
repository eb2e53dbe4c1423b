/*
 * Android map screen for a vehicle fleet. It draws each tracked vehicle as a Google Maps marker
 * and shows the selected vehicle's sensor, driver, note and message data in a bottom panel. It can
 * also draw route tracks, parking pins, note markers and regions. Start-up runs onCreate, which
 * waits for storage permission and notification-listener access, and then loadLicenses, which
 * reconciles the installation id, reads stored accounts, inflates the layout, wires every listener
 * and requests the map asynchronously. The static vehicle lists all point to one ArrayList made in
 * loadLicenses, and selection lives in selectedCar, selectedMarkerId, selectedIndex and each
 * vehicle's isSelected flag, which findSelectedPin caches and most panel and camera methods start
 * from. Network loads run in AsyncTask subclasses that hold a weak reference to the activity, in
 * executors that onDestroy shuts down, and in a worker thread that restartWorker starts and
 * stopWorkers stops.
 */
package com.renrovel.mobile_terminal_4.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.ui.Account;
import app.ui.AccountSettings;
import app.ui.Attachment;
import valvirel.Vehicle;
import app.ui.DisplaySettings;
import app.ui.DownloadState;
import app.ui.MapMarkerItem;
import app.ui.MapNavigator;
import app.ui.MapSettings;
import app.ui.MessageAdapter;
import app.ui.RegionOverlay;
import app.ui.ResourceHandle;
import app.ui.RouteData;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.renrovel.mobile_terminal_4.helpers.AppUtils;
import com.renrovel.mobile_terminal_4.helpers.ListItemManager;
import com.renrovel.mobile_terminal_4.model.reports.routeAnimation.RouteAnimation;
import com.renrovel.mobile_terminal_4.viewPagers.CarViewPager;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.WindowInsets;
import android.view.animation.AccelerateInterpolator;
import android.widget.ToggleButton;
import com.renrovel.mobile_terminal_4.helpers.ServerApi;
import valvirel.BottomPanelHeightUpdater;
import app.ui.ActivityTask;
import app.ui.SettingsHolder;
import app.ui.SettingsFragment;
import app.ui.VehicleFilterUpdater;
import android.app.NotificationManager;
import android.content.Context;
import com.renrovel.mobile_terminal_4.helpers.messages.Messages;
import com.renrovel.mobile_terminal_4.widgets.WidgetExploitationProvider;
import com.renrovel.mobile_terminal_4.widgets.WidgetRouteAnimation;
import app.ui.ActionRunnable;
import app.ui.IdentityStore;
import app.ui.NotificationHelper;
import app.ui.Permission;
import app.ui.Session;
import app.ui.TransportOrderService;
import java.util.HashMap;
import android.app.ActivityManager;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.renrovel.mobile_terminal_4.model.SettingsMenuItem;
import app.ui.Logger2;
import app.ui.AppUpdateActivity;
import app.ui.DrawableNames;
import androidx.core.content.ContextCompat;
import app.ui.MenuEntry;
import app.ui.EtollSwitchListener;
import app.ui.Installation;
import valvirel.LicenseStore;
import app.ui.MapActionListener;
import app.ui.MapActivityToggle;
import app.ui.MapActivityHelper;
import app.ui.CameraCallback;
import app.ui.MarkerRegistry;
import app.ui.TrackSettings;
import androidx.appcompat.widget.Toolbar;
import app.ui.MapDialogListener;
import app.ui.MapLongClickListener;
import app.ui.MapMessageReceiver;
import app.ui.MapReadyHandler;
import app.ui.PanelController;
import app.ui.MessageDialog;
import app.ui.RefreshHelper;
import app.ui.TerminalMessage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.concurrent.Executors;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.content.ActivityNotFoundException;
import android.graphics.Typeface;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.style.StyleSpan;
import android.widget.ArrayAdapter;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.renrovel.mobile_terminal_4.helpers.media.Media_helper;
import app.ui.AttachedDevice;
import app.ui.ChatMessage;
import app.ui.MessageDialog;
import app.ui.FileUploadTask;
import app.ui.MarkerTag;
import app.ui.Message2;
import app.ui.MenuItemClickListener;
import java.net.URLConnection;
import java.util.Locale;
import java.util.Set;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.renrovel.mobile_terminal_4.helpers.CarMarker_helper;
import com.renrovel.mobile_terminal_4.helpers.ReverseGeocoder;
import androidx.appcompat.widget.TooltipCompat;
import app.ui.LocationResultHandler;
import com.google.android.gms.maps.model.LatLng;
import app.ui.Account2;
import android.content.pm.ShortcutManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import com.google.android.gms.maps.model.LatLngBounds;
import app.ui.AutoReportTask;
import android.util.Pair;
import app.ui.MapUpdateTask;
import app.ui.AutoReportGenerator;
import app.ui.ShortcutBuilder;
import android.app.Activity;
import android.text.TextUtils;
import androidx.fragment.app.Fragment;
import java.util.Iterator;
import android.Manifest;
import android.graphics.drawable.Drawable;
import android.os.PowerManager;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.renrovel.mobile_terminal_4.helpers.media.MediaResultHandler;
import app.ui.MapMenuHandler;
import android.graphics.Point;
import android.view.Gravity;
import androidx.drawerlayout.widget.DrawerLayout;
import com.google.android.gms.maps.Projection;
import com.google.firebase.messaging.FirebaseMessaging;
import com.uxcam.UXCam;
import app.ui.CallbackHub;
import androidx.appcompat.widget.PopupMenu;
import app.ui.NotificationController;
import com.google.android.gms.maps.model.Polygon;
import app.ui.DialogShowRunnable;
import app.ui.MapRegion;
import app.ui.MessageBar;
import app.ui.NoteEditListener;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import app.ui.CarItemClickListener;
import app.ui.CarListAdapter2;
import app.ui.DialogCancelListener2;
import app.ui.DialogClickListener;
import app.ui.DialogContentSetter;
import app.ui.Thermometer;
import app.ui.VehicleMarker;
import android.widget.FrameLayout;
import com.google.android.gms.maps.model.PolylineOptions;
import com.renrovel.mobile_terminal_4.model.Car;
import com.renrovel.mobile_terminal_4.model.map.MapClass;
import app.ui.AccountUtils;
import app.ui.DrawableNames;
import app.ui.SummaryAnimatorListener;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.widget.ImageView;
import app.ui.MapUpdateTask2;
import app.ui.SyncTask;
import app.ui.Driver;
import app.ui.SensorData;
import android.content.res.Configuration;
import app.ui.IconInfo2;
import app.ui.ListItemClickListener;
import app.ui.MapNoteTask;
import app.ui.MessageLongClickListener;
import app.ui.OrderTag;
import android.os.AsyncTask;
import app.ui.MenuItem2;
import java.lang.ref.WeakReference;
import app.ui.Logger2;
import app.ui.NoteModels;
import app.ui.NoteRecord;
import java.util.Objects;
import com.renrovel.mobile_terminal_4.helpers.RouteFetchTask;
import androidx.appcompat.widget.PopupMenu;
import app.ui.MapMenuClickListener;
import app.ui.BadgeItemAdapter;
import app.ui.NoteMenuListener;
import app.RouteMarkerTag;
import android.widget.CompoundButton;
import valvirel.MapSyncTask;

import pl.renrovel.seris_smart_gps.R;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.helper.PermissionHelper;

/**
 * The activity is the callback target for the map's marker, click, long-click, camera and polygon
 * events, as well as for the permission and rationale callbacks declared in EasyPermissions.
 *
 * Map screen that shows the selected vehicle's data in a panel and reacts to map, camera, polygon
 * and list events through the listener interfaces it implements.
 *
 * Map screen that draws the shared static car list as markers and reacts to marker, map, camera
 * and polygon events. The same list is read by the label, camera and icon methods below, so it
 * must be filled before any of them run.
 */
public class Map_Activity extends BaseClass_Activity implements GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener, GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraIdleListener, GoogleMap.OnPolygonClickListener,
        EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {
    /**
     * Shared with allCars, vehicles, cars, carStates, vehicleList and mapObjects: loadLicenses
     * assigns one new ArrayList to all seven names. A vehicle or search-place entry added through
     * any of them is therefore seen through every other, and each run of loadLicenses replaces the
     * list for all of them at once.
     */
    public static List<Vehicle> carList;
    public static List<Vehicle> allCars;
    public static Map<String, Vehicle> vehiclesById;
    public static TreeSet<String> loggedInAccounts;
    public static Map<String, Account> accounts;
   /**
    * Cached position indexes: key -> index in carList.
    */
    public static Map<String, Integer> cachedIndexes;
    public static Dialog progressDialog;
    public static AccountSettings accountSettings;
    /**
     * Text colour for a logged-in driver's texts and for the placeholder resets; loadLicenses sets
     * it to text_black, while inactiveColor marks drivers that are not logged in.
     */
    public int accentColor;
    public AppCompatTextView headerTextView;
    // carViewPager - the main view pager
    public CarViewPager carViewPager;
    public ExecutorService networkExecutor;
    public volatile boolean isLoading;
    public AppCompatTextView speedText;
    public boolean isSpeedShown;
    public AppCompatTextView footerTextView;
    public AppCompatTextView fuelText;
    public boolean isFuelShown;
    public AppCompatTextView valueLabel;
    public AppCompatTextView speedLabel;
    public AppCompatTextView statusValueLabel;
    public CarViewPager secondaryPager;
    public ExecutorService imageExecutor;
    /**
     * Gate for data-driven actions: startDataLoad, startDataRefresh, findSelectedPin and
     * selectCarById do nothing or return null while it is false. restartWorker clears it before it
     * starts a new sync thread.
     */
    public boolean dataReady;
    public AppCompatTextView dayDrivingLabel;
    public AppCompatTextView temperatureText;
    public boolean isTemperatureShown;
    public AppCompatTextView distanceText;
    public AppCompatTextView sizeLabel;
    public AppCompatTextView voltageText;
    /**
     * In-flight flag for MarkerSyncTask: loadItemDetails starts a task only while it is false and
     * sets it, and the task's onPostExecute clears it, so one track load runs at a time.
     */
    public volatile boolean isVoltageShown;
    /**
     * Reset to 0 whenever a MarkerSyncTask is constructed while the activity is still alive.
     */
    public volatile int loadCount;
    public AppCompatTextView durationText;
    public boolean durationVisible;
    public AppCompatTextView timeLabel;
    public long lastRefreshTime;
    public AppCompatTextView addressLabel;
    public SwitchCompat geoSwitch;
    public CarViewPager mainPager;
    /**
     * Callback that cancelPendingClear removes from mainHandler; while it is null that cancel call
     * does nothing.
     */
    public Runnable pendingClearTask;
	/**
	 * Filled from the TAGS_LIST result extra in onActivityResult. With tag markers enabled,
	 * updateCarMarkers keeps a car visible only when one of its tags equals one of these names.
	 */
	public ArrayList<String> selectedNames;      // selected tags for filter, or null if no tags
    /**
     * Parking and event pins on the map. updateParkingMarkers appends to it and removeEventMarkers
     * empties it; onMarkerClick and MapInfoWindowAdapter look clicked markers up in it by marker
     * id.
     */
    public List<RouteAnimation.PinEventMarker> pinEventMarkers;
   /**
    * Cache obrazków markerów: klucz ikony -> bitmapa.
    */
    public Map<String, Bitmap> bitmapCache;
    /**
     * Passed to openCarList by startDataRefresh, together with iconFilterSet, activeIconIds and
     * selectedNames, so the list screen receives the current filters.
     */
    public TreeSet<String> selectedTags;
    public ExecutorService backgroundExecutor;
    public volatile boolean isRefreshing;
    public AppCompatTextView tiltText;
    /**
     * Set true in onResume and restartWorker and false in resetRouteState. onPause copies
     * accountsOpening into it, so after a pause it stays true only when the pause came from
     * opening the accounts or car list.
     */
    public volatile boolean isTiltShown;
    public int odometerValue;
    public AppCompatTextView odometerText;
    public volatile boolean isOdometerShown;
    public AppCompatTextView altitudeText;
    public boolean altitudeShown;
    public AppCompatTextView satellitesText;
    public boolean satellitesShown;
    public AppCompatTextView adBlueText;
    public boolean adBlueShown;
    public AppCompatTextView addressText;
    public long lastUpdateTime;
    public BroadcastReceiver updateReceiver;
    public View bottomPanel;
    public ListView drawerList;
    public AppCompatTextView infoTextView;
    public SwitchCompat followSwitch;
    /**
     * Camera completion callback passed to the animateCamera calls here; loadLicenses creates it
     * just before it requests the map.
     */
    public GoogleMap.CancelableCallback cameraCallback;
    // Obiekt klasy zapewniającej mapę Google.
    public GoogleMap googleMap;
    public CameraPosition lastCameraPosition;
    /**
     * Marker whose info window onMapClick reopens. refreshCarLabels and updateCarMarkers set it to
     * the marked car's marker, a cleared label resets it to null, and onMarkerClick sets it for
     * search-place markers.
     */
    public Marker selectedMarker;
    public ListItemManager listItemManager;
    public CarViewPager detailsPager;
    public MapSettings mapSettings;
    public RegionOverlay regionOverlay;
    public RouteData routeData;
    /**
     * Cache for findSelectedPin: while it is non-null it is returned without scanning carStates.
     * Code that changes isSelected flags must also set or clear it, as findCarByMarker,
     * clearSelection and selectCarById do.
     */
    public Vehicle selectedCar;
    /**
     * Created once by setupMessagesAdapter. addAttachmentMessage posts a new message only while it
     * exists, and onButtonClick empties it before another vehicle's messages load.
     */
    public MessageAdapter messagesAdapter;
    public ResourceHandle.Placeholder markerPlaceholder;
    /**
     * onDestroy starts a MapUpdateTask with code 2 on a new thread only when this is non-null.
     */
    public ResourceHandle markerHelper;
    public DownloadState downloadState;
    /**
     * Reminder callback created by scheduleReminder and removed from uiHandler by
     * cancelParkingTask.
     */
    public Runnable pendingParkingTask;
	/**
	 * Empty when no car marker is selected. onMarkerClick treats a click on the marker with this
	 * id as a repeat and returns early; selectCarById compares against it to tell a new selection
	 * from a reselection.
	 */
	public String selectedMarkerId; // ID of the selected marker
    /**
     * Sync thread started by restartWorker. updateCarMarkers stops its loop once isThreadStopped
     * reports that this thread has ended, and stopWorkers interrupts it.
     */
    public Thread workerThread;
    /**
     * Icon ids from the CAR_ICONS_LIST result extra. When the list is non-empty, updateCarMarkers
     * shows only cars whose icon id matches one entry, and the first entry picks the image on the
     * filter chip.
     */
    public ArrayList<String> activeIconIds;
    public List<MapMarkerItem> markerItems;
    /**
     * Handed to AccountsList_Activity through a static field by openAccountsList, and passed to
     * the messages adapter and to Messages.appendMessages.
     */
    public Map<String, Map<String, String>> accountMap;
    public TreeSet<String> iconFilterSet;
    /**
     * Shut down at once in onDestroy when non-null.
     */
    public ExecutorService taskExecutor;
    public Future<?> pendingFuture;
    public int vehicleCount;
    public AppCompatTextView vehicleCountText;
    public int countValue;
    public AppCompatTextView countText;
    public volatile boolean isCountShown;
    public AppCompatTextView bearingText;
    public volatile boolean isBearingShown;
    public AppCompatTextView clockText;
    public boolean clockShown;
    public AppCompatTextView geofenceLabel;
    public AppCompatTextView driverIdText;
    public volatile boolean isDriverIdShown;
    public AppCompatTextView statusText;
    public int lastSelectedIndex;
    public AppCompatTextView indexText;
    public volatile boolean isIndexShown;
    /**
     * Filter switches loaded by VehicleFilterUpdater.loadFilters in loadLicenses.
     * vehicleIconsGroup and vehicleTagsMarkers turn on the icon and tag visibility filters in
     * updateCarMarkers, and onActivityResult applies filter results only when one of them is on.
     */
    public final DisplaySettings displaySettings = new DisplaySettings();
    // Lock and state objects shared between the UI thread and background workers
    public final Object notesLock = new Object();
    /**
     * Locking requires every party to synchronize on the same instance, which these final
     * references guarantee.
     */
    // Guards clearing of the notes adapter
    public final Object cacheLock = new Object();
    public final AtomicBoolean isRunning = new AtomicBoolean();
    public final Object carListLock = new Object();
    public final Object accountsLock = new Object();
    /**
     * Camera animation guard: focusMarker and selectMarker start an animated move only while it is
     * 0 and then set it to 1, so overlapping requests are dropped. loadLicenses resets it to 0.
     */
    public final AtomicInteger animationGuard = new AtomicInteger();
    public final AppUtils sharedHelper = AppUtils.InstanceHolder.instance;
    /**
     * sharedHelper and mapHelper refer to the same AppUtils singleton instance.
     */
    public final AppUtils mapHelper = AppUtils.InstanceHolder.instance;
    /**
     * Its loaded flag is true while EmptyTask's notes request is in progress; GeocodeRunnable
     * starts no new EmptyTask while it is set.
     */
    public final ListItemManager.LoadState notesLoadState = new ListItemManager.LoadState();

    /**
     * Shared ServerApi instance. Its reloginInProgress flag makes isThreadStopped report stopped,
     * and onDestroy clears that flag.
     */
    public final ServerApi clickHelper;
    public final Handler uiHandler;
    /**
     * A main-looper handler separate from uiHandler, so cancelPendingClear and cancelParkingTask
     * do not remove callbacks posted to it.
     */
    public final Handler refreshHandler;

    public boolean settingsPending;
    public int selectedPos;
    // Informacja o tym, w jakim trybie pracuje mapa.
    public MapSettings carViewSettings;

    public int defaultPanelMode = 2;
    public static Dialog activeDialog;
    public static SettingsHolder settingsHolder;
    /**
     * Set by startDataLoad, startDataRefresh and openAccountsList before another screen opens, and
     * cleared in onResume; onPause copies it into isTiltShown.
     */
    public volatile boolean accountsOpening;
    /**
     * True after showBottomPanel has opened the panel or kept it open at any height. onMarkerClick
     * collapses the panel for a search-place marker when it is set.
     */
    public boolean panelShown;
    public int tiltValue;

    public Map_Activity() {
        // Touches the shared HTTP object so that ServerApi is initialised before its holder is read
        okhttp3.OkHttpClient sharedHttpInstance = ServerApi.clientConfig;
        clickHelper = ServerApi.ServerApiHolder.INSTANCE;
        // One Handler on the main looper serves as both mainHandler and uiHandler, so
        // cancelPendingClear and cancelParkingTask remove callbacks from the same queue.
        mainHandler = uiHandler = new Handler(Looper.getMainLooper());
        refreshHandler = new Handler(Looper.getMainLooper());
        settingsPending = false;
    }

    /**
     * Posts an ActivityTask with code 1 and the animated flag 50 ms later on the calling thread's
     * looper. ToggleListener always passes forTilt true, so a change of car view mode schedules
     * the refresh even when the new mode is 3.
     */
    public static void scheduleRefresh(Map_Activity mapActivity, final boolean animated, boolean forTilt) {
        // Only the chase view modes (1 and 2) follow the car; a tilt change always refreshes
        if (!(mapActivity.carViewSettings.carViewMode == 1 ||
                mapActivity.carViewSettings.carViewMode == 2 ||
                forTilt)) return;
        final Handler handler = new Handler(Looper.myLooper());
        handler.postDelayed(new ActivityTask(mapActivity, animated, 1), 50 );

    }

    /**
     * Opens the car list through sharedHelper.openCarList with the shared list, the cached indexes
     * and the current selection. listMode and forceParameter choose what opens; for example,
     * handleNotificationIntent passes 2 with the route animation or exploitation title. bundle and
     * isResume are passed on unchanged, and unlike startDataRefresh no filter sets are passed.
     */
    public final void startDataLoad(final int listMode, final String forceParameter, final Bundle bundle, final boolean isResume) {
        // Nothing is loaded until data is ready, the shared car list exists and the first vehicle
        // update has come in; any of these missing makes the call a silent no-op.
        if (!dataReady || carList == null || Session.dataReady.get() == 0) return;
        synchronized (Session.geoSwitch) {
            // Set before the list opens so that onPause keeps isTiltShown true while that screen
            // is in front.
            accountsOpening = true;
            sharedHelper.openCarList(this,carList,cachedIndexes,findSelectedPin(),listMode,forceParameter, bundle, isResume, null,null,null,null, false, false);
        }
    }

    /**
     * ToggleListener passes exactly one true value, so after the call only the toggle for the
     * chosen car view mode (registration number, name or icon) is checked.
     */
    public static void setCarDisplayToggles(Map_Activity mapActivity,View parent, boolean initData, boolean initName, boolean initPath) {
        ToggleButton tb1 = parent.findViewById(R.id.mapSettings_carRegNumber);
        ToggleButton tb2 = parent.findViewById(R.id.mapSettings_carName);
        ToggleButton tb3 = parent.findViewById(R.id.mapSettings_carIcon);
        tb1.setChecked(initData);
        tb2.setChecked(initName);
        tb3.setChecked(initPath);
    }

    /**
     * Starts Settings_Activity with the slide-in-left enter animation and the zoom-out exit
     * animation.
     */
    public static void openSettings(Map_Activity mapActivity, Bundle bundle) {
        Intent intent = new Intent(mapActivity, Settings_Activity.class);
        mapActivity.startActivity(intent);
        mapActivity.overridePendingTransition(R.anim.slide_in_left, R.animator.zoom_out);
    }

    /**
     * Animates the bottom panel height. With adjustView true it opens the panel full height for
     * the notes tab, or for the messages tab when the vehicle is a mobile device, and otherwise
     * returns it to the default swipe panel height. With adjustView false, forceShow returns the
     * panel to the default height and false collapses it to 0. doOnComplete runs only after a
     * full-height opening ends, and panelShown records whether the panel stays visible.
     */
    public final void showBottomPanel(int clickedButton, boolean adjustView, boolean forceShow, Vehicle car, Runnable doOnComplete) {
        boolean showSettings = false;
        sharedHelper.hideKeyboard(this,false, null);
        final View topButton = findViewById(R.id.selectedVehicleButtonParent);
        if (adjustView) {
            topButton.setVisibility(View.GONE);

            // For messages, the vehicle passed in takes precedence over the current selection;
            // with neither, no full-height panel opens and the panel returns to the default
            // height.
            if (clickedButton == R.id.messagesBtn) {
                Vehicle currentCar = car != null ? car : findSelectedPin();
                if (currentCar != null) {
                    View alertMessage = findViewById(R.id.msgs_ktMissing);
                    // Messaging needs a mobile device, either the vehicle itself or an attached
                    // one. For other vehicles the missing-terminal notice is shown and the panel
                    // stays at default height, so doOnComplete never runs.
                    if (isMobileDevice(currentCar)) {
                        alertMessage.setVisibility(View.GONE);
                        showSettings = true;
                    } else {
                        alertMessage.setVisibility(View.VISIBLE);
                    }
                }
            } else if (clickedButton == R.id.notesBtn) {
                showSettings = true;
                // The notes progress spinner is shown at once; EmptyTask.onPostExecute hides it
                // when the notes arrive.
                findViewById(R.id.notesProgress).setVisibility(View.VISIBLE);
            }
            int duration=500;
            final View searchPanel = findViewById(R.id.mapSearch);
            ValueAnimator va = null;
            if (showSettings) {

                // Full height is the display height minus the bottom system-bar inset and minus
                // the top of the visible frame. For example, a 2400 px display with a 48 px bottom
                // inset and a frame top of 80 gives 2400 - 48 - 80 = 2272 px.
                int tableHeight;
                DisplayMetrics dm = new DisplayMetrics();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    getDisplay().getRealMetrics(dm);
                    Insets insets = getWindowManager().getCurrentWindowMetrics().getWindowInsets().getInsets(WindowInsets.Type.systemBars());
                    tableHeight = dm.heightPixels - insets.bottom;
                } else {
                    // Older releases read the default display metrics instead and subtract no
                    // bottom inset.
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    tableHeight = dm.heightPixels;
                }
                // Leave out the area above the visible window frame (status bar)
                Rect visibleFrame = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
                tableHeight = tableHeight - visibleFrame.top;

                // Starting from the current height keeps the animation continuous when the panel
                // is mid-animation or already partly open.
                va = ValueAnimator.ofInt(bottomPanel.getHeight(), tableHeight);
                searchPanel.setVisibility(View.GONE);
            } else {
                // Returning to the default height takes 180 ms, shorter than the 500 ms
                // full-height opening.
                duration=180;
                va = ValueAnimator.ofInt(bottomPanel.getHeight(), (int) getResources().getDimension(R.dimen.bottomSwipePanelHeight));
                searchPanel.setVisibility(View.VISIBLE);
            }
            if (va != null) {
                va.setInterpolator(new AccelerateInterpolator());
                // BottomPanelHeightUpdater applies each animated height with mode 0; the other
                // panel animations use modes 1, 2 and 3.
                va.addUpdateListener(new BottomPanelHeightUpdater(this,0));
                final boolean finalShowSettings = showSettings;
                va.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        super.onAnimationEnd(animator);
                        // The completion callback fires only for a full-height opening, so callers
                        // can start loading messages or notes once the panel has reached its size.
                        if (finalShowSettings && doOnComplete != null) doOnComplete.run();
                    }
                });
                va.setDuration(duration);
                va.start();
            }
        } else {
            final View searchPanel = findViewById(R.id.mapSearch);
            ValueAnimator va;
            // forceShow restores the default-height panel with the search field and hides the
            // selected-vehicle button. Otherwise the panel collapses to 0, the search field hides
            // and the selected-vehicle button appears.
            if (forceShow) {
                va = ValueAnimator.ofInt(bottomPanel.getHeight(),(int) getResources().getDimension(R.dimen.bottomSwipePanelHeight));
                searchPanel.setVisibility(View.VISIBLE);
                topButton.setVisibility(View.GONE);
            } else {
                va = ValueAnimator.ofInt(bottomPanel.getHeight(),0);
                searchPanel.setVisibility(View.GONE);
                topButton.setVisibility(View.VISIBLE);

            }
            va.addUpdateListener(new BottomPanelHeightUpdater(this,1));
            va.setDuration(180);
            va.start();

        }
        // panelShown is true whenever the panel ends up open at any height, and false only after a
        // collapse to 0.
        panelShown = adjustView || forceShow;
    }

        /**
         * handleNotificationIntent stores the result of Messages.ensureExecutor back here, and
         * loadLicenses replaces it with a pool sized to the processor count.
         */
        public ExecutorService executor;
        /**
         * Index in vehicles of the car last matched by findCarByMarker, or -1 for none.
         * showSelectedMarker uses the first car when it is -1 or out of range.
         */
        public int selectedIndex;
        /**
         * Points to the same list as carList; see loadLicenses.
         */
        public static List<Vehicle> vehicles;

        /**
         * Dispatches an intent from a notification tap or a home-screen widget; onNewIntent calls
         * it. Notification intents are recognised by notificationIdKey and routed by messageType,
         * and each screen needs the matching permission. Widget intents are recognised by
         * EXTRA_WIDGET and EXTRA_WIDGET_CLASS, and anything else is ignored.
         */
        public final void handleNotificationIntent(Intent intent) {
            if (intent == null) return;

            if (intent.hasExtra(NotificationHelper.notificationIdKey)) {
                IdentityStore identityStore = new IdentityStore();
                List<Permission> permissions = Session.accountSettings.whoami != null
                        ? Session.accountSettings.whoami.getPermissions()
                        : null;

                // The tapped notification is cancelled by the id it carries; -1 is used when the
                // extra holds no int.
                int notifFlags = intent.getIntExtra(NotificationHelper.notificationIdKey, -1);
                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    notificationManager.cancel(notifFlags);
                }

                String messageType = intent.getStringExtra("messageType");
                if ("messageChat".equals(messageType)) {

                    Bundle args;
                    // With an action: markAsReaded marks one message read in the background and
                    // opens nothing, showAllUnreaded opens the accounts list on the PAGE_SELECTED
                    // page, goToConversation opens the conversation for CAR_ID, and other actions
                    // are ignored. Without an action, the conversation for CAR_ID opens.
                    if(intent.getAction() != null){

                        switch (intent.getAction()) {
                            case "markAsReaded":
                                // The executor returned by Messages.ensureExecutor is stored back
                                // in the field before it is passed on, together with the message
                                // id extra.
                                Messages.executeAsync(this, executor = Messages.ensureExecutor(executor, null), intent.getStringExtra(NotificationHelper.messageIdKey));
                                return;
                            case "showAllUnreaded":

                                args = new Bundle();
                                args.putInt("PAGE_SELECTED", intent.getIntExtra("PAGE_SELECTED", 0));
                                break;
                            case "goToConversation":
                                args = new Bundle();
                                args.putString("ACCOUNT_ID_SELECTED", intent.getStringExtra("CAR_ID"));
                                break;
                            default:
                                return;
                        }

                    } else {
                        args = new Bundle();
                        args.putString("ACCOUNT_ID_SELECTED", intent.getStringExtra("CAR_ID"));
                    }

                    openAccountsList(args);
                } else if ("appNewsNotification".equals(messageType)) {
                    // A news notification cancels any pending clear callback and opens nothing.
                    cancelPendingClear();
                } else if ("autoreports".equals(messageType)
                        && identityStore.isAllowed(permissions, "MANAGEMENT", "AUTOREPORTS")) {
                    // Auto-reports need MANAGEMENT/AUTOREPORTS and are skipped while
                    // AutoReports_Activity is already running; checkConnectionAndLoad then checks
                    // the network before it loads.
                    if (!sharedHelper.isActivityRunning(AutoReports_Activity.class, this, false)) {
                        checkConnectionAndLoad();
                    }
                } else if ("routeAnimation".equals(messageType)
                        && identityStore.isAllowed(permissions, "FLEET", "ROUTEANIMATION")) {
                    // startDataLoad does nothing until data is ready, so a notification tapped
                    // before the first vehicle update opens no report list.
                    startDataLoad(2, getString(R.string.routeAnimation), null, false);
                } else if ("exploitation".equals(messageType)
                        && identityStore.isAllowed(permissions, "REPORT", "EXPLOITATION")) {
                    startDataLoad(2, getString(R.string.exploitation), null, false);
                } else if ("ordersPreview".equals(messageType)
                        && identityStore.isAllowed(permissions, "FLEET", "ORDERS")) {
                    // Orders need FLEET/ORDERS; other message types, and types without the
                    // matching permission, do nothing.
                    showOrdersPreview();
                }
            } else if (intent.hasExtra("EXTRA_WIDGET")) {
                String widgetType = intent.getStringExtra("EXTRA_WIDGET_CLASS");
                Bundle widgetManagerOptions = new Bundle();
                widgetManagerOptions.putString("EXTRA_WIDGET_CLASS", widgetType);
                String fragmentTitle;
                // Widget classes are compared in Class.toString form ("class " followed by the
                // full name), so the widget must put that same form into EXTRA_WIDGET_CLASS;
                // unknown classes return without loading.
                if (WidgetExploitationProvider.class.toString().equals(widgetType)) {

                    fragmentTitle = getString(R.string.exploitation);

                } else if (WidgetRouteAnimation.class.toString().equals(widgetType)) {

                    fragmentTitle = getString(R.string.routeAnimation);

                } else {
                    return;
                }
                startDataLoad(2, fragmentTitle, widgetManagerOptions, false);
            }
        }

        /**
         * Clears the current selection and everything drawn for it. findSelectedPin still returns
         * the cached selectedCar here, which is how the old car is found, unselected and redrawn
         * with a cleared label. The route track and parking pins are then removed and the
         * selected-vehicle button is hidden.
         */
        public final void clearSelectedVehicle() {

            selectedIndex = -1;
            selectedMarkerId = "";
            Vehicle oldSelected = findSelectedPin();
            if (oldSelected != null) {
                oldSelected.isSelected = false;
                selectedCar = null;
                refreshCarLabels(oldSelected, true);
            }
            drawRouteTrack(0);
            updateParkingMarkers(0);
            // With lastUpdateTime reset, the old car's selectedTimestamp no longer equals it, so
            // updateMarkerIcons draws that car's title unmarked.
            lastUpdateTime = 0;
            View clearButton = findViewById(R.id.selectedVehicleButtonParent);
            clearButton.setVisibility(View.GONE);
        }

        /**
         * Indexes the shared vehicle list by id, skipping null or empty ids (a repeated id keeps
         * the later vehicle), and asks TransportOrderService to load orders. ActionRunnable is
         * built with the same map.
         */
        public final void showOrdersPreview() {

            List<Vehicle> cars = vehicles;
            HashMap<String, Vehicle> vehicleMap = new HashMap<>();
            Vehicle tmp;
            for (Vehicle car : cars) {
                tmp = car;
                String id = tmp.id;
                if (id != null && !id.isEmpty()) {
                    vehicleMap.put(tmp.id, tmp);
                }
            }

            TransportOrderService service = new TransportOrderService(this, 0, vehicleMap);
            service.loadOrders(
                    false,
                    0L,
                    0L,
                    0,
                    30,
                    new ActionRunnable(this, vehicleMap));
        }

	public static Map<String, Account> accountsByLogin;
	/**
	 * When set and its licenseKey is empty, loadLicenses makes it the session's account settings
	 * in place of the account read from storage.
	 */
	public static AccountSettings cacheHolder;
	/**
	 * Selects the tab loadLicenses shows first: the driver, messages or notes button id picks that
	 * tab, and any other value picks the car tab.
	 */
	public int initialButtonId;
	public AppCompatTextView voltageLabel;
	public CarViewPager notesViewPager;
	public AppCompatTextView dayWorkLabel;
	/**
	 * Set once loadLicenses has registered the local broadcast receiver; onDestroy unregisters
	 * only when it is true, so a start-up that stopped early unregisters nothing.
	 */
	public boolean isReceiverRegistered;
	public AppCompatTextView startWorkingDay2Label;
	public AppCompatTextView temp5Label;
	public AppCompatTextView standByLabel;
	public AppCompatTextView dayDriving2Label;
	public AppCompatTextView rpmLabel;
	public CarViewPager messagesViewPager;
	public AppCompatTextView dayWork2Label;
	public AppCompatTextView temp4Label;
	public AppCompatTextView dayRest2Label;
	public AppCompatTextView temp2Label, temp1Label;
	public AppCompatTextView fuelLabel;
	public AppCompatTextView startWorkingDayLabel;
	public AppCompatTextView registrationNoLabel;
	public SwitchCompat sentSwitch;
	public CarViewPager driverViewPager;

	public MarkerRegistry markerRegistry;
	public MapActivityHelper activityHelper;
	public int savedOrientation;

	/**
	 * Rethrows any Throwable, checked or not, without declaring it. T is inferred as
	 * RuntimeException at the call site and the cast is erased, so nothing is checked at run time.
	 * The method never returns normally, and callers write throw sneakyThrow(t) so the compiler
	 * sees a throw.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}

	public final void initToolbar() {
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// The action bar title is blanked so that only the custom toolbar_title view shows text;
		// setSupportActionBar runs first so the action bar returned is this toolbar.
		getSupportActionBar().setTitle("");
		((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(R.string.app_name);
		// The toolbar button opens the drawer with the settings, about and close entries.
		toolbar.findViewById(R.id.toolbar_button).setOnClickListener(
				v -> ((DrawerLayout) findViewById(R.id.drawer)).openDrawer(Gravity.START));
	}

	// The "what's new" window, shown once a minute after start while this news set is unseen.
	public final void refreshData() {
		SettingsFragment.showNews(this);
	}

	/**
	 * Each call puts a new pool in backgroundExecutor, sized to the processor count (8 threads on
	 * an 8-core device). loadLicenses calls it once, updateSelectedCar and onMarkerClick run
	 * address lookups on it, and onDestroy shuts it down.
	 */
	public final void initBackgroundTasks() {
		// Address lookups and other short jobs run here, off the UI thread.
		backgroundExecutor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
	}

	/**
	 * Main start-up, run once storage permission and notification-listener access are in place. It
	 * first makes sure an installation id exists, resets the session account, loads all stored
	 * accounts and picks the one matching the saved licenseKey. It then inflates the layout, wires
	 * receivers, drawer, panels, tabs and buttons, caches marker bitmaps, and finally sets up the
	 * map and location client. Everything runs in one try block, and any Throwable is rethrown
	 * unchanged.
	 */
	public final void loadLicenses() {
		try {
			// From here on, back presses use the drawer and panel logic instead of finishing at
			// once.
			isDrawerAvailable = true;
			String id = Installation.getStoredId();
			// Reconciliation runs only when neither the stored id nor the cached
			// Installation.installId has a value.
			if (id == null || id.isEmpty()) {
				String storageRoot = Logger2.storageRoot;
				String cachedId = Installation.installId;
				if (cachedId == null || cachedId.isEmpty()) {
					// The installation id is kept in two copies; they are reconciled here
					File settingsDir = new File(getExternalFilesDir(null).getAbsolutePath(), "A4M_Settings");
					settingsDir.mkdir();
					File idFile = new File(settingsDir, "instID");
					File legacyFile = new File(storageRoot, "A4M_Settings");
					String legacyId = "";
					String storedId = "";
					String installId = null;
					try {
						legacyId = Installation.readId(legacyFile);
						storedId = Installation.readId(idFile);
						// Two copies, legacy and new. Both empty: writeId with a null value
						// returns the id it wrote, and that id is copied to the new file. One
						// empty: the other copy is written across. Both set but different: the
						// legacy value wins and is rewritten to both. Equal: used as it is. For
						// example, legacy "A" and new "B" both become "A".
						if (legacyId.isEmpty() && storedId.isEmpty()) {
							installId = Installation.writeId(legacyFile, null);
							Installation.writeId(idFile, installId);
						} else if (legacyId.isEmpty()) {
							installId = storedId;
							Installation.writeId(legacyFile, storedId);
						} else if (storedId.isEmpty()) {
							installId = legacyId;
							Installation.writeId(idFile, legacyId);
						} else if (!legacyId.equals(storedId)) {
							installId = legacyId;
							Installation.writeId(legacyFile, legacyId);
							Installation.writeId(idFile, legacyId);
						} else {
							installId = legacyId;
						}
					} catch (Exception e) {
						// If reading or writing throws, installId keeps any value already
						// assigned; otherwise a copy that was read non-empty is used. When both
						// are still empty, the code below generates a new id.
						Logger2.error("(Instalation:createId) ", e);
						if (legacyId.isEmpty() && !storedId.isEmpty()) {
							installId = storedId;
						} else if (storedId.isEmpty() && !legacyId.isEmpty()) {
							installId = legacyId;
						}
					}
					// A generated id is written to both files; an empty generated id writes
					// nothing and leaves installId empty.
					if (installId == null || installId.isEmpty()) {
						installId = Installation.generateId();
						if (!installId.isEmpty()) {
							File newSettingsDir = new File(getExternalFilesDir(null).getAbsolutePath(), "A4M_Settings");
							newSettingsDir.mkdir();
							Installation.writeId(new File(storageRoot, "A4M_Settings"), installId);
							Installation.writeId(new File(newSettingsDir, "instID"), installId);
						}
					}
					// Caching the id here makes later calls skip the whole reconciliation.
					Installation.installId = installId;
				}
			}
			// The session account is replaced by an empty one; the stored account matching
			// savedLicenseKey is copied into it further down.
			Session.accountChanged = false;
			Session.accountSettings = new AccountSettings();
			LicenseStore licenseStore = new LicenseStore(this);
			AccountSettings currentAccount = Session.accountSettings;
			ArrayList<AccountSettings> accounts = new ArrayList<>();
			// TerminalMessage codec built with the argument 11. Login and refresh token pass
			// through one encode or decode round and the password hash through three nested
			// rounds, in both the old-file and the lic.json paths.
			TerminalMessage cipher = new TerminalMessage(11);
			AppUtils helper = AppUtils.InstanceHolder.instance;
			String savedLicenseKey = helper.getPrefString(this, null, "licenseKey", "");
			// False until the accounts in the old config file have been converted into lic.json
			// once.
			boolean converted = helper.getBooleanPref(this, "common_cfg", "licensesConverted", false);
			if (!converted) {
				// Accounts from the old XML config are converted once into lic.json
				ArrayList<AccountSettings> oldAccounts = new ArrayList<>();
				File file = new File(LicenseStore.storeId);
				if (file.exists()) {
					// The whole file is read into lines first and then scanned block by block.
					try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
						ArrayList<String> lines = new ArrayList<>();
						String text;
						while ((text = reader.readLine()) != null) {
							lines.add(text);
						}
						if (lines.size() > 0) {
							ArrayList<String> block = new ArrayList<>();
							TerminalMessage xmlCipher = new TerminalMessage(11);
							int startIndex = 0;
							while (true) {
								AppUtils xmlHelper = AppUtils.InstanceHolder.instance;
								block.clear();
								boolean inAccount = false;
								boolean found = false;
								for (int index = startIndex; index < lines.size(); index++) {
									String line = lines.get(index);
									if (line.indexOf("<account>") != -1) {
										block.clear();
										block.add(line);
										inAccount = true;
									} else if (line.indexOf("</account>") != -1) {
										if (inAccount) {
											block.add(line);
											startIndex = index;
											found = true;
											break;
										}
									} else if (inAccount) {
										block.add(line);
									}
								}
								if (!found) {
									break;
								}
								AccountSettings account = new AccountSettings();
								account.login = xmlCipher.decodePayload(xmlHelper.findXmlValue(block, "login"));
								account.pass = xmlCipher.decodePayload(xmlCipher.decodePayload(xmlCipher.decodePayload(xmlHelper.findXmlValue(block, "hash"))));
								account.refreshToken = xmlCipher.decodePayload(xmlHelper.findXmlValue(block, "refreshToken"));
								String serverText = xmlHelper.findXmlValue(block, "server");
								// A missing or non-numeric server value leaves server at 0.
								int server = 0;
								try {
									server = Integer.parseInt(serverText);
								} catch (NumberFormatException e) {
								}
								account.server = server;
								account.licenseName = xmlHelper.findXmlValue(block, "licenseName");
								account.licenseKey = xmlHelper.findXmlValue(block, "licenseKeyId");
								account.serverAddress = "";
								account.isPrivate = false;
								// Here serverProd defaults to true when the tag is missing, while
								// the lic.json path below defaults it to false.
								if (!xmlHelper.findXmlValue(block, "serverProd").isEmpty()) {
									account.isProdDev = Boolean.parseBoolean(xmlHelper.findXmlValue(block, "serverProd"));
								} else {
									account.isProdDev = true;
								}
								account.port = 0;
								oldAccounts.add(account);
								// computeLoginHash runs only on the account whose licenseKey
								// matches the saved key.
								if (!savedLicenseKey.isEmpty() && account.licenseKey.equals(savedLicenseKey)) {
									licenseStore.computeLoginHash(account, false);
								}
							}
						}
					} catch (FileNotFoundException e) {
						Logger2.error("(readLicensesOld) read config file open error", e);
					} catch (IOException e) {
						Logger2.error("(readLicensesOld) read config file IO exception", e);
					}
				}
				// With no old accounts the conversion is marked done, so later starts read
				// lic.json directly.
				if (oldAccounts.isEmpty()) {
					Context context = licenseStore.context;
					if (context != null) {
						SharedPreferences.Editor editor = context.getSharedPreferences("common_cfg", 0).edit();
						editor.putBoolean("licensesConverted", true);
						editor.apply();
					}
				} else {
					// Each old account is encoded into a JSON object. An empty licenseKey is first
					// replaced by a random hash, and accounts with an empty login or password are
					// left out of both the array and the session list. The first account matching
					// the saved key becomes the current one.
					JSONArray array = new JSONArray();
					boolean selected = false;
					for (AccountSettings account : oldAccounts) {
						try {
							JSONObject object = new JSONObject();
							object.put("login", cipher.encodePayload(account.login));
							object.put("hash", cipher.encodePayload(cipher.encodePayload(cipher.encodePayload(account.pass))));
							object.put("refreshToken", cipher.encodePayload(account.refreshToken));
							object.put("licenseName", account.licenseName);
							object.put("serverProd", account.isProdDev);
							object.put("server", account.server);
							if (account.licenseKey.isEmpty()) {
								account.licenseKey = LicenseStore.createRandomHash();
							}
							object.put("licenseKeyId", account.licenseKey);
							if (account.login.isEmpty() || account.pass.isEmpty()) {
								continue;
							}
							array.put(object);
							accounts.add(account);
							if (!selected && !savedLicenseKey.isEmpty() && account.licenseKey.equals(savedLicenseKey)) {
								selected = true;
								licenseStore.copyFrom(currentAccount, account);
							}
						} catch (JSONException e) {
							Logger2.error("(readLicenses:JSONObject parse) ", e);
						}
					}
					// The flag is set and lic.json written only when at least one account was
					// kept; otherwise the conversion runs again on the next start.
					if (array.length() > 0) {
						AppUtils prefsHelper = AppUtils.InstanceHolder.instance;
						prefsHelper.putBooleanPref(licenseStore.context, "common_cfg", "licensesConverted", true);
						prefsHelper.saveTextToFile(LicenseStore.storeBase, "lic.json", array.toString());
					}
				}
			} else {
				// An empty lic.json leaves the account list empty and no account is copied into
				// the session.
				String json = helper.readTextFile(new File(LicenseStore.storePath).toString());
				if (!json.isEmpty()) {
					JSONArray array = null;
					try {
						array = new JSONArray(json);
					} catch (JSONException e) {
						Logger2.error("(readLicenses:JSONArray parse) ", e);
					}
					if (array != null) {
						boolean selected = false;
						for (int i = 0; i < array.length(); i++) {
							JSONObject object;
							try {
								// An element that array.get cannot return is logged and skipped,
								// and the remaining entries are still read.
								object = (JSONObject) array.get(i);
							} catch (JSONException e) {
								Logger2.error("(readLicenses:JSONObject parse) ", e);
								continue;
							}
							AccountSettings account = new AccountSettings();
							AppUtils jsonHelper = AppUtils.InstanceHolder.instance;
							account.login = cipher.decodePayload(jsonHelper.getStringOrEmpty(object, "login"));
							account.pass = cipher.decodePayload(cipher.decodePayload(cipher.decodePayload(jsonHelper.getStringOrEmpty(object, "hash"))));
							account.refreshToken = cipher.decodePayload(jsonHelper.getStringOrEmpty(object, "refreshToken"));
							account.server = jsonHelper.getIntOrDefaultPrimitive(object, "server", 0);
							account.licenseName = jsonHelper.getStringOrEmpty(object, "licenseName");
							account.licenseKey = jsonHelper.getStringOrEmpty(object, "licenseKeyId");
							account.serverAddress = "";
							account.isPrivate = false;
							account.isProdDev = jsonHelper.getBooleanOrDefault(object, "serverProd", false);
							account.port = 0;
							accounts.add(account);
							// As in the conversion path, the first entry whose licenseKey equals
							// the saved non-empty key is copied into the current account; later
							// matches are only listed.
							if (!selected && !savedLicenseKey.isEmpty() && account.licenseKey.equals(savedLicenseKey)) {
								licenseStore.copyFrom(currentAccount, account);
								selected = true;
							}
						}
					}
				}
			}
			// Session.accounts receives every account read, not just the selected one.
			Session.accounts = accounts;
			// The theme is set before setContentView so that the layout inflates with AppTheme.
			setTheme(R.style.AppTheme);
			setContentView(R.layout.activity_map);
			// From now on, local broadcasts with the action MAP_ACTIVITY_RECEIVER reach
			// MapMessageReceiver.
			updateReceiver = new MapMessageReceiver(this);
			IntentFilter filter = new IntentFilter();
			filter.addAction("MAP_ACTIVITY_RECEIVER");
			LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, filter);
			isReceiverRegistered = true;
			Session.accountSettings.whoami = new IdentityStore().loadPermissions(Session.accountSettings.whoami);
			initToolbar();
			// An access token passed in the starting intent's bundle replaces the one in the
			// session account.
			Bundle bundleExtra = getIntent().getBundleExtra("BUNDLE_MSG__MESSAGE");
			if (bundleExtra != null) {
				String accessToken = bundleExtra.getString("PARAM_VALUE__ACCESS_TOKEN");
				if (accessToken != null && !accessToken.isEmpty()) {
					Session.accountSettings.accessToken = accessToken;
				}
			}
			// The cached account is used only when its licenseKey is empty; because it is swapped
			// in after the token step, it keeps its own access token.
			AccountSettings pendingAccount = cacheHolder;
			if (pendingAccount != null && pendingAccount.licenseKey.isEmpty()) {
				Session.accountSettings = cacheHolder;
			}
			Session.accountSettings.isPrivate = false;
			sharedHelper.applyServerConfig(Session.accountSettings);
			// The view mode is read into carViewSettings from the routeAnimation_map_cfg
			// preferences, the same key that ToggleListener and DrawerMenuClickListener save to.
			MapSettings animationConfig = carViewSettings = new MapSettings();
			sharedHelper.loadViewMode(this, "routeAnimation_map_cfg", animationConfig);
			SettingsHolder.trackSettings = new TrackSettings();
			sharedHelper.loadMapSettings(getApplicationContext(), SettingsHolder.trackSettings);
			VehicleFilterUpdater.loadFilters(this, displaySettings);
			// One new list shared by all seven static names; see carList.
			vehicles = carList = cars = carStates = vehicleList = mapObjects = allCars = new ArrayList<>();
			iconFilterSet = new TreeSet<>();
			selectedTags = new TreeSet<>();
			markerRegistry = new MarkerRegistry();
			pinEventMarkers = new ArrayList<>();
			// The session counters, the camera guard and the cache timestamp start from zero on
			// every start.
			Session.cameraCounter.set(0);
			Session.routeCounter.set(0);
			Session.followCounter.set(0);
			animationGuard.set(0);
			Session.cacheTimestamp = 0L;
			executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
			initBackgroundTasks();
			// No car is selected after start-up.
			selectedIndex = -1;
			selectedMarkerId = "";
			accentColor = ContextCompat.getColor(this, R.color.text_black);
			inactiveColor = ContextCompat.getColor(this, R.color.red);
			updateDrawerUser(Session.accountSettings);
			LinearLayout drawerView = (LinearLayout) findViewById(R.id.drawerView);
			ArrayList<MenuEntry> menuItems = new ArrayList<>();
			DrawerMenuClickListener menuClickListener = new DrawerMenuClickListener();
			// Each drawer entry is tagged with its string resource id, which
			// DrawerMenuClickListener switches on; all three are plain entries with switch mode 0.
			menuItems.add(new MenuEntry(getResources().getString(R.string.settings), R.drawable.settings, R.string.settings, 1, 0));
			menuItems.add(new MenuEntry(getResources().getString(R.string.about), R.drawable.info, R.string.about, 1, 0));
			menuItems.add(new MenuEntry(getResources().getString(R.string.closeApplication), R.drawable.logout,
					R.string.closeApplication, 1, 0));
			for (MenuEntry menuItem : menuItems) {
				SettingsMenuItem item = (SettingsMenuItem) getLayoutInflater()
						.inflate(R.layout.item_settings, drawerView, false);
				item.setTag(Integer.valueOf(menuItem.getId()));
				item.tag2 = 0;
				item.group = menuItem.getGroup();
				item.switchMode = menuItem.getSwitchMode() != 0;
				item.slideState = false;
				(item.image = (AppCompatImageView) item.findViewById(R.id.drawerItemSettings))
						.setImageResource(menuItem.getIconRes());
				item.isActive = true;
				((TextView) item.findViewById(R.id.drawerItemText)).setText(menuItem.getFallbackText());
				drawerView.addView(item);
				item.setOnClickListener(menuClickListener);
			}
			// Keys come from DrawableNames. getCarIconName returns only the five drop icon names
			// loaded here, so the base bitmap that createCarIcon looks up is in this cache.
			bitmapCache = new HashMap<>();
			sharedHelper.loadCarIconNames(this);
			bitmapCache.put(DrawableNames.dropStopGreen, BitmapFactory.decodeResource(getResources(), R.drawable.drop_stop_green));
			bitmapCache.put(DrawableNames.dropDrivingGreen, BitmapFactory.decodeResource(getResources(), R.drawable.drop_driving_green));
			bitmapCache.put(DrawableNames.dropStopGray, BitmapFactory.decodeResource(getResources(), R.drawable.drop_stop_gray));
			bitmapCache.put(DrawableNames.dropStopBlue, BitmapFactory.decodeResource(getResources(), R.drawable.drop_stop_blue));
			bitmapCache.put(DrawableNames.dropStopRed, BitmapFactory.decodeResource(getResources(), R.drawable.drop_stop_red));
			bitmapCache.put(DrawableNames.car_2, BitmapFactory.decodeResource(getResources(), R.drawable.car_2));
			bitmapCache.put(DrawableNames.car_1, BitmapFactory.decodeResource(getResources(), R.drawable.car_1));
			bitmapCache.put(DrawableNames.car_18, BitmapFactory.decodeResource(getResources(), R.drawable.car_18));
			bitmapCache.put(DrawableNames.envelopeClosed, BitmapFactory.decodeResource(getResources(), R.drawable.koperta_zamknieta_stroke));
			mainPager = (CarViewPager) findViewById(R.id.carVP);
			headerTextView = infoTextView = (AppCompatTextView) findViewById(R.id.lbRegistrationNo);
			speedText = (AppCompatTextView) findViewById(R.id.lbVoltage);
			engineRpmText = rpmText = (AppCompatTextView) findViewById(R.id.lbRPM);
			fuelText = (AppCompatTextView) findViewById(R.id.lbFuel);
			satellitesText = (AppCompatTextView) findViewById(R.id.lbSat);
			altitudeLabel = (AppCompatTextView) findViewById(R.id.lbBatLevel);
			clockLabel = (AppCompatTextView) findViewById(R.id.lbGeo);
			sizeLabel = (AppCompatTextView) findViewById(R.id.lbVCarMain);
			trailerVoltageText = voltageText = (AppCompatTextView) findViewById(R.id.lbVaccu);
			distanceText3 = (AppCompatTextView) findViewById(R.id.lbKmCounter);
			temp1Label = (AppCompatTextView) findViewById(R.id.lbTemp1);
			temp2Label = (AppCompatTextView) findViewById(R.id.lbTemp2);
			addressText3 = (AppCompatTextView) findViewById(R.id.lbTemp3);
			temp4Label = (AppCompatTextView) findViewById(R.id.lbTemp4);
			temp5Label = (AppCompatTextView) findViewById(R.id.lbTemp5);
			geofenceLabel = (AppCompatTextView) findViewById(R.id.lbTemp6);
			adBlueText = (AppCompatTextView) findViewById(R.id.lbAdBlue);
			footerTextView = (AppCompatTextView) findViewById(R.id.totalWeight);
			geoSwitch = (SwitchCompat) findViewById(R.id.etoll_switch);
			followSwitch = (SwitchCompat) findViewById(R.id.sent_switch);
			// MapActionListener codes 0–6 are used here, and 7 and 8 for the filter chips; the
			// code tells the listener which action a button triggers.
			findViewById(R.id.carAddTemperatureAlarm).setOnClickListener(new MapActionListener(this, 0));
			findViewById(R.id.carMakeCall).setOnClickListener(new MapActionListener(this, 1));
			findViewById(R.id.selectedVehicleCheck).setOnClickListener(new MapActionListener(this, 2));
			findViewById(R.id.selectedVehicleButton).setOnClickListener(new MapActionListener(this, 3));
			EtollSwitchListener switchListener = new EtollSwitchListener(this);
			geoSwitch.setOnCheckedChangeListener(switchListener);
			followSwitch.setOnCheckedChangeListener(switchListener);
			// resetLabels and the reset calls below use the label fields assigned just above, so
			// they must stay after those lookups.
			resetLabels();
			carViewPager = (CarViewPager) findViewById(R.id.driverVP);
			addressText = (AppCompatTextView) findViewById(R.id.lbDriverRegistrationNo);
			dayDrivingLabel = (AppCompatTextView) findViewById(R.id.lbDayDriving);
			dayWorkLabel = (AppCompatTextView) findViewById(R.id.lbDayWork);
			driver1IdLabel = (AppCompatTextView) findViewById(R.id.lbStandBy);
			driver1ExtraLabel = (AppCompatTextView) findViewById(R.id.lbDayRest);
			distanceText2 = (AppCompatTextView) findViewById(R.id.lbStartWorkingDay);
			addressText2 = (AppCompatTextView) findViewById(R.id.lbDriverRegistrationNo2);
			addressLabel = (AppCompatTextView) findViewById(R.id.lbDayDriving2);
			dayWorkLabel2 = (AppCompatTextView) findViewById(R.id.lbDayWork2);
			altitudeText2 = (AppCompatTextView) findViewById(R.id.lbStandBy2);
			altitudeText = (AppCompatTextView) findViewById(R.id.lbDayRest2);
			distanceText = (AppCompatTextView) findViewById(R.id.lbStartWorkingDay2);
			resetInfoTexts();
			resetStatusTexts();
			// infoViewPager and routeViewPager are the notes and messages pagers; selectCarById
			// resets both to page 0.
			infoViewPager = (CarViewPager) findViewById(R.id.noteVP);
			findViewById(R.id.note_mainView).findViewById(R.id.send)
					.setOnClickListener(new SendNoteClickListener());
			routeViewPager = (CarViewPager) findViewById(R.id.msgsVP);
			View messagesMainView = findViewById(R.id.msgsVP_mainView);
			messagesMainView.findViewById(R.id.send)
					.setOnClickListener(new SendTextClickListener());
			View attachButton = messagesMainView.findViewById(R.id.msgAttach);
			attachButton.setVisibility(View.VISIBLE);
			attachButton.setOnClickListener(new AttachImageClickListener());
			SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.msgsSwipeRefresh);
			// RefreshHelper handles pull-to-refresh on the messages list, while LoadMessagesTask
			// disables the gesture during a load.
			swipeRefreshLayout.setOnRefreshListener(new RefreshHelper(this, swipeRefreshLayout));
			((FloatingActionButton) findViewById(R.id.mapShowSettings)).setOnClickListener(new MapActionListener(this, 4));
			((FloatingActionButton) findViewById(R.id.closeNaviBtn_fab)).setOnClickListener(new MapActionListener(this, 5));
			bottomPanel = findViewById(R.id.bottomSwipePanel);
			drawerList = (ListView) findViewById(R.id.msgsList);
			// Posts MapUpdateTask2 with code 0 to the UI thread; updateUnassignedCount later posts
			// the same task with its summed count.
			runOnUiTask(0);
			View alarmsLayout = findViewById(R.id.alarms_counter_notificationLayout);
			TextView alarmsNotify = (TextView) findViewById(R.id.alarmsNotify);
			alarmsLayout.setVisibility(View.GONE);
			postUiUpdate();
			findViewById(R.id.msgsNotifyButton).setOnClickListener(new MapActionListener(this, 6));
			int buttonId = initialButtonId;
			if (buttonId == R.id.driverBtn) {
				selectTabButton(R.id.driverBtn, false);
			} else if (buttonId == R.id.messagesBtn) {
				selectTabButton(R.id.messagesBtn, false);
			} else if (buttonId == R.id.notesBtn) {
				selectTabButton(R.id.notesBtn, false);
			} else {
				selectTabButton(R.id.carBtn, false);
			}
			// The panel starts collapsed at 0 px; animateBottomPanel and showBottomPanel grow it
			// later.
			View panel = bottomPanel;
			ViewGroup.LayoutParams layoutParams = panel.getLayoutParams();
			layoutParams.height = sharedHelper.dpToPx(0);
			panel.setLayoutParams(layoutParams);
			// One PanelController handles swipe gestures on the pagers, the panel views and the
			// four tab buttons.
			PanelController slideListener = new PanelController(this, new MapActivityToggle(this));
			mainPager.setOnTouchListener(slideListener);
			findViewById(R.id.carVP_mainView).setOnTouchListener(slideListener);
			findViewById(R.id.driverVP_mainView).setOnTouchListener(slideListener);
			findViewById(R.id.carBtn).setOnTouchListener(slideListener);
			findViewById(R.id.driverBtn).setOnTouchListener(slideListener);
			findViewById(R.id.notesBtn).setOnTouchListener(slideListener);
			findViewById(R.id.messagesBtn).setOnTouchListener(slideListener);
			MapLongClickListener longClickListener = new MapLongClickListener(this);
			findViewById(R.id.carBtn).setOnLongClickListener(longClickListener);
			findViewById(R.id.driverBtn).setOnLongClickListener(longClickListener);
			findViewById(R.id.messagesBtn).setOnLongClickListener(longClickListener);
			findViewById(R.id.notesBtn).setOnLongClickListener(longClickListener);
			// appUpdateActivity and routeHelper are the same object: onResume adds a success
			// listener through the first, and onDestroy unregisters the update listener through
			// the second.
			AppUpdateActivity updateActivity = new AppUpdateActivity(this);
			appUpdateActivity = routeHelper = updateActivity;
			Log.i("!!!", "checkForNewVersionGooglePlay:enter");
			updateActivity.appUpdateInfoTask.addOnSuccessListener(new CallbackHub(updateActivity));
			// A non-zero status means Play services cannot be used. The error dialog is shown with
			// request code 2, search is hidden, and the method returns before the map, the
			// location client, activityHelper and the background-restriction check are set up.
			int playServicesStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
			boolean playServicesAvailable;
			if (playServicesStatus != 0) {
				GoogleApiAvailability.getInstance().getErrorDialog(this, playServicesStatus, 2).show();
				findViewById(R.id.mapSearch).setVisibility(View.GONE);
				playServicesAvailable = false;
			} else {
				playServicesAvailable = true;
			}
			if (!playServicesAvailable) {
				return;
			}
			// The map is delivered asynchronously to MapReadyHandler.
			SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map);
			if (mapFragment != null) {
				cameraCallback = new CameraCallback(this);
				mapFragment.getMapAsync(new MapReadyHandler(this));
			} else {
				Logger2.error("(initGoogleMaps) map fragment = null", null);
			}
			MapNavigator clientHolder = dataAdapter;
			// The location client is built once, while holding the MapNavigator's monitor, so
			// later starts reuse it.
			synchronized (clientHolder) {
				if (clientHolder.googleApiClient == null) {
					clientHolder.googleApiClient = new GoogleApiClient.Builder(clientHolder.activity)
							.addConnectionCallbacks(clientHolder)
							.addOnConnectionFailedListener(clientHolder)
							.addApi(LocationServices.API).build();
				}
			}
			MapNavigator connectHolder = dataAdapter;
			// The client connects here only while finishMarkerShown is set.
			boolean shouldConnect = connectHolder.finishMarkerShown;
			GoogleApiClient apiClient = connectHolder.googleApiClient;
			if (apiClient != null && shouldConnect) {
				apiClient.connect();
			}
			activityHelper = new MapActivityHelper(this);
			// On API 28 and later, a background-restricted app gets a warning dialog handled by
			// MapDialogListener code 2.
			if (Build.VERSION.SDK_INT >= 28) {
				ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
				if (activityManager != null && activityManager.isBackgroundRestricted()) {
					new MessageDialog().showMessageDialogAsync(this,
							getString(R.string.disableBackgroundRestriction),
							getString(R.string.backgroundRestrictedWarning), false, false, getString(R.string.next),
							null, null, new MapDialogListener(this, 2), null, null);
				}
			}
		} catch (Throwable throwable) {
			// Any start-up failure, checked or not, propagates unchanged through sneakyThrow.
			throw sneakyThrow(throwable);
		}
	}

    /**
     * Request code 1 starts navigation. Code 2 is the storage request from onCreate: if this
     * package is already a notification listener, loadLicenses runs; otherwise the listener
     * settings screen opens for result 5, which onActivityResult handles. On a device without that
     * settings screen nothing further happens.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == 1) {
            dataAdapter.startNavigation();
        }
        else if (requestCode == 2) {
            Set<String> listeners = NotificationManagerCompat.getEnabledListenerPackages(this);
            final String pkg = getPackageName();
            // If this package is already an enabled notification listener, the grant goes straight
            // on to loading licenses.
            final boolean bListenerEnabled = listeners.contains(pkg);
            if (bListenerEnabled) loadLicenses();
            else {
                try {
                    Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                    startActivityForResult(intent, 5);
                }
                catch (ActivityNotFoundException ex) {
                }
            }
        }
    }

    public static Map<String, Vehicle> trackedObjects;

    public AppCompatTextView titleTextView;
    public AppCompatTextView subtitleTextView;
    public AppCompatTextView statusTextView;
    /**
     * Region overlay: onPolygonClick reads its regions while holding its lock, ToggleListener
     * updates it, and stopWorkers interrupts its loadThread. It must exist before stopWorkers
     * runs; onCreate creates it.
     */
    public RegionOverlay dataFetcher;

    /**
     * Navigation and location helper. It owns the GoogleApiClient, the sensor registration and
     * finishMarkerShown, which blocks marker clicks and redirects back presses during direct
     * navigation.
     */
    public MapNavigator dataAdapter;
    public List<MapMarkerItem> notes;
    /**
     * Cleared by stopWorkers and set by restartWorker before a new sync thread starts.
     */
    public volatile boolean running;
    /**
     * stopWorkers shuts it down when it is non-null.
     */
    public ExecutorService executorService;

    /**
     * The confirmation is answered through MapDialogListener code 3.
     */
    public final void showCloseConfirmation() {
        new MessageDialog().showMessageDialogAsync(this, getString(R.string.confirmation),
                getString(R.string.closeApplication_questionMark), false, false, getString(R.string.yes).toUpperCase(), getString(R.string.cancel).toUpperCase()
                , null, new MapDialogListener(this, 3), null, null);
    }

    /**
     * Adds an outgoing message to the conversation. With an attachment and its uploaded id, the
     * message becomes type 4 and the body shows the file name and a bold download hint. The
     * FileUploadTask posted to the UI thread receives both the ChatMessage and its Message2 form.
     */
    public final void addAttachmentMessage(Vehicle target, String body, String name, Media_helper.FileListItem attachment
            , String attachmentId, String itemId, long sentTime, int messageType) {
        ChatMessage newMessage = Messages.createSystemMessage(itemId, messageType, body, 0);
        if (attachment != null && attachmentId != null) {
            String mimeType = URLConnection.guessContentTypeFromName(attachment.name);
            newMessage.type = 4;
            // attachmentType is 1 when the MIME type guessed from the file name is an image. For
            // example, photo.jpg gives image/jpeg and 1, report.pdf gives application/pdf and 0,
            // and an unknown extension gives null and 0.
            newMessage.attachmentType = mimeType != null && mimeType.startsWith("image") ? 1 : 0;
            newMessage.messageAttachment = new Attachment();
            newMessage.messageAttachment.setFileId(attachmentId);
            newMessage.messageAttachment.setFileName(attachment.name);
            newMessage.messageAttachment.setTransferName(attachment.transferName);
            String tmpMsg = newMessage.messageAttachment.getFileName() + "\n";
            String dwnldinfo = "(" + getString(R.string.download) + ")";
            SpannableString spannableString = new SpannableString(tmpMsg + dwnldinfo);
            // Only the "(download)" part is bold: the span starts after the file name and its
            // newline and runs to the end of the text.
            spannableString.setSpan(new android.text.style.StyleSpan(Typeface.BOLD), tmpMsg.length(), tmpMsg.length() + dwnldinfo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            newMessage.SpannableBody = spannableString;
        }

        // The sender is shown as "userName (firstName lastName)", taken from the session account.
        String userName = new StringBuilder().append(Session.accountSettings.userName).append(" (")
                        .append(Session.accountSettings.firstName).append(" ")
                .append(Session.accountSettings.lastName).append(")").toString();

        // Message2 mirrors the ChatMessage with the sender built above and the send time, given in
        // milliseconds, formatted as dd-MM-yyyy HH:mm:ss; name is passed first.
        Message2 oMessage2 = new Message2(name
                , newMessage.id, newMessage.recipientId, newMessage.type
                , newMessage.attachmentType, userName, newMessage.body, newMessage.bodyId
                , newMessage.SpannableBody, DateFormat.format("dd-MM-yyyy HH:mm:ss"
                , sentTime).toString(), newMessage.fromMobile
                , newMessage.status, newMessage.messageAttachment
                , newMessage.orderInformation, false);


        // Without a messages adapter nothing is posted.
        if (messagesAdapter != null) {
            FileUploadTask aTask = new FileUploadTask(this, target, newMessage, oMessage2);
            runOnUiThread(aTask);
        }
    }

    /**
     * True when a logout or relogin is in progress, or when the given thread has ended; a null
     * thread counts as stopped only through the two flags.
     */
    public final boolean isThreadStopped(Thread thread) {
        return Session.logoutRequested || clickHelper.reloginInProgress ||
                thread != null && (thread.getState() == Thread.State.TERMINATED || !thread.isAlive());
    }

    /**
     * Lists the siren menu for the vehicle. If an object is attached by id, its name is appended
     * to the title as "registration + name" and its id replaces the vehicle's, so the chosen
     * action goes to the attached object.
     */
    public final void showSirenDialog(Vehicle target) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.item_single_centered, R.id.trips_txt, getResources().getStringArray(R.array.sirenMenu));

        String clientName = target.registrationNo;
        String id = target.id;
        AttachedDevice attachedDevice = target.carEvent.attachetDevice;
        if (attachedDevice != null) {
            Vehicle carState = attachedDevice.attachedIdObject;
            if (carState != null) {
                clientName = new StringBuilder(clientName).append(" + ").append(carState.name).toString();
                id = carState.id;
            }
        }
        MessageDialog dialogHelper = new MessageDialog();
        dialogHelper.showListDialog(this, String.format(Locale.US, "%s \n(%s)",
                        getString(R.string.turnOffTheAlarmSiren), clientName), adapter, true,
                false, getString(R.string.cancel).toUpperCase(),
                new MenuItemClickListener(this, dialogHelper, id), null
        );
    }

    /**
     * The confirmation is handled by MapDialogListener code 0.
     */
    public void showFinaliseDirectNaviDialog()
    {
        new MessageDialog().showMessageDialogAsync(this, getString(R.string.confirmation),
                getString(R.string.finaliseDirectNaviMode_questionMark), true, false, getString(R.string.finalise)
                , getString(R.string.cancel), null, new MapDialogListener(this, 0), null, null);
    }

    /**
     * Operation 1 adds a marker for each loaded note at its position, anchored at the bottom
     * centre, tagged with RouteMarkerTag type 7 and showing its creation time. Any other value
     * removes every note marker and empties the list. Both paths hold notesLock and do nothing
     * when there are no notes.
     */
    public final void updateMarkers(int operation) {
        if (operation == 1) {
            synchronized (notesLock) {
                if (notes == null || notes.isEmpty())
                    return;

                BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.note_icon);
                for (MapMarkerItem mapMarkerItem : notes) {
                    MarkerOptions markerOptions = new MarkerOptions().position(mapMarkerItem.position)
                            .anchor(0.5f, 1.0f);
                    mapMarkerItem.marker = googleMap.addMarker(markerOptions);
                    mapMarkerItem.marker.setTag(new RouteMarkerTag((byte) 7));
                    // created is in seconds and is converted to milliseconds for formatting.
                    mapMarkerItem.marker.setSnippet(sharedHelper.formatDateTime(mapMarkerItem.created * 1000L));
                    mapMarkerItem.marker.setIcon(icon);
                    // Note markers sit at z-index 2, above parking pins (1) and below car markers
                    // (10).
                    mapMarkerItem.marker.setZIndex(2.0f);
                }
            }
        } else {
            synchronized (notesLock) {
                if (notes == null || notes.isEmpty())
                    return;

                for (MapMarkerItem mapMarkerItem : notes) {
                    if (mapMarkerItem.marker != null) mapMarkerItem.marker.remove();
                }
                notes.clear();
            }
        }
    }

    /**
     * Maps a report menu label to ReportsIntervals_Activity with a report index 0–3 in
     * BUNDLE_MSG__MESSAGE. Auto-reports run checkConnectionAndLoad instead, fleet status opens
     * nothing, and any other label returns. An empty label or device id returns at once.
     */
    public final void openReport(String reportMenuItem, String clientName, String deviceId, String widgetClass) {

        if (reportMenuItem == null || reportMenuItem.isEmpty() || deviceId == null || deviceId.isEmpty())
            return;

        Intent intent = null;

        if (reportMenuItem.equals(getString(R.string.routeAnimation))) {
            intent = new Intent(this, ReportsIntervals_Activity.class);
            intent.putExtra("BUNDLE_MSG__MESSAGE", 0);
        } else if (reportMenuItem.equals(getString(R.string.exploitation))) {
            intent = new Intent(this, ReportsIntervals_Activity.class);
            intent.putExtra("BUNDLE_MSG__MESSAGE", 1);
        } else if (reportMenuItem.equals(getString(R.string.dailyReport))) {
            intent = new Intent(this, ReportsIntervals_Activity.class);
            intent.putExtra("BUNDLE_MSG__MESSAGE", 2);
        } else if (reportMenuItem.equals(getString(R.string.routesReport))) {
            intent = new Intent(this, ReportsIntervals_Activity.class);
            intent.putExtra("BUNDLE_MSG__MESSAGE", 3);
        } else if (reportMenuItem.equals(getString(R.string.autoReports))) {
            checkConnectionAndLoad();
        } else if (reportMenuItem.equals(getString(R.string.fleetStatus))) {
            // no report screen to open
        } else return;

        if (intent != null)
            intent.putExtra("EXTRA_WIDGET_CLASS", widgetClass);

        if (intent != null) {
            intent.putExtra("CAR_SN", deviceId);
            intent.putExtra("CAR_NAME", clientName);
            startActivity(intent);

            overridePendingTransition(R.animator.zoom_in, R.animator.zoom_out);
        }
    }

    /**
     * Stops background work: clears running, interrupts the sync thread, shuts executorService
     * down at once and interrupts the region loader thread. dataFetcher must already exist;
     * onCreate creates it.
     */
    public final void stopWorkers() {
        if (workerThread != null) {
            workerThread.getId();
            running = false;
            workerThread.interrupt();
        }
        if (executorService != null)
            executorService.shutdownNow();

        if (dataFetcher.loadThread != null) dataFetcher.loadThread.interrupt();
    }

	// driver1
	public AppCompatTextView driver1IdLabel, driver1ExtraLabel, distanceText2;
	// driver2
	public AppCompatTextView addressText2, dayWorkLabel2, altitudeText2;
	// selected vehicle data
	public AppCompatTextView distanceText3, engineRpmText, altitudeLabel, trailerVoltageText;
    
    /**
     * Refreshes the panel for the selected car, and does nothing unless a selected car with a
     * marker exists. updateCamera recentres on the marker with panel padding, and the data labels
     * refresh only when the panel is shown or updateSubUI is set. The selected-vehicle button text
     * is updated every time.
     */
    public final void updateSelectedCar(boolean updateCamera, boolean updateSubUI){
        Vehicle selectedPin = findSelectedPin();
        if(selectedPin==null || selectedPin.marker == null){
            return;
        }
	    if(updateCamera) {
		    // Padding is set first so the camera centres the car in the part of the map the panel
		    // leaves visible.
		    setMapPadding(bottomPanelShown);
		    CameraUpdate cameraUpdate;
		    cameraUpdate = CameraUpdateFactory.newLatLng(selectedPin.marker.getPosition());
		    googleMap.animateCamera(cameraUpdate, 500, cameraCallback);
	    }
        if(bottomPanelShown || updateSubUI) {
            // An empty vehicleId means there is no event data yet, so every data label goes back
            // to dashes.
            if(!selectedPin.carEvent.vehicleId.isEmpty()) {
                speedText.setText(String.valueOf(selectedPin.carEvent.speed).concat(getString(R.string.kilometerPerHour_shortcut)));
	            engineRpmText.setText(String.valueOf(selectedPin.carEvent.engineRPM).concat(getString(R.string.roundPerMinute_shortcut)));
	            fuelText.setText(String.format(Locale.US,"%.1f", selectedPin.carEvent.fuel).concat(getString(R.string.liter_shortcut)));
	            satellitesText.setText(String.valueOf(selectedPin.carEvent.busLine.satellites));
		        // A level of -1 means there is no battery reading, and the label is hidden.
		        if (selectedPin.carEvent.batteryLevel != -1) {
			        altitudeLabel.setText(String.valueOf(selectedPin.carEvent.batteryLevel).concat("%"));
			        altitudeLabel.setVisibility(View.VISIBLE);
			        CarMarker_helper.BatteryStatus batteryStatus = selectedPin.carEvent.batteryStatus;
			        int drawableId;
			        // The level thresholds pick the icon: 15 gives battery_20, 45 gives
			        // battery_50, 85 gives battery_90 and 95 gives battery_full. Discharging and
			        // unknown status use the plain icons; charging uses the same thresholds with
			        // the charging icons.
			        if(batteryStatus == CarMarker_helper.BatteryStatus.DISCHARGING || batteryStatus == CarMarker_helper.BatteryStatus.NA){
				        int batteryLevel = selectedPin.carEvent.batteryLevel;;
				        if (batteryLevel <= 20) {
					        drawableId = R.drawable.battery_20;
				        } else if (batteryLevel <= 30) {
					        drawableId = R.drawable.battery_30;
				        } else if (batteryLevel <= 50) {
					        drawableId = R.drawable.battery_50;
				        } else if (batteryLevel <= 60) {
					        drawableId = R.drawable.battery_60;
				        } else if (batteryLevel <= 80) {
					        drawableId = R.drawable.battery_80;
				        } else if (batteryLevel <= 90) {
					        drawableId = R.drawable.battery_90;
				        } else {
					        drawableId = R.drawable.battery_full;
				        }
			        }else if(batteryStatus == CarMarker_helper.BatteryStatus.CHARGING){
				        int batteryLevel = selectedPin.carEvent.batteryLevel;
				        if (batteryLevel <= 20) {
					        drawableId = R.drawable.battery_charging_20;
				        } else if (batteryLevel <= 30) {
					        drawableId = R.drawable.battery_charging_30;
				        } else if (batteryLevel <= 50) {
					        drawableId = R.drawable.battery_charging_50;
				        } else if (batteryLevel <= 60) {
					        drawableId = R.drawable.battery_charging_60;
				        } else if (batteryLevel <= 80) {
					        drawableId = R.drawable.battery_charging_80;
				        } else if (batteryLevel <= 90) {
					        drawableId = R.drawable.battery_charging_90;
				        } else {
					        drawableId = R.drawable.battery_charging_full;
				        }
			        }else if(batteryStatus == CarMarker_helper.BatteryStatus.FULL){
				        // FULL uses the full icon and NOT_CHARGING the alert icon, whatever the
				        // level.
				        drawableId = R.drawable.battery_full;
			        }else if(batteryStatus == CarMarker_helper.BatteryStatus.NOT_CHARGING){
				        drawableId = R.drawable.battery_alert;
			        }else {
				        drawableId = R.drawable.battery_unknown;
			        }
			        altitudeLabel.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
		        } else {
			        altitudeLabel.setVisibility(View.GONE);
		        }
                distanceText3.setText(String.valueOf(selectedPin.carEvent.distance).concat(getString(R.string.kilometers_hortcut)));
                double lat = selectedPin.carEvent.lat;
                double lon = selectedPin.carEvent.lon;
                // The address is looked up on backgroundExecutor and delivered to
                // LocationResultHandler.MainLooperHandler on the main looper.
                ReverseGeocoder reverseGeocoder = new ReverseGeocoder();
		        Handler addressHandler = new LocationResultHandler.MainLooperHandler(Looper.getMainLooper(), this);
		        reverseGeocoder.resolveAddressAsync(this, backgroundExecutor, addressHandler, 0, 1 , 0, lat, lon, null);
                showTemperatures(selectedPin.carEvent.busLine);
                // Total weight is shown only when the event carries it.
                if(selectedPin.carEvent.totalWeight!=null) {
	                footerTextView.setVisibility(View.VISIBLE);
	                TooltipCompat.setTooltipText(footerTextView, getString(R.string.totalWeight));
	                footerTextView.setText(String.valueOf(selectedPin.carEvent.totalWeight).concat(getString(R.string.kilograms_hortcut)));
                }else {
	                footerTextView.setVisibility(View.GONE);
                }
	            // The AdBlue level is shown only when the bus line reports that it exists.
	            if(selectedPin.carEvent.busLine.ADBlueEx){
		            adBlueText.setVisibility(View.VISIBLE);
		            adBlueText.setText(String.format(Locale.US,"%.1f".concat(getString(R.string.liter_shortcut)),selectedPin.carEvent.busLine.ADBlue));
	            }else {
		            adBlueText.setVisibility(View.GONE);
	            }
            }else{
	            resetLabels();
            }
            // With tachograph data and a first driver, the driver pager is shown. The second page
            // and paging are enabled only when a second driver exists; otherwise the second
            // driver's texts and icons are reset.
            if(selectedPin.carEvent.hasTachograph && selectedPin.driver1 != null) {
	            AppCompatTextView lbDriverName = findViewById(R.id.lbDriverName);
                lbDriverName.setVisibility(View.GONE);
                View driverVP = findViewById(R.id.driverVP);
                driverVP.setVisibility(View.VISIBLE);
	            View driverVP_noTachoDataInfo = findViewById(R.id.driverVP_noTachoDataInfo);
	            driverVP_noTachoDataInfo.setVisibility(View.GONE);
                showDriverInfo(1, selectedPin, addressText, dayWorkLabel, driver1IdLabel, dayDrivingLabel, driver1ExtraLabel, distanceText2);
                View parentView = (View) driverVP_noTachoDataInfo.getParent();
                View dotsView = parentView.findViewById(R.id.VP_dots);
                View driver2page = findViewById(R.id.driverPage2);
                if(selectedPin.driver2!=null) {
                    showDriverInfo(2, selectedPin, addressText2, dayWorkLabel2, altitudeText2, addressLabel, altitudeText, distanceText);
	                dotsView.setVisibility(View.VISIBLE);
                    driver2page.setVisibility(View.VISIBLE);
	                carViewPager.setPagingEnabled(true);
                }else {
                    dotsView.setVisibility(View.INVISIBLE);
                    driver2page.setVisibility(View.GONE);
	                carViewPager.setPagingEnabled(false);
	                resetStatusTexts();
					updateDriverStatusIcons(2, false);
                }
            }else{
                // Without tachograph data the pager is hidden. A first driver is shown by name
                // only; with no driver the no-data notice appears and both drivers' texts and
                // icons are reset.
                View driverVP = findViewById(R.id.driverVP);
                driverVP.setVisibility(View.GONE);
                View parentView = (View) driverVP.getParent();
                View dotsView = parentView.findViewById(R.id.VP_dots);
                dotsView.setVisibility(View.INVISIBLE);
                View driverVP_noTachoDataInfo = findViewById(R.id.driverVP_noTachoDataInfo);
	            AppCompatTextView lbDriverName = findViewById(R.id.lbDriverName);
                if(selectedPin.driver1 != null) {
	                driverVP_noTachoDataInfo.setVisibility(View.GONE);
	                lbDriverName.setVisibility(View.VISIBLE);
                    lbDriverName.setText(selectedPin.driver1.firstName.concat(" ").concat(selectedPin.driver1.lastName));
                }else {
                	driverVP_noTachoDataInfo.setVisibility(View.VISIBLE);
	                lbDriverName.setVisibility(View.GONE);
	                resetInfoTexts();
	                resetStatusTexts();
	                updateDriverStatusIcons(1, false);
                    updateDriverStatusIcons(2, false);
				}
            }

            LinearLayout lineIconsLayout;
			View car_main_view = findViewById(R.id.carVP_mainView);
			lineIconsLayout = car_main_view.findViewById(R.id.linesIconsLayoutAttachment);

			// Trailer line icons are removed before new ones are added, so switching cars does not
			// keep the previous car's icons.
			lineIconsLayout.removeAllViews();
			trailerVoltageText.setVisibility(View.GONE);
			AppCompatTextView lbTrailerNo = findViewById(R.id.lbTrailerNo);
			AppCompatTextView lbNoTrailerAttached = findViewById(R.id.lbNoTrailerAttached);
			lbNoTrailerAttached.setVisibility(View.GONE);
			// Mobile devices never show the power-source voltage. Other vehicles show it only when
			// it is above 0, with one decimal; for example, 13.84 shows as "13.8" followed by the
			// voltage unit.
			if (selectedPin.classification == CarMarker_helper.Classification.mobileDevice) {
				sizeLabel.setVisibility(View.GONE);
			}else if (selectedPin.carEvent.powerSourceVoltage > 0) {
				sizeLabel.setVisibility(View.VISIBLE);
				String txtVoltage = String.format(Locale.US, "%.1f", selectedPin.carEvent.powerSourceVoltage).concat(getString(R.string.voltage_shortcut));
				String strCarLHW = txtVoltage;
				sizeLabel.setText(strCarLHW);
			} else {
				sizeLabel.setVisibility(View.GONE);
			}
			updateGeoSwitches(selectedPin);
			// The driver/car bar above the messages appears only for a non-mobile vehicle with a
			// mobile object attached.
			if (selectedPin.classification != CarMarker_helper.Classification.mobileDevice && selectedPin.carEvent.attachetDevice != null) {
				if (selectedPin.carEvent.attachetDevice.attachedMobileObject != null) {
					findViewById(R.id.msgsDriverCarBar).setVisibility(View.VISIBLE);
					TextView msgsCarName = findViewById(R.id.msgsCarName);
					msgsCarName.setText(selectedPin.registrationNo);
				} else {
					findViewById(R.id.msgsDriverCarBar).setVisibility(View.GONE);
				}
			}else {
				findViewById(R.id.msgsDriverCarBar).setVisibility(View.GONE);
			}
			String driverString = "";
			String attachmentString = "";
			// With an attachment, the header shows the vehicle name followed by a line for the
			// attached mobile object and a line for the object attached by id; the driver name
			// comes from the event's account.
			if (selectedPin.carEvent != null && selectedPin.carEvent.attachetDevice != null) {
				if (selectedPin.carEvent.attachetDevice.attachedMobileObject != null) {
					if (selectedPin.carEvent.account != null) {
						driverString = selectedPin.carEvent.account.getDisplayName();
					}
					attachmentString = "\n".concat(getString(R.string.kt4_upperCase)).concat(": ").concat(selectedPin.carEvent.attachetDevice.attachedMobileObject.name);
					// A mobile object attached without an id-attached object shows the no-trailer
					// notice.
					if (selectedPin.carEvent.attachetDevice.attachedIdObject == null) {
						lbNoTrailerAttached.setVisibility(View.VISIBLE);
					}
				}
				TextView msgsDriverName = findViewById(R.id.msgsDriverName);
				msgsDriverName.setText(driverString);
				// For the id-attached object, its voltage, name and line icons are shown, and its
				// temperatures replace the vehicle's because showTemperatures runs again with its
				// sensor data.
				if (selectedPin.carEvent.attachetDevice.attachedIdObject != null) {
					attachmentString = attachmentString.concat("\n").concat(getString(R.string.trailer)).concat(": ").concat(selectedPin.carEvent.attachetDevice.attachedIdObject.name);
					String txtVoltage = String.format(Locale.US, "%.1f", selectedPin.carEvent.attachetDevice.attachedIdObject.carEvent.powerSourceVoltage).concat(getString(R.string.voltage_shortcut));
					trailerVoltageText.setText(txtVoltage);
					trailerVoltageText.setVisibility(View.VISIBLE);
					lbTrailerNo.setText(getString(R.string.trailerData).concat(": ").concat(selectedPin.carEvent.attachetDevice.attachedIdObject.name));
					lbTrailerNo.setVisibility(View.VISIBLE);
					showTemperatures(selectedPin.carEvent.attachetDevice.attachedIdObject.carEvent.busLine);
					addLegendIcons(selectedPin.carEvent.attachetDevice.attachedIdObject.carEvent.lineIcons, lineIconsLayout);
				}

				headerTextView.setText(selectedPin.name.concat(attachmentString));
			} else {
				lbTrailerNo.setVisibility(View.GONE);
				headerTextView.setText(selectedPin.name);

				// Without an attachment, trailers show their own line icons and every other type
				// shows the no-trailer notice.
				if (selectedPin.classification == CarMarker_helper.Classification.refrigeratedTrailer || selectedPin.classification == CarMarker_helper.Classification.trailer) {
					addLegendIcons(selectedPin.carEvent.lineIcons, lineIconsLayout);
				} else {
					lbNoTrailerAttached.setVisibility(View.VISIBLE);
				}
			}
			String gpsSyncTime;
			// lastGpsSync is in seconds; 0 means never synced and shows the no-data text.
			if (selectedPin.carEvent.lastGpsSync == 0) {
				gpsSyncTime = getString(R.string.noData);
			} else {
				gpsSyncTime = DateFormat.format("dd-MM-y HH:mm:ss", selectedPin.carEvent.lastGpsSync * 1000L).toString();
			}
			AppCompatTextView lbLastGpsSync = car_main_view.findViewById(R.id.lbLastGpsSync);
			lbLastGpsSync.setText(getString(R.string.dataFrom).concat(": ").concat(gpsSyncTime));
			lineIconsLayout = car_main_view.findViewById(R.id.linesIconsLayout);
			lineIconsLayout.removeAllViews();
			addLegendIcons(selectedPin.carEvent.lineIcons, lineIconsLayout);
			//Check if phone call is available
			View phoneCallView = car_main_view.findViewById(R.id.carMakeCall);
			// The call button needs telephony and at least one non-empty number, checked in this
			// order: first driver, second driver, attached mobile object's contact, then the
			// vehicle's own contact.
			if (getPackageManager().hasSystemFeature(android.content.pm.PackageManager.FEATURE_TELEPHONY)) {
				if(selectedPin.driver1 != null && selectedPin.driver1.phoneNo != null && !selectedPin.driver1.phoneNo.isEmpty()){
					phoneCallView.setVisibility(View.VISIBLE);
				}else if(selectedPin.driver2 != null && selectedPin.driver2.phoneNo != null && !selectedPin.driver2.phoneNo.isEmpty()){
					phoneCallView.setVisibility(View.VISIBLE);
				}else if (selectedPin.carEvent.attachetDevice != null && selectedPin.carEvent.attachetDevice.attachedMobileObject != null && selectedPin.carEvent.attachetDevice.attachedMobileObject.contactPhoneNo != null && !selectedPin.carEvent.attachetDevice.attachedMobileObject.contactPhoneNo.isEmpty()) {
					phoneCallView.setVisibility(View.VISIBLE);
				}else if(selectedPin.contactPhoneNo != null && !selectedPin.contactPhoneNo.isEmpty()){
					phoneCallView.setVisibility(View.VISIBLE);
				}else {
					phoneCallView.setVisibility(View.GONE);
				}
			}else {
				phoneCallView.setVisibility(View.GONE);
			}
		}
        // Runs even when the data labels were skipped, so the collapsed button always names the
        // selected car.
        TextView selectedVehicleText = findViewById(R.id.selectedVehicleText);
        selectedVehicleText.setText(selectedPin.name);
    }



   /**
    * Creates and updates car markers for the shared list. A missing marker is created at 0,0 with
    * the anchor for the current view mode. Each vehicle marker, but not search places, is then
    * moved to its event position, given a rebuilt icon, and shown or hidden by position validity,
    * attachment and the active filters. The loop stops once the sync thread has ended or a logout
    * or relogin starts.
    */
   public void updateCarMarkers() {

      for (Vehicle carState : carList) {
         if (isThreadStopped(workerThread)) return;

         if (carState.marker == null) {
            BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(bitmapCache.get(getCarIconName(carState, false)));
            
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
            // Car markers sit at z-index 10, above note (2) and parking (1) markers;
            // findCarByMarker raises the selected one to 11, and search places use 999.
            carState.marker.setZIndex(10.0f);
         }

         // Search-place markers (normalMarker) keep their own icon and position.
         if (!carState.normalMarker) {
            
                        // Aktualizuj pozycję markera
            carState.marker.setPosition(new LatLng(carState.carEvent.lat, carState.carEvent.lon));

            // markerAngle goes into createCarIcon's title-offset parameter, so the title is drawn
            // at the top edge; the car image is rotated by the event's own angle.
            float markerAngle = 0;

                        // Aktualizuj ikonę markera
            BitmapDescriptor icon = createCarIcon(bitmapCache.get(getCarIconName(carState, false)), 
                  markerAngle, carState);
            carState.marker.setIcon(icon);
            setMarkerAnchor(carState);

            // Vehicles drawn on a host vehicle and trailers attached by id do not open their own
            // info window; if such a car was marked while the panel is open, the panel collapses.
            if (sharedHelper.isAttachedToHostVehicle(carState) || sharedHelper.isTrailerWithAttachedId(carState)) {
               if (carState.isMarked && bottomPanelShown) {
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
                  && !sharedHelper.isAttachedToHostVehicle(carState) && !sharedHelper.isTrailerWithAttachedId(carState)) {

               // The icon filter is active when activeIconIds is non-empty, and the tag filter
               // when tag markers are on and selectedNames is non-empty. With both active the car
               // must match both; with one active, that one decides; with none, the car is
               // visible. For example, a car matching the icon filter but none of the tags is
               // hidden.
               if (displaySettings.vehicleIconsGroup || displaySettings.vehicleTagsMarkers) {
                  // null oznacza, że dany filtr nie jest aktywny
                  Boolean filterIcon = null;
                  Boolean filterTags = null;

                  // *********************************************************************
                  // Testy na widoczność
                  // *********************************************************************
                  // filtr na ikony
                  if (activeIconIds != null && !activeIconIds.isEmpty()) {
                     filterIcon = false;
                     for (String iconId : activeIconIds) {

                        // rozpoznanie ID ikony
                        String iconId_temp = null;
                        // The icon id comes from the event's icon definition; a mobile device
                        // without one and with a correct position counts as "car_18".
                        if (carState.carEvent.iconDefinition != null && carState.carEvent.iconDefinition.iconId != null && !carState.carEvent.iconDefinition.iconId.isEmpty()) {
                           iconId_temp = carState.carEvent.iconDefinition.iconId;
                        } else {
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
                        filterTags = false;
                        if (carState.carEvent.tags != null && !carState.carEvent.tags.isEmpty()) {
                           for (String fav : carState.carEvent.tags) {
                              for (String selectedName : selectedNames) {
                                 if (selectedName.equals(fav)) {
                                    filterTags = true;
                                    break;
                                 }
                              }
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

                  // A selected car hidden by the filters closes the open panel.
                  if (carState.isSelected && bottomPanelShown && !positionCorrect) {
                     animateBottomPanel(false);
                  }
               } else {
                  carState.marker.setVisible(true);
               }
            } else {
               // Cars with an incorrect position, and attached vehicles drawn on their host, are
               // hidden.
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
      // Requires the MOBILE/MOBILETERMINAL right. Without it, a dialog handled by
      // MapDialogListener code 6 is shown, background work stops through resetRouteState, and
      // false is returned.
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
      // Loading runs only when data is ready, the list exists and the first vehicle update has
      // come in. Otherwise the call does nothing.
      if (dataReady) {
         if (carList != null) {
            if (Session.dataReady.get() != 0) {
               // Unlike startDataLoad, this holds Session.dataLock and also passes the icon and
               // tag filter sets and lists, plus true and refreshList, to openCarList.
               // BottomNavClickListener's car button calls it with mode 1.
               synchronized (Session.dataLock) {
                  accountsOpening = true;
                  sharedHelper.openCarList(this, carList, cachedIndexes, findSelectedPin(), fromRefresh, fromFragment, bundle, refreshDraw, iconFilterSet,
                        selectedTags, activeIconIds, selectedNames, true, refreshList);
               }
            }
         }
      }

   }

    public static List<Vehicle> cars;
    public AppCompatTextView timeText, addressText3;

    /*This method is responsible for updating the visual representation
     * of objects (cars) displayed on a map, such as their titles and markers.*/
    public final void refreshCarLabels(Vehicle selectedCar, boolean clear)
    {
        // 1 - titles from registration numbers, 2 - titles from names
        if (carViewSettings.carViewMode == 1 || carViewSettings.carViewMode == 2)
        {
            // Only the previously marked car and the selected car change. A marked car other than
            // selectedCar is unmarked, and selectedCar becomes marked unless clear is set. Each
            // changed car is collected with its new marked state and redrawn below. selectedCar
            // must be non-null because its id is compared.
            ArrayList<Pair<Boolean, Vehicle>> cars2 = new ArrayList<>();

            for (Vehicle cars3 : cars)
            {
                // Search-place markers have no title and are skipped.
                if(cars3.normalMarker){

                    continue;
                }
                else if (cars3.isMarked)
                {
                    //if car is not the same as selectedCar -> isMarked=false
                    if (!cars3.id.equals(selectedCar.id))
                    {
                        cars3.isMarked = false;
                    }
                    else
                    {
                        //car *IS* the same as selectedCar
                        if(clear){
                            cars3.isMarked = false;
                            selectedMarker = null;
                        } else
                        {
                            cars3.isMarked = true;
                        }
                    }

                    cars2.add(new Pair<>(cars3.isMarked, cars3));
                }
                else if (cars3.id.equals(selectedCar.id)){
                    if(clear){
                        // make sure we don't display name for this marker
                        cars3.isMarked = false;
                        selectedMarker = null;

                    } else {
                        cars3.isMarked = true;
                    }

                    cars2.add(new Pair<>(cars3.isMarked, cars3));
                }
            }

            if (cars2.size() > 0)
            {
                // One inflated TextView is reused for every title; its text, colours and size are
                // set for each car before it is drawn into a new bitmap.
                View view = getLayoutInflater().inflate(R.layout.map_mapmarker, null);
                //Title text= get id so we can paint the color of the tag box.
                TextView textView = view.findViewById(R.id.mapMarker);

                String title = "";

                for (Pair<Boolean, Vehicle> carEntry : cars2)
                {
                    if (carViewSettings.carViewMode == 1) {
                        title = carEntry.second.registrationNo;

                    } else if (carViewSettings.carViewMode == 2) {
                        title = carEntry.second.name;
                    }
                    if (title == null || title.isEmpty()){
                        title = "---";
                    }

                    // highlight marked marker
                    if(!carEntry.first) {
                        ((GradientDrawable) textView.getBackground()).setColor(Color.WHITE);
                        //Set text color
                        textView.setTextColor(Color.BLACK);
                    } else {
                        ((GradientDrawable) textView.getBackground()).setColor(Color.BLACK);
                        textView.setTextColor(Color.WHITE);
                        selectedMarker = carEntry.second.marker;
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
                    Canvas canvas = new Canvas(bitmap);
                    textView.draw(canvas);

                    // set image for marker title
                    carEntry.second.titleB = bitmap;
                    if (carEntry.second.marker != null)
                    {

                        String name = getCarIconName(carEntry.second, false);
                        Bitmap bigBitmap2 = bitmapCache.get(name);
                        float alpha = 0f;

                        // The title is drawn at offset 0 of the combined icon that createCarIcon
                        // builds.
                        BitmapDescriptor markerIcon = createCarIcon(bigBitmap2, alpha, carEntry.second );

                        carEntry.second.marker.setIcon(markerIcon);
                        setMarkerAnchor(carEntry.second);

                        // make sure we don't display name for hidden or blocked markers
                        if (sharedHelper.isAttachedToHostVehicle(carEntry.second) || sharedHelper.isTrailerWithAttachedId(carEntry.second))
                        {
                            // marker was selected and about to be hidden?
                            if (carEntry.second.isMarked && bottomPanelShown){

                                animateBottomPanel(false); // hide it
                            }

                        } else
                        {
                            if(carEntry.second.isMarked) {
                                //show the info window of the marked car
                                carEntry.second.marker.showInfoWindow();
                            }
                        }
                    }
                }
            }
        }
    }
    //start moving the camera to all markers
    public void fitCameraToMarkers(){
        // With no map or no cars nothing happens, and a single car is focused only when a
        // selection exists. Otherwise the camera fits all visible markers with non-zero
        // coordinates, using 50 dp padding over 1000 ms, and does nothing when no marker
        // qualifies.
        if (googleMap == null || cars.size() == 0)
            return;

        else if (cars.size() == 1)
        {
            // With one car, focusMarker zooms to level 18 on it instead of fitting bounds.
            Vehicle car = cars.get(0);
            if (findSelectedPin() != null && googleMap != null && car != null && (car.marker != null || car.carEvent.isPositionCorrect))
            {
                focusMarker(car);
            }

            return;
        }

        //A builder for LatLngBounds.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        int count = 0;
        for (Vehicle car : cars)
        {   // Add a LatLng to the list of points included in the bounds.
            if (car.marker != null && car.carEvent.lat!=0 && car.carEvent.lon!=0  && car.marker.isVisible()) {
                //getPosition() - get map marker position.
                builder.include(car.marker.getPosition());
                count++;
            }
        }

        if (count == 0) return;

        //Returns a CameraUpdate that transforms the camera such that the specified latitude/longitude bounds are centered on screen at the greatest possible zoom level.
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), sharedHelper.dpToPx(50));
        //Animates the movement of the camera to the specified CameraUpdate.
        googleMap.animateCamera(cu, 1000, cameraCallback);
    }

    /**
     * On API 25 and later, replaces the dynamic launcher shortcuts with those the user's rights
     * allow; the chat shortcut with the showAllUnreaded action is always added. A MapUpdateTask
     * with code 4 is posted to the main looper on every API level.
     */
    public final void setupShortcuts()
    {
        ShortcutBuilder sb = new ShortcutBuilder(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
        {
            IdentityStore sharedCfg = new IdentityStore();
            List<Permission> permissions  = null;

            if (Session.accountSettings.whoami != null) {
                permissions  = Session.accountSettings.whoami.getPermissions();
            }

            // use only allowed shortcuts
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                getSystemService(ShortcutManager.class).removeAllDynamicShortcuts();
            }

            if (sharedCfg.isAllowed(permissions, "FLEET", "ORDERS"))
                sb.addShortcut("ordersPreview", "ordersPreview", null, getString(R.string.ordersPreview), getString(R.string.ordersPreview), R.drawable.ic_clipboard);

            if (sharedCfg.isAllowed(permissions, "REPORT", "EXPLOITATION"))
                sb.addShortcut("exploitation", "exploitation", null, getString(R.string.exploitation), getString(R.string.exploitation), R.drawable.ic_bar_chart);

            if (sharedCfg.isAllowed(permissions, "FLEET", "ROUTEANIMATION"))
                sb.addShortcut("routeAnimation", "routeAnimation", null, getString(R.string.routeAnimation), getString(R.string.routeAnimation), R.drawable.ic_bar_chart);

            sb.addShortcut("messageChat", "messageChat", "showAllUnreaded", getString(R.string.communication), getString(R.string.communication), R.drawable.ic_clipboard);

        }

        //Causes the Runnable r to be added to the message queue, to be run on the user interface thread.
        //The runnable will be run on the user interface thread.
        new Handler(Looper.getMainLooper()).post(new MapUpdateTask(this, 4));
    }

    //Draw an icon of a device attached to an object (from one or two options).
    public final void drawAttachedDeviceIcon(Vehicle car, boolean isMobile, Canvas canvas, int attachedSourceShift, int deltaLatitude, int deltaLongitide)
    {
        // Draws only for a non-mobile vehicle with an attached mobile or id object that is not
        // itself drawn on a host. isMobile chooses the attached mobile object and its device id,
        // otherwise the id object and its id, and both must be present.
        if (car.classification != CarMarker_helper.Classification.mobileDevice  && car.carEvent.attachetDevice != null && (car.carEvent.attachetDevice.attachedMobileObject != null || car.carEvent.attachetDevice.attachedIdObject != null) && !sharedHelper.isAttachedToHostVehicle(car) && !sharedHelper.isTrailerWithAttachedId(car))
        {

            Vehicle attachedSource = null;
            String targetIdStr = null;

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

                // The attached object's icon and base bitmap are both scaled to half size and the
                // icon is centred on the base. For example, a 60×80 base becomes 30×40 with centre
                // 15,20, and a 40×40 icon becomes 20×20 drawn at 5,10.
                int gpsAncorIconWidth = 0;
                int gpsAncorIconHeight = 0;

                if (gpsAncorIcon != null)
                {
                    //Create a new bitmap, scaled from the existing bitmap.
                    //(old bitmap ,width ,height ,filtering when scaling)
                    gpsAncorIcon = Bitmap.createScaledBitmap(gpsAncorIcon, gpsAncorIcon.getWidth() / 2, gpsAncorIcon.getHeight() / 2, true);

                    gpsAncorIconWidth = gpsAncorIcon.getWidth() / 2;
                    gpsAncorIconHeight = gpsAncorIcon.getHeight() / 2;
                }
                //this methods will generate correct dict key based on passed params... no branching needed here
                Bitmap bitmap = bitmapCache.get(getCarIconName(attachedSource, true));

                //icon to be used for second anchor
                Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);

                int width2 = bitmap2.getWidth() / 2;
                int height2 = bitmap2.getHeight() / 2;
                //The Canvas class holds the "draw" calls. To draw something, you need 4 basic components: A Bitmap to hold the pixels, a Canvas to host the draw calls (writing into the bitmap),
                //a drawing primitive (e.g. Rect, Path, text, Bitmap), and a paint (to describe the colors and styles for the drawing).
                Canvas canvas2 = new Canvas(bitmap2);

                // Without an icon, the car number is drawn at the centre instead. The half-size
                // image then goes at x = attachedSourceShift and y = deltaLatitude, shifted down
                // by deltaLongitide when the attached object is a mobile device.
                if (gpsAncorIcon == null)
                {
                    sharedHelper.drawCarNumber(car, canvas2, width2, height2);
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
     * With no network, a simple dialog shows the reason. Otherwise AutoReportTask runs on a new
     * thread with a MapUpdateTask code 0, because network requests must not run on the UI thread.
     */
    public final void checkConnectionAndLoad(){
        AutoReportGenerator connectionChecker = new AutoReportGenerator(this);
        MapUpdateTask leafUpTask = new MapUpdateTask(this, 0);
        ServerApi.ApiResult _connectionStatus = new ServerApi.ApiResult();
        if (!sharedHelper.updateNetworkState(connectionChecker.context, _connectionStatus))
        {
            MessageDialog dialog = new MessageDialog();

            /* not available, show message */
            dialog.showSimpleDialog(connectionChecker.context, connectionChecker.context.getString(R.string.networkNotAvailable), _connectionStatus.errorMessage, connectionChecker.context.getString(R.string.close));

        } else {
            /* Basic network requests should not be performed from the UI thread, so create new thread */
            Thread thread = new Thread(new AutoReportTask(connectionChecker, false, leafUpTask));
            thread.start();
        }
    }  

    /**
     * Call back called when user does not grant asked permissions.
     *
     * @param requestCode  request code,
     * @param deniedPerms A list of permissions denied by the user.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> deniedPerms) {

        Iterator<String> iterator = deniedPerms.iterator();
        boolean denied;
        while (true) {
            if (!iterator.hasNext()) {
                denied = false;
                break;
            }
            // The loop stops at the first listed permission denied with 'never ask again'; an empty
            // list or one without such a permission leaves denied false and falls through to the
            // request-code branches.
            if (EasyPermissions.permissionPermanentlyDenied(this, iterator.next())) {
                denied = true;
                break;
            }
        }

        if (denied) {

            // Check whether the user denied a permission
            // and checked the 'never ask again' entry.
            // Then - send the user to the app settings screen.
            String cancelBtn = getString(R.string.cancel);
            String permissionsDenied = getString(R.string.permissionsRequired);
            String rationaleAskAgain = getString(R.string.permissionsOpenSettingsWindowAsk);
            // Empty app strings fall back to the library's default rationale and title; the OK
            // button always uses the platform's OK text because oKBtn starts as null.
            rationaleAskAgain = TextUtils.isEmpty(rationaleAskAgain) ? getString(pub.devrel.easypermissions.R.string.rationale_ask_again) : rationaleAskAgain;
            permissionsDenied = TextUtils.isEmpty(permissionsDenied) ? getString(pub.devrel.easypermissions.R.string.title_settings_dialog) : permissionsDenied;
            String oKBtn = null;
            oKBtn = TextUtils.isEmpty(oKBtn) ? getString(android.R.string.ok) : oKBtn;
            if (TextUtils.isEmpty(cancelBtn)) {
                cancelBtn = getString(android.R.string.cancel);
            }

            // The builder takes the host, theme (-1), rationale, title, positive and negative
            // button text and request code 16061; show() starts the library's holder activity,
            // which shows the dialog, for a result on this activity.
            AppSettingsDialog settingsDialog = new AppSettingsDialog.Builder(this)
                    .setThemeResId(-1)
                    .setRationale(rationaleAskAgain)
                    .setTitle(permissionsDenied)
                    .setPositiveButton(oKBtn)
                    .setNegativeButton(cancelBtn)
                    .setRequestCode(16061)
                    .build();
            settingsDialog.show();

        } else if (requestCode == 2 && !EasyPermissions.hasPermissions(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            // Wyświetlamy informację osobną o braku uprawnień w przypadku dostępu
            // do sytemowego storage,
            MessageDialog helper = new MessageDialog();
            // A storage denial (code 2) that is not permanent shows its own notice, answered
            // through MapDialogListener code 4.
            helper.showMessageDialogAsync(
                    this,
                    getString(R.string.permissions),
                    getString(R.string.writeExternalMemoryPermission),
                    false,
                    false,
                    getString(R.string.close),
                    null,
                    null,
                    new MapDialogListener(this, 4),
                    null,
                    null);
        } else if (requestCode == 1 && !EasyPermissions.hasPermissions(this, "android.permission.ACCESS_FINE_LOCATION")) {
            // Wyświetlamy informację osobną o braku uprawnień w przypadku dostępu
            // do GPS,
            MessageDialog helper = new MessageDialog();
            // A location denial (code 1) shows a notice only while the activity is active.
            helper.showSimpleDialogIfActive(
                    this,
                    getString(R.string.permissions),
                    getString(R.string.permissionNotGrantedToGpsReceived),
                    getString(R.string.close)
            );
        }
    }

    public static List<Vehicle> mapObjects;

    public boolean bottomPanelShown; //true if panel is open
    public boolean filtersApplied;

    public int pendingRequestCode;
    /**
     * The same code as the AppSettingsDialog built in onPermissionsDenied, so returning from the
     * app settings screen leads to the permission recheck in onActivityResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 16061;


    /**
     * Handles every activity result: settings screens for background restriction (6), battery
     * optimisation (7), notification access (5) and app settings (16061), list screens (1, 2, 3),
     * place search (4) and, in the last branch, picked media. A myRequestCode extra in the data
     * replaces the passed request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
        } else {
            if (data.hasExtra("myRequestCode")) {
                requestCode = data.getIntExtra("myRequestCode", 0);
            }
        }
        boolean processed = false;
        // For code 6, a notice is shown only when the restriction is still on; processed stays
        // false either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && requestCode == 6) {
            if (!((ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE)).isBackgroundRestricted()) {
                processed = false;
            } else {
                new MessageDialog().showMessageDialogAsync(Map_Activity.this, getString(R.string.notify),
                        getString(R.string.restrictionRefused), false,
                        false, getString(R.string.close), null,
                        null, null, null, null);
            }
        }
        // For code 7, a notice is shown when the app is still under battery optimisation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && requestCode == 7) {
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            if (powerManager != null) {
                if (!powerManager.isIgnoringBatteryOptimizations(getPackageName())) {
                    new MessageDialog().showMessageDialogAsync(Map_Activity.this, getString(R.string.notify),
                            getString(R.string.restrictionRefused), false,
                            false, getString(R.string.close), null,
                            null, null, null, null);
                }
            }
        }
        // Code 5 shows a notice (MapDialogListener code 1) when notification access is still
        // missing; with access granted, processed sends it on to the start-up check below.
        if (requestCode == 5) {
            if (!NotificationManagerCompat.getEnabledListenerPackages(Map_Activity.this).contains(this.getPackageName())) {
                new MessageDialog().showMessageDialogAsync(Map_Activity.this,
                    getString(R.string.permissions), getString(R.string.notificationAccessPermission),
                    false, false, getString(R.string.close),
                    null, null,
                    new MapDialogListener(this, 1), null,
                    null);
            } else {
                processed = true;
            }
        }
        // Start-up continues only with both storage permission and notification access. For
        // example, returning from the app settings screen with storage granted but no listener
        // access finishes the activity.
        if (requestCode == PERMISSION_REQUEST_CODE || (processed)) {
            if (EasyPermissions.hasPermissions(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) && NotificationManagerCompat.getEnabledListenerPackages(Map_Activity.this)
                    .contains(this.getPackageName())) {
                loadLicenses();
            } else {
                finish();
            }
            return;
        }
        // Codes 1 and 3 carry either filter results (USE_FILTERS) or a chosen car id. In the
        // car-id case, selectCarById runs before the request code is tested, so a code 1 result
        // without filters also selects the car; MapUpdateTask code 3 is posted after 100 ms only
        // for code 3 with a successful selection.
        if ((requestCode == 3 || requestCode == 1)
                && resultCode == RESULT_OK && data != null) {
            if (data.getBooleanExtra("USE_FILTERS", false)) {
                if (requestCode == 1) {
                    // Filters are applied only when at least one filter kind is enabled in the
                    // display settings.
                    if (displaySettings.vehicleTagsMarkers || displaySettings.vehicleIconsGroup) {
                        activeIconIds = data.getStringArrayListExtra("CAR_ICONS_LIST");
                        selectedNames = data.getStringArrayListExtra("TAGS_LIST");
                        LinearLayout filterIconsLayout = updateFilterIconsLayout();

                        if (filterIconsLayout != null) {
                            View vehicleFilter = filterIconsLayout.findViewById(R.id.mapFilterVehicleButton);
                            View tagFilter = filterIconsLayout.findViewById(R.id.mapFilterTagButton);
                            // The vehicle chip shows the icon and the "only" text for one icon, or
                            // a count for several; three icons, for example, give the
                            // selectedGroupsFormat text with "3". A first icon with no drawable
                            // leaves the chip unchanged.
                            if (activeIconIds == null || activeIconIds.isEmpty()) {
                                vehicleFilter.setVisibility(View.GONE);
                            } else {
                                int id = sharedHelper.getDrawableIdByName(
                                        this,
                                        activeIconIds.get(0));
                                if (id > 0) {
                                    TextView filterText = vehicleFilter.findViewById(R.id.mapFilterText);
                                    AppCompatImageView icon = vehicleFilter.findViewById(R.id.mapFilterVehicleIcon);
                                    String formatString;
                                    if (activeIconIds.size() == 1) {
                                        Drawable drawable = getDrawable(id);
                                        if (drawable != null) {
                                            icon.setImageDrawable(drawable.mutate());
                                            icon.setVisibility(View.VISIBLE);
                                        }
                                        formatString = getString(R.string.only_colon);
                                    } else {
                                        icon.setVisibility(View.GONE);
                                        formatString = String.format(getString(R.string.selectedGroupsFormat), String.valueOf(activeIconIds.size()));
                                    }
                                    filterText.setText(formatString);
                                    vehicleFilter.setVisibility(View.VISIBLE);
                                    vehicleFilter.findViewById(R.id.mapFilterVehicleCheck).setOnClickListener(new MapActionListener(this, 7));
                                }
                            }

                            if (selectedNames == null || selectedNames.isEmpty()) {
                                tagFilter.setVisibility(View.GONE);
                            } else {
                                tagFilter.findViewById(R.id.mapFilterVehicleIcon).setVisibility(View.GONE);
                                TextView filterText2 = tagFilter.findViewById(R.id.mapFilterText);
                                filterText2.setText(String.format(getString(R.string.selectedTagsFormat), String.valueOf(selectedNames.size())));
                                tagFilter.setVisibility(View.VISIBLE);
                                tagFilter.findViewById(R.id.mapFilterVehicleCheck).setOnClickListener(new MapActionListener(this, 8));
                            }
                        }
                        filtersApplied = true;
                    }
                }
            } else if (selectCarById(data.getStringExtra("CAR_ID"))
                    && requestCode == 3) {
                (new Handler(Looper.myLooper())).postDelayed(new MapUpdateTask(this, 3), 100L);
            }
        } else if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
            // Code 2 returns a chosen report label, car name, car id and widget class to
            // openReport.
            openReport(data.getStringExtra("EXTRA_DATA"), data.getStringExtra("EXTRA_DATA_2"),
                    data.getStringExtra("CAR_ID"), data.getStringExtra("EXTRA_WIDGET_CLASS"));
        } else if (requestCode == 4) {
            // Place search: a successful result replaces the previous search-place entry, the
            // first normalMarker in mapObjects, with a new marker at z-index 999. The marker
            // carries the address as snippet and the phone and website, joined by a newline, in a
            // MarkerTag, and onMarkerClick then shows it. A place without coordinates or without
            // an address adds nothing.
            if (resultCode == RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(data);
                if (bottomPanelShown)
                    animateBottomPanel(false);

                LatLng latLng = place.getLatLng();
                if (latLng != null) {
                    if (mapObjects != null) {
                        Vehicle googleCar = null;
                        for (Vehicle gt : mapObjects) {
                            if (!gt.normalMarker)
                                continue;
                            if (gt.marker != null) {
                                gt.marker.remove();
                                gt.marker = null;
                            }
                            googleCar = gt;
                            break;
                        }
                        if (googleCar != null) {
                            mapObjects.remove(googleCar);
                            lastUpdateTime = 0;
                        }
                    }

                    String text = place.getAddress();
                    if (text != null) {
                        if (TextUtils.isEmpty(text))
                            text = "";
                        String phone = "";
                        String lineSep = "";
                        if (!TextUtils.isEmpty(place.getPhoneNumber())) {
                            phone = place.getPhoneNumber().toString();
                            lineSep = "\n";
                        }
                        if (place.getWebsiteUri() != null) {
                            // lineSep is a newline only when a phone number exists, so a website
                            // on its own has no newline before it.
                            phone += lineSep + place.getWebsiteUri().toString();
                        }
                        Vehicle car = new Vehicle(null, place.getName());
                        car.normalMarker = true;
                        car.marker = googleMap.addMarker(
                                new MarkerOptions()
                                        .position(latLng)
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.mapa_marker))
                                        .snippet(text)
                                        .zIndex(999f)
                                        .title(place.getName()));
                        mapObjects.add(car);
                        if (!phone.isEmpty())
                            car.marker.setTag(new MarkerTag(phone));
                        onMarkerClick(car.marker);
                    }
                }
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Status status = Autocomplete.getStatusFromIntent(data);
                String error = status.toString();
            }
        } else {
            // Other codes, such as 10 from AttachImageClickListener, go to MediaResultHandler,
            // which fills MediaList with the picked files.
            final ArrayList<Media_helper.FileListItem> MediaList = new ArrayList<>();
            (new MediaResultHandler(this)).onActivityResult(this, requestCode, resultCode, data,
                    Map_Activity.class.toString(), null, null, MediaList);
            sharedHelper.hideKeyboard(this, false, null);
            if (!MediaList.isEmpty()) {
                final ServerApi.ApiResult note = new ServerApi.ApiResult();
                if (!sharedHelper.updateNetworkState(this, note)) {
                    new MessageDialog().showSimpleDialogIfActive(this,
                            this.getString(R.string.networkNotAvailable),
                            note.errorMessage, this.getString(R.string.close));
                } else {
                    // Uploads need a selected car. The recipient is the first driver's account for
                    // a mobile device, otherwise the event's account, and "" when neither exists.
                    // The upload runs on a new thread with MapMenuHandler as its callback.
                    Vehicle temporaryCar = findSelectedPin();
                    if (temporaryCar != null) {
                        String userId = null;
                        if (temporaryCar.classification == CarMarker_helper.Classification.mobileDevice) {
                            userId = temporaryCar.carEvent.firstDriverAccountId;
                        } else {
                            Account accountItem = temporaryCar.carEvent.account;
                            if (accountItem != null) {
                                userId = accountItem.getAccountId();
                            }
                        }
                        if (userId == null)
                            userId = "";
                        final MapMenuHandler updateTask = new MapMenuHandler(this, temporaryCar, userId);
                        new Thread(new FileUploadTask(this, MediaList,
                                userId, updateTask)).start();
                    }
                }
            }
        }
    }

    public static List<Vehicle> vehicleList;

    public boolean isDrawerAvailable;   //will be set to false if the app doesn't have sufficient permissions
    public AppUpdateActivity routeHelper;


    /**
     * Order of handling: until loadLicenses has run, back finishes the activity. After that,
     * fragments pop, an open drawer closes, direct navigation asks whether to finish it, an open
     * panel collapses, and only then does the close-application confirmation appear.
     */
    @Override
    public void onBackPressed() {
        if (!isDrawerAvailable) {
            finish();
            return;
        }

        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            DrawerLayout drawer = findViewById(R.id.drawer);
            boolean isDrawerOpen = drawer.isDrawerOpen(Gravity.START);
            if (isDrawerOpen) {
                drawer.closeDrawers();
            } else {
                if (dataAdapter.finishMarkerShown) {
                    showFinaliseDirectNaviDialog();
                } else {
                    if (bottomPanelShown) {
                        animateBottomPanel(false);
                    } else {
                        showCloseConfirmation();
                    }
                }
            }
        }
    }


    /**
     * Starts in portrait, subscribes to the two news topics and creates the navigation and region
     * helpers, then gates start-up. Without storage permission it requests it (code 2); without
     * notification-listener access it opens that settings screen (code 5); with both it runs
     * loadLicenses. Only loadLicenses inflates the layout, so the first two paths leave the screen
     * empty until their results arrive.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sharedHelper.lockPortraitOrientation(this);

        //======== UXCam integration =============
        UXCam.startWithKey("YOUR_UXCAM_APP_KEY");
        //========================================

        NotificationController msfbMessages = new NotificationController(this);

        // Both topic subscriptions report completion to the same NotificationController through
        // CallbackHub.
        FirebaseMessaging.getInstance().subscribeToTopic("news")
                .addOnCompleteListener(new CallbackHub(msfbMessages));

        FirebaseMessaging.getInstance().subscribeToTopic("androidNews")
                .addOnCompleteListener(new CallbackHub(msfbMessages));

        //==========================================================================

        dataAdapter = new MapNavigator(this);
        // These helpers are created before the permission checks because onResume, onPause, onStop
        // and stopWorkers use them even while start-up waits for permissions.
        dataFetcher = new RegionOverlay(this);

        //firstly check if writing to external storage is permitted
        boolean isPermitted = EasyPermissions.hasPermissions
                (this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!isPermitted) {

            // Back presses finish the activity until permissions allow loadLicenses to run.
            isDrawerAvailable = false;

            String rationale = getString(R.string.writeExternalMemoryPermission);
            String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            PermissionHelper<? extends Activity> phelper = PermissionHelper.newInstance(this);

            int titleId = -1;
            String message = rationale == null ? phelper.getContext().getString(pub.devrel.easypermissions.R.string.rationale_ask) : rationale;
            String buttonPositive = phelper.getContext().getString(android.R.string.ok);
            String buttonNegative = phelper.getContext().getString(android.R.string.cancel);

            String[] perms_ = permissions.clone();
            // If the platform says a rationale should be shown for any permission, the rationale
            // comes first; otherwise the permission is requested directly, in both cases with
            // request code 2. When the permissions are already granted, each is reported granted
            // through a zero-filled result array, zero being PERMISSION_GRANTED.
            if (!EasyPermissions.hasPermissions(phelper.getContext(), perms_.clone())) {

                boolean showRationale = false;
                for (String perm : perms_.clone()) {
                    if (phelper.shouldShowRequestPermissionRationale(perm)) {
                        showRationale = true;
                        break;
                    }
                }

                if (showRationale) {
                    phelper.showRequestPermissionRationale(message, buttonPositive, buttonNegative, titleId, 2, perms_.clone());
                } else {
                    phelper.directRequestPermissions(2, perms_.clone());
                }
            } else {
                // all already granted: report every permission as granted to the host
                EasyPermissions.onRequestPermissionsResult(2, perms_.clone(), new int[perms_.clone().length],
                    phelper.getHost());
            }
            // The rest of start-up waits for onPermissionsGranted or onActivityResult.
            return;

        } else {
            //and then if the app has the permission to receive notification
            if (!NotificationManagerCompat.getEnabledListenerPackages(this).contains(getPackageName())) {

                try {
                    Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                    // onActivityResult checks result code 5 and continues start-up once access is
                    // granted.
                    startActivityForResult(intent, 5);
                } catch (ActivityNotFoundException ex) {
                    // no notification listener settings screen on this device
                }

                return;

            } else {

                loadLicenses();

                //checking if the Map_Activity has been started by tapping on the notification
                Intent startingIntent = getIntent();
                // Records in isFuelShown that the activity was started from a notification or a
                // widget.
                if (startingIntent != null)
                    if (startingIntent.hasExtra(NotificationHelper.notificationIdKey) || startingIntent.hasExtra("EXTRA_WIDGET"))
                        isFuelShown = true;
            }
        }
    }


    /**
     * Tears down in order: stops workers, clears the relogin flag and drops the pending clear and
     * reminder callbacks. It then starts MapUpdateTask code 2 on a new thread when markerHelper
     * exists, unregisters the broadcast receiver, shuts the executors down at once and detaches
     * the update listener before calling super.
     */
    @Override
    public void onDestroy() {

        resetRouteState();

        clickHelper.reloginInProgress = false;
        cancelPendingClear();
        cancelParkingTask();

        if (markerHelper != null)
            new Thread(new MapUpdateTask(this, 2)).start();

        if (updateReceiver != null) {
            if (isReceiverRegistered)
                LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        }

        if (backgroundExecutor != null)
            backgroundExecutor.shutdownNow();
        if (taskExecutor != null)
            taskExecutor.shutdownNow();
        if (networkExecutor != null)
            networkExecutor.shutdownNow();

        if (routeHelper != null)
            routeHelper.appUpdateManager.unregisterListener(routeHelper.updateListener);

        super.onDestroy();
    }


    /**
     * Collects the vehicles near the long-pressed point that can switch an alarm and shows the
     * long-click menu at that point. The siren entry appears only when at least one such vehicle
     * was found and sirens are enabled for the account.
     */
    @Override
    public void onMapLongClick(LatLng latLng) {

        if (googleMap == null)
            return;

        Projection proj = googleMap.getProjection();

        Point clickPoint = googleMap.getProjection().toScreenLocation(latLng);
        List<Vehicle> vehicleList = null;
        /*
        the loop collects the vehicles able to switch the alarm whose markers lie within
        a circle of 70 pixels radius from the point of the long tap
         */
        for (Vehicle v : Map_Activity.vehicleList) {

            if (v.carEvent.isPositionCorrect) {

                boolean isCabinetWithAlarmPossibility = false;

                // A truck with an object attached by id uses that object's alarm capability
                // instead of its own.
                if (v.classification == CarMarker_helper.Classification.truck && v.carEvent.attachetDevice != null && v.carEvent.attachetDevice.attachedIdObject != null)
                    isCabinetWithAlarmPossibility = v.carEvent.attachetDevice.attachedIdObject.canEnDisAlarm;
                else {
                    if (v.canEnDisAlarm)
                        isCabinetWithAlarmPossibility = true;
                }

                if (isCabinetWithAlarmPossibility) {

                    Point vClickPoint = proj.toScreenLocation(v.marker.getPosition());

                    // Distances are compared squared against 70 px. For example, dx 30 and dy 60
                    // give 4500 < 4900, so the vehicle counts; dx 50 and dy 50 give 5000, so it
                    // does not.
                    int diffX = vClickPoint.x - clickPoint.x;
                    int diffY = vClickPoint.y - clickPoint.y;
                    int diff = diffY * diffY + diffX * diffX;

                    if (Math.abs(diff) < 4900.0) {
                        if (vehicleList == null) {
                            vehicleList = new ArrayList<>();
                        }
                        vehicleList.add(v);
                    }
                }
            }
        }

        boolean isSirenPossible = vehicleList != null && vehicleList.size() > 0 && Session.accountSettings.sirensEnabled;

        Point pos = googleMap.getProjection().toScreenLocation(latLng);
        // The popup is anchored to a dummy view moved to the tap's screen position, so the menu
        // opens where the user pressed.
        View dummy = findViewById(R.id.dummyMapView);
        dummy.setX(pos.x);
        dummy.setY(pos.y);

        PopupMenu popupmenu = new PopupMenu(this, dummy, 0, androidx.appcompat.R.attr.popupMenuStyle, 0);
        popupmenu.getMenuInflater().inflate(R.menu.map_longclick_menu, popupmenu.getMenu());


        if (isSirenPossible) {
            popupmenu.getMenu().findItem(R.id.turnOffTheAlarmSiren).setVisible(true);
        }
        // MapMenuHandler receives the collected vehicles (null when none qualified) and the tapped
        // position.
        popupmenu.setOnMenuItemClickListener(new MapMenuHandler(this, vehicleList, latLng));
        popupmenu.show();

    }

    public AppUpdateActivity appUpdateActivity;
    /**
     * Held while onMarkerClick searches pinEventMarkers.
     */
    public final Object carLock = new Object();

    /**
     * Decides what a marker click does, checking in order: navigation mode, search places, parking
     * pins, note markers, crowded car markers and finally car selection. Returning true every time
     * stops the map's default handling of centring and opening the info window.
     */
    @Override
    public boolean onMarkerClick(Marker marker)
    {
        // durationVisible is consumed here: selectMarker sets it so that its programmatic click
        // skips the crowded-marker dialog, and every click clears it.
        boolean needCheckStopDuration = durationVisible;
        durationVisible = false;
        // During direct navigation, marker clicks are ignored.
        if (dataAdapter.finishMarkerShown)
            return true;

        Vehicle selectedCar = findCarByMarker2(marker);
        // A search-place marker shows its info window, becomes the selection through
        // findCarByMarker, and the camera moves to it; the panel collapses first if it is open.
        if (selectedCar != null && selectedCar.normalMarker && selectedCar.marker != null)
        {
            lastUpdateTime = 0;
            if (panelShown)
                animateBottomPanel(false);

            selectedCar.marker.showInfoWindow();
            selectedMarker = selectedCar.marker;

            findCarByMarker(selectedMarker);
            focusSelectedCar(false);
            return true;
        }

        List<Vehicle> clickedCars = null;
        RouteAnimation.PinEventMarker pinEventMarker = null;
        MapMarkerItem note = null;

        // With car tracks on, a parking pin shows its info window; if its address is still the
        // placeholder, a reverse geocode for the pin is started on backgroundExecutor.
        if(carViewSettings.carTracks == 1)
        {
            synchronized(carLock)
            {
                if(marker != null && pinEventMarkers != null)
                {
                    for(RouteAnimation.PinEventMarker pinEventMarkerNext: pinEventMarkers)
                    {
                        if(pinEventMarkerNext.marker != null && marker.getId().equals(pinEventMarkerNext.marker.getId()))
                        {
                            pinEventMarker = pinEventMarkerNext;
                            break;
                        }
                    }
                }
            }

            if (pinEventMarker != null && pinEventMarker.marker != null)
            {
                if(pinEventMarker.geoData.equals(getString(R.string.addressDetermination_dotDotDot)))
                {
                    ReverseGeocoder reverseGeocoder = new ReverseGeocoder();
                    reverseGeocoder.resolveAddressAsync(this, backgroundExecutor, new LocationResultHandler.MainLooperCallback(Looper.getMainLooper(), this), 1, 1, 0, pinEventMarker.lat ,pinEventMarker.lon, pinEventMarker);
                }
                pinEventMarker.marker.showInfoWindow();
                return true;
            }
        }

        // With notes on, a note marker opens the note editor dialog (save, close, remove) on the
        // main thread through NoteEditListener.
        if(carViewSettings.notes == 1)
        {
            synchronized(notesLock)
            {
                if(marker != null && notes != null)
                {
                    for(MapMarkerItem noteNext: notes)
                    {
                        if(noteNext.marker != null && marker.getId().equals(noteNext.marker.getId()))
                        {
                            note = noteNext;
                            break;
                        }
                    }
                }
            }

            if (note != null && note.marker != null)
            {
                MessageDialog messageDialog = new MessageDialog();
                String noteTitle = getString(R.string.notePreviewEdit);
                String noteTime = sharedHelper.formatDateTime(note.created * 1000L);
                String noteText = note.content;
                String editHint = getString(R.string.writeNote);
                String okCaption = getString(R.string.save);
                String cancelCaption = getString(R.string.close);
                String deleteCaption = getString(R.string.remove);

                NoteEditListener noteEditListener = new NoteEditListener(this, messageDialog, note);

                DialogShowRunnable runnable = new DialogShowRunnable(messageDialog, this, noteTitle, noteTime, noteText, editHint, true, false, okCaption, cancelCaption, deleteCaption, null, null, null, noteEditListener);
                messageDialog.runOnMainThread(runnable);
                return true;
            }
        }

        // For a user click on a car, all visible, correctly placed cars within 70 px of the marker
        // are collected, and two or more open a list dialog to pick from. A click on the marker
        // that is already selected does nothing more.
        if(!needCheckStopDuration && selectedCar != null && !selectedCar.normalMarker)
        {
            Projection projection = googleMap.getProjection();
            Point markerPoint = projection.toScreenLocation(marker.getPosition());

            // Collect visible cars within 70 px of the clicked marker
            for(Vehicle nextCar: cars)
            {
                if(nextCar.carEvent.isPositionCorrect && !sharedHelper.isAttachedToHostVehicle(nextCar) && !sharedHelper.isTrailerWithAttachedId(nextCar))
                {
                    Point nextCarPoint = projection.toScreenLocation(nextCar.marker.getPosition());
                    int dx = nextCarPoint.x - markerPoint.x;
                    int dy = nextCarPoint.y - markerPoint.y;
                    int dist = dy * dy + dx * dx;
                    if (Math.abs(dist) < 70 * 70)
                    {
                        if(clickedCars == null)
                            clickedCars = new ArrayList<>();

                        clickedCars.add(nextCar);
                    }
                }
            }


            if(clickedCars != null && clickedCars.size() > 1)
            {
                showVehicleListDialog(clickedCars, 0);
                return true;
            }
            if (selectedMarkerId.equals(marker.getId()))
                return true;
        }

        // Otherwise the car is selected and shown.
        onCarMarkerSelected(marker);
        return true;
    }

    /**
     * Shows the name of the clicked region in a snackbar; each region whose id equals the
     * polygon's String tag produces one, and an untagged polygon shows nothing.
     */
    @Override
    public void onPolygonClick(Polygon polygon) {
        if(carViewSettings.regions == 1 || polygon.getTag() != null)
        {
            RegionOverlay overlay = dataFetcher;
            String tag = (String) polygon.getTag();
            if (tag != null)
            {
                synchronized (overlay.lock)
                {
                    for (int i = 0; i < overlay.regions.size(); i++)
                    {
                        MapRegion region = overlay.regions.get(i);
                        if (tag.equals(region.id))
                        {
                            MessageBar.makeSnackbar(overlay.activity.findViewById(R.id.mainView),
                                    overlay.activity.getString(R.string.regionName_colon).concat("\n").concat(region.name), 0).show();
                        }
                    }
                }
            }
        }
    }

    /**
     * Re-registers sensors, passing finishMarkerShown, sets Session.resumeState to 1, clears
     * accountsOpening and needsRefresh, and runs the Play update check again.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        dataAdapter.registerSensors(dataAdapter.finishMarkerShown);
        isTiltShown = true;
        accountsOpening = false;

        Session.resumeState.set(1);
        if(Session.needsRefresh)
        {
            Session.needsRefresh = false;
        }

        AppUpdateActivity updateActivity = appUpdateActivity;
        if(updateActivity != null)
        {
            Log.i("!!!", "checkForNewVersionGooglePlay:enter");
            updateActivity.appUpdateInfoTask.addOnSuccessListener(new CallbackHub(updateActivity));
        }
    }

    /**
     * Id of the selected tab button, or 0 when none is selected.
     */
    public int selectedTabButtonId = 0;

    /**
     * Shared with setThermLabel, which fills it only while it is showing.
     */
    public static Dialog thermometerDialog = null;

    public AppCompatTextView detailTextView;

    /**
     * Rebuilds marker title bitmaps and optionally the icons. In modes 1 and 2 every vehicle gets
     * a title from its registration number or name ("---" when empty). The title is drawn inverted
     * for the car whose selectedTimestamp equals lastUpdateTime, which also becomes the marked
     * car. With updateImage the icons are rebuilt from those titles and the marked car's info
     * window reopens.
     */
    public final void updateMarkerIcons(boolean updateImage) {
        int i = carViewSettings.carViewMode;
        String str = "";
        if (i == 1 || i == 2) {
            // Render the registration number or name as a text bitmap used as the marker title
            View inflate = getLayoutInflater().inflate(R.layout.map_mapmarker, null);
            TextView textView = inflate.findViewById(R.id.mapMarker);
            for (Vehicle car : carList) {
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
                    // focusSelectedCar stamps the focused car and lastUpdateTime with the same
                    // time, so that car matches here until another car is focused or
                    // lastUpdateTime is reset.
                    if (selectedTimestamp == updateTime) {
                        background.setColor(Color.BLACK);
                        textView.setTextColor(Color.WHITE);
                        car.isMarked = true;
                    } else {
                        background.setColor(Color.WHITE);
                        textView.setTextColor(Color.BLACK);
                        car.isMarked = false;
                    }
                    textView.measure(View.MeasureSpec.makeMeasureSpec(0,  View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    textView.layout(0, 0, textView.getMeasuredWidth(), textView.getMeasuredHeight());
                    Bitmap bitmapToStore = Bitmap.createBitmap(textView.getWidth(), textView.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmapToStore);
                    textView.draw(canvas);
                    car.titleB = bitmapToStore;
                }
            }
        } else {
            for (Vehicle car : carList) {
                if (!car.normalMarker) {
                    if (car.marker != null)
                        setMarkerAnchor(car);
                }
            }
        }
        if (updateImage) {
            for (Vehicle car : carList) {
                if (!car.normalMarker) {
                    if (car.marker != null) {
                        BitmapDescriptor icon = createCarIcon(bitmapCache.get(getCarIconName(car, false)), 0f, car);
                        car.marker.setIcon(icon);
                        setMarkerAnchor(car);
                        if (sharedHelper.isAttachedToHostVehicle(car) || sharedHelper.isTrailerWithAttachedId(car)) {
                            if (car.isMarked) {
                                if (bottomPanelShown)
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
     * Switches the panel's visible page. A new tab, or ignoreSelected, selects that tab; pressing
     * the current car tab with the panel open collapses it; pressing the current tab in any other
     * case selects the car tab. The car and driver pages hide notes and messages, and the notes
     * and messages pages share one input row whose hint, send icon and attach button are set for
     * each.
     */
    public final void selectTabButton(int tabId, boolean ignoreSelected) {
        ImageButton button;
        if (ignoreSelected || tabId != selectedTabButtonId)
            button = findViewById(tabId);
        else if (tabId == R.id.carBtn && bottomPanelShown) {
            animateBottomPanel(false);
            return;
        } else button = findViewById(R.id.carBtn);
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
                    // Notes take no attachments, so the attach button is hidden; the messages page
                    // shows it.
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
            notesVPMainView.setVisibility(View.GONE);
            messagesVPMainView.setVisibility(View.GONE);
        }
    }

    /**
     * Lists the given cars whose markers are visible. Each entry shows a status colour, a list
     * index taken from cachedIndexes by the first driver's account id (0 when absent), and names
     * joined as "car + attached"; when both a mobile and an id object are attached, the id
     * object's name is used. carStates is built in step with pins, so CarItemClickListener maps a
     * row position to its vehicle.
     */
    public final void showVehicleListDialog(List<Vehicle> list, int buttonsTab) {
        ArrayList<VehicleMarker> pins = new ArrayList<>();
        ArrayList<Vehicle> carStates = new ArrayList<>();
        for (Vehicle car : list)
            if (car.marker != null && car.marker.isVisible()) {
                int index = sharedHelper.getDeviceStatusColor(this, car);
                int listIndex = 0;
                if (cachedIndexes != null && !cachedIndexes.isEmpty() && !car.carEvent.firstDriverAccountId.isEmpty()) {
                    Integer i = cachedIndexes.get(car.carEvent.firstDriverAccountId);
                    if (i != null)
                        listIndex = i;
                }
                String name = car.name;
                String registrationNo = car.registrationNo;
                if (car.carEvent.attachetDevice != null) {
                    AttachedDevice attachedDevice = car.carEvent.attachetDevice;
                    Vehicle mobileObj;
                    mobileObj = attachedDevice.attachedMobileObject;
                    if (mobileObj != null || attachedDevice.attachedIdObject != null) {
                        Vehicle mobileObject;
                        mobileObject = attachedDevice.attachedMobileObject;
                        if (mobileObject != null) {
                            name = mobileObject.name;
                            registrationNo = mobileObject.registrationNo;
                        }
                        Vehicle idObject = attachedDevice.attachedIdObject;
                        if (idObject != null) {
                            name = idObject.name;
                            registrationNo = idObject.registrationNo;
                        }
                        // For example, car "Truck 1" with the attached object "T-5" is listed as
                        // "Truck 1 + T-5".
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
        builder.setPositiveButton(getString(R.string.cancel), null);
        builder.setView(listView);
        AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogContentSetter(this, alertDialog));
        listView.setOnItemClickListener(new CarItemClickListener(this, alertDialog, carStates, buttonsTab));
        alertDialog.show();
    }

    /**
     * Click handler for the thermometer info view. With no thermometer list a simple notice is
     * shown. Otherwise a dialog opens with all six rows hidden, and each thermometer numbered 1–6
     * fills and shows its row; other numbers are ignored.
     */
    public void thermometerInfo_OnClick(View view) {
        Vehicle car = findSelectedPin();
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
        thermometerDialog = builder.create();
        thermometerDialog.setCancelable(true);
        thermometerDialog.setCanceledOnTouchOutside(false);
        thermometerDialog.show();
        if (car.thermometers != null && car.thermometers.size() != 0 && thermometerDialog != null && thermometerDialog.isShowing()) {
            LinearLayout therm1Window = thermometerDialog.findViewById(R.id.therm1Window);
            LinearLayout therm2Window = thermometerDialog.findViewById(R.id.therm2Window);
            LinearLayout therm3Window = thermometerDialog.findViewById(R.id.therm3Window);
            LinearLayout therm4Window = thermometerDialog.findViewById(R.id.therm4Window);
            LinearLayout therm5Window = thermometerDialog.findViewById(R.id.therm5Window);
            LinearLayout therm6Window = thermometerDialog.findViewById(R.id.therm6Window);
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

    public CameraPosition cameraPosition;

    /**
     * In-flight flag for NotesLoadTask: loadRoute starts a load only while it is false, and
     * onPostExecute clears it.
     */
    public volatile boolean isNameShown;
    // lock used to synchronize updates to the event marker list
    public final Object eventMarkerLock = new Object();

    // The following variables are used for drawing the route
    public volatile boolean isRouteActive;
    // RouteTrack - an instance that represents the currently displayed route
    public RouteData routeTrack = new RouteData();
    /**
     * Held while drawRouteTrack reads routeTrack.trackList.
     */
    public final Object routeLock = new Object();

    public void setNaviPanelVisible(boolean isVisible) {
        // Get the Floating Action Button (FAB) for closing navigation
        FloatingActionButton fab = findViewById(R.id.closeNaviBtn_fab);

        // Get the layout responsible for showing the distance information
        FrameLayout naviLayout = findViewById(R.id.naviDistanceLayout);

        // Adjust visibility based on the isVisible flag
        if (isVisible) {
            isCountShown = true;
            naviLayout.setVisibility(View.VISIBLE);

            // Update the distance text with a placeholder for waiting for GPS
            TextView distanceTxt = findViewById(R.id.navi_distance);
            distanceTxt.setText(getString(R.string.waitingForGps));

            // Show the FAB
            fab.show();
        } else {
            naviLayout.setVisibility(View.GONE);
        }

        // Adjust camera padding based on the visibility state
        if (isVisible) {
            googleMap.setPadding(0, 0, 0, 0);
        } else {
            // If there is a current camera position, update camera bearing
            if (cameraPosition != null) {
                CameraPosition newPosition = CameraPosition.builder(cameraPosition)
                        .bearing(cameraPosition.bearing)
                        .build();

                CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(newPosition);
                googleMap.animateCamera(cameraUpdate);
            }
            // Adjust top padding for the map
            googleMap.setPadding(0, sharedHelper.dpToPx(50), 0, 0);

            isCountShown = false;
        }

        // Set up the animation for sliding in or out the FAB
        ValueAnimator animator;
        if (isVisible) {
            animator = ValueAnimator.ofInt(-fab.getWidth(), sharedHelper.dpToPx(8));
        } else {
            animator = ValueAnimator.ofInt(sharedHelper.dpToPx(8), -fab.getWidth());
            fab.hide();
        }
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addUpdateListener(new SummaryAnimatorListener(fab));
        animator.setDuration(700);
        animator.start();
    }

    @Override
    public void onRationaleDenied(int resultCode) {
        // Finish the activity when requested
        finish();
    }

    public final void toggleMessagesPanel(boolean isVisible, boolean autoClose, Runnable endCallback) {
        // Call showBottomPanel() to toggle the visibility of the messages panel
        // Provide R.id.messagesBtn as the button ID; the autoClose and endCallback parameters are passed as well
        showBottomPanel(R.id.messagesBtn, isVisible, autoClose, null, endCallback);
    }

    public final void updateDrawerUser(AccountSettings account) {

        // Find the TextView that displays the user's login
        TextView txt = findViewById(R.id.drawerLoggedAs);

        // Get the text for "Logged as"
        String loggedAs = getString(R.string.loggedAs);

        // Set the text with the user's login
        txt.setText(loggedAs.concat(": ").concat(account.login));

        // Find the TextView that displays the user's name
        txt = findViewById(R.id.drawerLoggedName);

        // Set the text with the user's name
        txt.setText(account.userName);

    }

    public final void removeEventMarkers(List<RouteAnimation.PinEventMarker> eventMarkers) {
        // Lock the event marker list for synchronized access
        synchronized (eventMarkerLock) {
            // Check if event marker list is not null and not empty
            if (eventMarkers != null && eventMarkers.size() != 0) {
                // Iterate through each PinEventMarker in the list
                for (RouteAnimation.PinEventMarker pinEventMarker : eventMarkers) {
                    // Get the associated marker from the PinEventMarker
                    Marker marker = pinEventMarker.marker;
                    // Check if the marker is not null (it exists on the map)
                    if (marker != null) {
                        // Remove the marker from the map
                        marker.remove();
                    }
                }
                // Clear the event marker list, removing all PinEventMarker entries
                eventMarkers.clear();
            }
        }
    }

    public final void drawRouteTrack(int trackStatus) {
        // If the display status is enabled
        if (trackStatus == 1) {
            // Remove the previously drawn polyline
            if (routeTrack.poly != null) {
                // Remove the current polyline from the map
                routeTrack.poly.remove();
                // Set reference to null to indicate it's been removed
                routeTrack.poly = null;
            }
            // Check if the main route list is empty
            if (routeTrack.trackList.size() == 0)
                return;
            // Create PolylineOptions
            PolylineOptions options = new PolylineOptions();
            // Resolve the track color
            int clr = ContextCompat.getColor(this, R.color.online_route_track_color);
            // Synchronize on the route lock while reading the track points
            synchronized (routeLock) {
                // Set the thickness of the track
                int weight = SettingsHolder.trackSettings.trackThickness;
                if (weight <= 0)
                    weight++;
                for (int i = 0; i < routeTrack.trackList.size(); i++) {
                    RouteAnimation.LatLon tr = (MapClass.Track) routeTrack.trackList.get(i);
                    // Set the color and width of the track
                    options.color(clr).width(weight).geodesic(false);
                    options.add(new LatLng(tr.lat, tr.lon));
                }
            }
            // Create a new polyline on the map with the configured options
            routeTrack.poly = googleMap.addPolyline(options);
        } else {
            // If the display status is not enabled, remove the polyline from the map
            if (routeTrack.poly != null) {
                // Remove the polyline
                routeTrack.poly.remove();
                // Set reference to null to indicate it's been removed
                routeTrack.poly = null;
            }
        }
    }

    public void resetRouteState() {
        stopWorkers();
        isRouteActive = false;
        isTiltShown = false;
    }

    public void updateUnassignedCount() {
        // Sums the cached counts of all accounts that are not excluded and passes the total on.
        HashMap<String, Vehicle> allMappedCar = new HashMap<>();
        int outer = 0;
        // Check if there are vehicles with valid indexes.
        if (cachedIndexes != null && !cachedIndexes.isEmpty()) {
            for (Vehicle ms0 : vehicles) {
                if (ms0.carEvent != null) {
                    if (!ms0.carEvent.firstDriverAccountId.isEmpty()) {
                        allMappedCar.put(ms0.carEvent.firstDriverAccountId, ms0);
                    }
                }
            }
            if (!allMappedCar.isEmpty()) {
                // This is used to synchronize access to session-related data.
                synchronized (Session.sessionLock) {
                    // Iterate through vehicle indexes.
                    for (Map.Entry<String, Integer> pair : cachedIndexes.entrySet()) {
                        // Skip excluded accounts.
                        if (AccountUtils.isPending(pair.getKey())) {
                            continue;
                        }
                        // Increment the counter.
                        outer += pair.getValue();
                    }
                }
            }
        }
        runOnUiTask(outer);
    }

    public void postUiUpdate() {
        runOnUiThread(new MapUpdateTask(this, 1));
    }

    public final void loadRoute(int request) {
        if (request == 1) {
            // Start loading only if it is not already running
            if (!isNameShown) {
                isNameShown = true;
                // Start an AsyncTask to load the data
                new NotesLoadTask(this, request, null).execute(new String[0]);
            }
        } else {
            // Otherwise clear markers
            updateMarkers(0);
        }
    }

    public final String getCarIconName(Vehicle ms, boolean default_status) {
        int ordinal = ms.carEvent.deviceStatus.ordinal();
        String iconName;
        if (ordinal != 0) {
            iconName = ordinal != 1
                    ? ordinal != 2 ? DrawableNames.dropStopRed
                    : DrawableNames.dropStopBlue
                    : DrawableNames.dropStopGray;
        } else {
            if (!default_status) {
                Car.Events carEvent = ms.carEvent;
                CarMarker_helper.DrivingStatus drivingStatus = carEvent.drivingStatus;
                // Moving cars with a known angle get the directional icon
                if ((drivingStatus == CarMarker_helper.DrivingStatus.driving
                        || drivingStatus == CarMarker_helper.DrivingStatus.towingOrFraud
                        || drivingStatus == CarMarker_helper.DrivingStatus.stopping)
                        && carEvent.angle != -1) {
                    return DrawableNames.dropDrivingGreen;
                }
            }
            iconName = DrawableNames.dropStopGreen;
        }
        return iconName;
    }

    public final void onButtonClick(final View btn, final boolean clearLogs) {
        // Close any visible labels or markers on the map
        sharedHelper.hideKeyboard(this, false, null);

        // Get the ID of the clicked button
        int btnId = btn.getId();

        // Store the current (last clicked) button ID
        int lastBtnId = this.selectedTabButtonId;

        // Focus on the currently selected car
        Vehicle ms = focusSelectedCar(false);

        // Update the state of the button
        selectTabButton(btnId, clearLogs);

        // Handle different button clicks based on button IDs
        if (btnId == R.id.messagesBtn && lastBtnId != R.id.messagesBtn && ms != null) {
            // Clear previous data
            if (messagesAdapter != null) {
                messagesAdapter.clearItems();
                messagesAdapter.notifyDataSetChanged();
            }
            // Show messages
            toggleMessagesPanel(true, false, new MarkerRemoveRunnable(this, ms));
        } else if (btnId == R.id.notesBtn && lastBtnId != R.id.notesBtn && ms != null) {
            // Show notes and resolve address
            showNotes(true, false,
                    new GeocodeRunnable(this, ms.id));
        } else if (lastBtnId == R.id.messagesBtn || lastBtnId == R.id.notesBtn) {
            // Navigate to the driver tab if the driver button is clicked
            if (btnId == R.id.driverBtn) {
                carViewPager.setCurrentItem(0);
            }
            // Hide messages and/or notes
            toggleMessagesPanel(false, true, null);
        }
    }

    public AppCompatTextView rpmText, clockLabel, extraLabel;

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

        temp1Label.setText("0\u2103");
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
            googleMap.setPadding(0, sharedHelper.dpToPx(50), 0, 0);
        }
    }

    public final BitmapDescriptor createCarIcon(Bitmap base, float infoHeight, Vehicle car) {
        Bitmap rotatedBase = base;
        // Rotate the base image by the car's heading
        if (car.carEvent.angle > 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(car.carEvent.angle, base.getWidth() / 2, base.getHeight() / 2);
            rotatedBase = Bitmap.createBitmap(base.getWidth(), base.getHeight(), base.getConfig());
            Canvas canvas = new Canvas(rotatedBase);
            canvas.drawBitmap(base, matrix, new Paint(7));
        }
        // With no cached icon the car number is drawn by sharedHelper.drawCarNumber at the image
        // center instead.
        Bitmap icon = CarMarker_helper.getCarIcon(this, car, bitmapCache);
        int w = 0, h = 0;
        if (icon != null) {
            w = icon.getWidth() / 2;
            h = icon.getHeight() / 2;
        }
        final Bitmap finalImage;
        final int x, y;
        int middleX = rotatedBase.getWidth() / 2;
        int middleY = rotatedBase.getHeight() / 2;
        final Canvas canvas;
        // Modes 1 and 2 (with a title bitmap) put the title above the car image
        if ((carViewSettings.carViewMode == 1 || carViewSettings.carViewMode == 2) && car.titleB != null) {
            finalImage = Bitmap.createBitmap(car.titleB.getWidth() ,
                    rotatedBase.getHeight() + car.titleB.getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(finalImage);
            x = car.titleB.getWidth() / 2;
            y = car.titleB.getHeight();
            canvas.drawBitmap(car.titleB, 0, infoHeight, null);
            canvas.drawBitmap(rotatedBase, x - middleX, y, null);
            if (icon == null) {
                sharedHelper.drawCarNumber(car, canvas, x, y + middleY);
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
                sharedHelper.drawCarNumber(car, canvas, middleX, middleY);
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
        drawAttachedDeviceIcon(car, false, canvas, x, y, middleY);
        return BitmapDescriptorFactory.fromBitmap(finalImage);
    }

    public final void openAccountsList(Bundle data) {
        accountsOpening = true;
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
        selectedCar = null;
        for (int i = 0; i < vehicles.size(); i++) {
            Vehicle car = vehicles.get(i);
            car.isSelected = false;
            if (car.marker == null) {
                continue;
            }
            if (!first && !id.isEmpty() && id.equals(car.marker.getId())) {
                selectedIndex = i;
                car.isSelected = true;
                selectedCar = car;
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
        // The task code is run on the UI thread because MapUpdateTask2 touches views of this activity.
        runOnUiThread(new MapUpdateTask2(this, task, 0));
    }

    public static List<Vehicle> carStates;
    public AppCompatTextView detailLabel;
    public AppCompatTextView summaryLabel;
    public volatile boolean updatePending;

    public final void resetInfoTexts() {
        addressText.setText("—");
        addressText.setTextColor(accentColor);
        dayWorkLabel.setText("—");
        dayWorkLabel.setTextColor(accentColor);
        driver1IdLabel.setText("—");
        driver1IdLabel.setTextColor(accentColor);
        dayDrivingLabel.setText("—");
        dayDrivingLabel.setTextColor(accentColor);
        driver1ExtraLabel.setText("—");
        driver1ExtraLabel.setTextColor(accentColor);
        distanceText2.setText("—");
        distanceText2.setTextColor(accentColor);
    }

    public boolean isWindowDestroyed() {
        return isFinishing() || isDestroyed();
    }

    // Clear selection state for map markers
    public final void clearSelection() {
        selectedCar = null;
        if (carStates != null) {
            for (Vehicle bcarState : carStates) {
                bcarState.isSelected = false;
            }
        }
    }

    public final void showSelectedMarker(boolean shouldOpenPanel) {
        postUiUpdate();

        // Check if marker exists on the map

        Vehicle pinMarker = findSelectedPin();
        if (pinMarker == null && carStates != null && carStates.size() > 0) {
            pinMarker = selectedIndex != -1 && selectedIndex < carStates.size() ?
                    carStates.get(selectedIndex) :
                    carStates.get(0);
            selectMarker(pinMarker, true);
            return;
        }

        if (!shouldOpenPanel)
            return;

        // Normal open
        focusSelectedCar(false);
        updateSelectedCar(false, shouldOpenPanel);
        if (bottomPanelShown) {
            if (pinMarker != null) {
                if (selectedTabButtonId == R.id.messagesBtn) {
                    showMessages(true, false, pinMarker, new MarkerRemoveRunnable(this, pinMarker));
                } else if (selectedTabButtonId == R.id.notesBtn) {
                    showNotes(true, false, new GeocodeRunnable(this, pinMarker.id));
                }
            }
        } else {
            animateBottomPanel(true);
        }
    }

    public final void scheduleReminder() {
        cancelParkingTask();
        pendingParkingTask = new MapUpdateTask(this, 6);
        if (Session.accountSettings.accountLicenseInfo.reminder != null &&
                Session.accountSettings.accountLicenseInfo.reminder.isActive())
            uiHandler.postDelayed(pendingParkingTask, Session.accountSettings.accountLicenseInfo.reminder.getDelaySeconds() * 1000);
    }

    public void animateBottomPanel(boolean isShow) {
        postUiUpdate();
        if (selectedTabButtonId == R.id.messagesBtn) {
            toggleMessagesPanel(isShow, false, isShow ? new MarkerRemoveRunnable(this, findSelectedPin()) : null);
            return;
        } else if (selectedTabButtonId == R.id.notesBtn) {
            // With no selected car a null id is passed, and GeocodeRunnable then loads nothing.
            showNotes(isShow, false, new GeocodeRunnable(this, selectedCar != null ? selectedCar.id : null));
            return;
        }
        View bottomView = findViewById(R.id.selectedVehicleButtonParent);
        ValueAnimator heightAnim;
        long duration;
        if (isShow) {
            bottomView.setVisibility(View.GONE);
            heightAnim = ValueAnimator.ofInt(0, (int) getResources().getDimension(R.dimen.bottomSwipePanelHeight));
            heightAnim.addUpdateListener(new BottomPanelHeightUpdater(this, 2));
            duration = 300;
        } else {
            bottomView.setVisibility(View.VISIBLE);
            findViewById(R.id.mapSearch).setVisibility(View.VISIBLE);
            heightAnim = ValueAnimator.ofInt((int) getResources().getDimension(R.dimen.bottomSwipePanelHeight), 0);
            heightAnim.addUpdateListener(new BottomPanelHeightUpdater(this, 3));
            duration = 180;
        }
        heightAnim.setDuration(duration);
        heightAnim.start();
        bottomPanelShown = isShow;
    }

    public final void setTemperatureText(boolean addTemp, double temperature, AppCompatTextView tempLabel) {
        if (!addTemp) {
            tempLabel.setVisibility(View.GONE);
        } else {
            tempLabel.setVisibility(View.VISIBLE);
            tempLabel.setText(String.format(
                    Locale.US,
                    "%.1f°C",   // one decimal place
                    temperature
            ));
        }
    }

    public final void showNotes(boolean isShow, boolean updateListTextAlign, Runnable onHidden) {
        showBottomPanel(R.id.notesBtn, isShow, updateListTextAlign, null, onHidden);
    }

    public void bottomSlideMenu_OnClick(View view) {
        onButtonClick(view, false);
    }

    // Stops the running workers, waits up to 3 s for the old thread to end, then starts a new one
    public final void restartWorker(String url) {
        stopWorkers();
        if (workerThread != null) {
            long start = System.currentTimeMillis();
            while (workerThread.isAlive()) {
                sharedHelper.sleepQuietly(100);
                if (System.currentTimeMillis() - start > 3000) break;
            }
        }
        isTiltShown = true;
        running = true;
        dataReady = false;

        Object geoSwitch = Session.geoSwitch;
        workerThread = new Thread(new SyncTask(this, url, 0));
        workerThread.start();
    }

    public final Vehicle findSelectedPin() {
        if (!dataReady || carStates == null || carStates.size() == 0) {
            selectedCar = null;
            return null;
        }

        if (selectedCar != null) {
            return selectedCar;
        }

        for (Vehicle bcarState : carStates) {
            if (bcarState.marker != null && bcarState.isSelected) {
                selectedCar = bcarState;
                return selectedCar;
            }
        }
        selectedCar = null;
        return null;
    }

    /**
     * Handles a click on a car marker: clears the event pins and the route track, then shows the selected car.
     */
    public final void onCarMarkerSelected(Marker targetMarker) {
        Vehicle pinMarker = findCarByMarker(targetMarker);
        if (pinMarker == null || pinMarker.normalMarker) return;
        selectedMarkerId = targetMarker.getId();
        removeEventMarkers(pinEventMarkers);
        clearRouteTrack(routeTrack);
        Session.refreshRequested.set(1);
        showSelectedMarker(true);
    }

    // additional constructor attributes
    public final Handler mainHandler;
    public int inactiveColor;
    public final Object pinLock = new Object();
    public void cancelPendingClear() {
        if (pendingClearTask != null) {
            mainHandler.removeCallbacks(pendingClearTask);
        }
    }

    public void cancelParkingTask() {
        if (pendingParkingTask != null) {
            uiHandler.removeCallbacks(pendingParkingTask);
        }
    }
    // endregion end of region => static members -------------------------------

    //region thermooters , temperatures ----------------
    public final void showTemperatures(SensorData sensorData){
        setTemperatureText(sensorData.tempExists,sensorData.temp,temp1Label);
        setTemperatureText(sensorData.temp2Exists,sensorData.temp2,temp2Label);
        setTemperatureText(sensorData.temp3Exists,sensorData.temp3,addressText3);
        setTemperatureText(sensorData.temp4Exists,sensorData.temp4,temp4Label);
        setTemperatureText(sensorData.temp5Exists,sensorData.temp5,temp5Label);
        setTemperatureText(sensorData.temp6Exists,sensorData.temp6,geofenceLabel);
    }
   public final void setThermLabel( LinearLayout layout,int labelId,String labelName,View sourceLabel){
       Dialog thermometerDialog= Map_Activity.thermometerDialog;
       if (thermometerDialog != null ) {
           if ( thermometerDialog.isShowing()) {
               layout.setVisibility(View.VISIBLE);
               final TextView labelControl = (TextView) Map_Activity.thermometerDialog.findViewById(labelId);
               labelControl.setText(labelName);


               if (sourceLabel.getId() == R.id.lbTemp1 && labelControl.getId() == R.id.thermName1) {
               } else if (sourceLabel.getId() == R.id.lbTemp2 && labelControl.getId() == R.id.thermName2) {
               } else if (sourceLabel.getId() == R.id.lbTemp3 && labelControl.getId() == R.id.thermName3) {
               } else if (sourceLabel.getId() == R.id.lbTemp4 && labelControl.getId() == R.id.thermName4) {
               } else if (sourceLabel.getId() == R.id.lbTemp5 && labelControl.getId() == R.id.thermName5) {
               } else if (sourceLabel.getId() == R.id.lbTemp6) {
                   labelControl.getId();
               }
               labelControl.setTextColor(ContextCompat.getColor(this,R.color.text_black));
           }
       }
   }
    //endregion end of region => thermooters , temperatures ---------------------------------------

    public final void updateParkingMarkers(int viewMode) {
        switch (viewMode)
        {
            case 1:
                if(routeTrack.parkingList.size()==0) return ;
                final String addressDetermination_dotDotDot=getString(R.string.addressDetermination_dotDotDot);
                final BitmapDescriptor stoppointIcon = BitmapDescriptorFactory.fromResource(R.drawable.wskaznik_postoj);
                final String day_shortcut = getString(R.string.day_shortcut);
                final String hour_shortcut = getString(R.string.hour_shortcut);
                final String minute_shortcut = getString(R.string.minute_shortcut);
                final String second_shortcut = getString(R.string.second_shortcut);
                final boolean[] isSamePoint = {false};
                synchronized (pinLock) {
                    final List<RouteAnimation.PinEventMarker> eventList = new ArrayList<>();
                    for (final RouteAnimation.PinEventMarker event : routeTrack.parkingList) {
                        // Sprawdzamy, czy ten sam czas już istnieje na liście
                        isSamePoint[0] = false;
                        for(int i=pinEventMarkers.size()-1;i>=0;--i){
                            RouteAnimation.PinEventMarker pinPoint=pinEventMarkers.get(i);
                            if(pinPoint.begin!=event.begin){
                                if(pinPoint.begin>=SettingsHolder.trackSettings.parkings_timeFrom){
                                    continue;
                                }
                                if(pinPoint.marker!=null){
                                    pinPoint.marker.remove();
                                }

                                pinEventMarkers.remove(i);
                            }
                            isSamePoint[0] =true;
                            break;
                        }
                        if (!isSamePoint[0]) {
                            // Dodaj nowy
                            event.marker = googleMap.addMarker(
                                    new MarkerOptions()
                                            .position(new LatLng(event.lat, event.lon))
                                            .anchor(0.5f, 1.0f));
                            event.marker.setTag(new RouteMarkerTag((byte) 2));
                            event.marker.setSnippet(sharedHelper.formatDateTime(event.begin* 1000L));
                            event.geoData=addressDetermination_dotDotDot;
                            event.marker.setIcon(stoppointIcon);
                            event.marker.setZIndex(1.0f);
                            event.marker.setTitle(getString(R.string.standing).concat(": ").concat(
                                    sharedHelper.formatDurationBasic(event.time,
                                            " ",day_shortcut,hour_shortcut,minute_shortcut,second_shortcut)));
                            eventList.add(event);
                        }
                    }
                    if (eventList.size() > 0) {
                        pinEventMarkers.addAll(eventList);
                    }
                }
                break;
            default:
                removeEventMarkers(pinEventMarkers);
                break;
        }

    }

    public final void showDriverInfo(final int selectedInfoWindow,Vehicle carState,final AppCompatTextView driverName,
                                final AppCompatTextView workingTime ,final AppCompatTextView waitingTime
            ,final AppCompatTextView drivingTime,final AppCompatTextView restingTime
            ,final AppCompatTextView dayOfWork){
       final Driver driver=(selectedInfoWindow==1)?carState.driver1:carState.driver2;
       if(driver==null) return;
       final int loggedinColor=(driver.loggedIn)?accentColor:inactiveColor;
       updateDriverStatusIcons(selectedInfoWindow, driver.loggedIn);
        final String day_shortcut = getString(R.string.day_shortcut);
        final String hour_shortcut = getString(R.string.hour_shortcut);
        final String minute_shortcut = getString(R.string.minute_shortcut);
        driverName.setText(driver.firstName.concat(" ").concat(driver.lastName));
        driverName.setTextColor(loggedinColor);

        workingTime.setText(
                sharedHelper.formatMinutes( true, driver.dayWork, day_shortcut, hour_shortcut, minute_shortcut )
        );
        workingTime.setTextColor(loggedinColor);

        drivingTime.setText(
                sharedHelper.formatMinutes( true, driver.dayDriving, day_shortcut, hour_shortcut, minute_shortcut )
        );
        drivingTime.setTextColor(loggedinColor);

        restingTime.setText(
                sharedHelper.formatMinutes(  true, driver.dayRest, day_shortcut, hour_shortcut, minute_shortcut )
        );
        restingTime.setTextColor(loggedinColor);

        waitingTime.setText(
                sharedHelper.formatMinutes(  true, driver.dayStandBy, day_shortcut, hour_shortcut, minute_shortcut )
        );
        waitingTime.setTextColor(loggedinColor);

        if(driver.startWorkingDay==0) {
            dayOfWork.setText(getString(R.string.start).concat(": ").concat(getString(R.string.noData_shortcut)));
        } else {
            dayOfWork.setText(getString(R.string.start).concat(": ".concat(sharedHelper.formatDateTime(driver.startWorkingDay * 1000L))));
        }
        dayOfWork.setTextColor(loggedinColor);

    }

    public final boolean isMobileDevice(Vehicle carState) {
        if(carState.classification== CarMarker_helper.Classification.mobileDevice){
            return true;
        }
        final AttachedDevice attachedDevice = carState.carEvent.attachetDevice;
        return attachedDevice!=null && attachedDevice.attachedMobileObject!=null;
    }

	
	public boolean busy; //for check if map is on move
	public final Object trackLock = new Object();
	public CarViewPager infoViewPager, routeViewPager; //pagers for switch views

	public final void updateGeoSwitches(Vehicle carState) {
		if (!Session.accountSettings.sentGeo ||
		    (carState.sent == null) ||
		    (carState.sent.getEtollSentGeoLocatorNumber() == null) ||
		    carState.sent.getEtollSentGeoLocatorNumber().isEmpty()) {
			geoSwitch.setChecked(false);
			geoSwitch.setEnabled(false);
			
			followSwitch.setEnabled(false);
			followSwitch.setChecked(false);
		}
		else {
			geoSwitch.setEnabled(true);
			followSwitch.setEnabled(true);
			
			geoSwitch.setChecked(carState.sent.getSend2EToll() != null &&
			                     carState.sent.getSend2EToll());
			
			followSwitch.setChecked(carState.sent.getSend2SENT() != null &&
			                        carState.sent.getSend2SENT());
		}
	}

	/**
	 * Sets the marker anchor depending on the car view mode:
	 * - Mode 1/2: anchor 0.65
	 * - other modes: anchor 0.5 (center)
	 */
	public final void setMarkerAnchor(Vehicle carState) {
		switch (carViewSettings.carViewMode) {
			case 1:
			case 2:
				carState.marker.setAnchor(0.5f, 0.65f);
				break;
			default:
				carState.marker.setAnchor(0.5f, 0.5f);
				break;
		}
	}

	public final Vehicle findCarByMarker2(Marker marker) {
		if(marker != null && cars != null)
			for (Vehicle car : cars)
				if (car.marker != null && marker.getId().equals(car.marker.getId()))
					return car;
		return null;
	}

	public final Vehicle focusSelectedCar(boolean b) {
		Vehicle sc = findSelectedPin();
		if(sc == null || googleMap == null)
			return null;

		lastUpdateTime = System.currentTimeMillis();
		for(Vehicle carState : cars) {
			if(!carState.isSelected || carState.marker == null)
				continue;
			else
			{
				if(carState.carEvent.lat != 0.0 && carState.carEvent.lon != 0.0)
				{
					carState.selectedTimestamp = lastUpdateTime;
				}
			}

			refreshCarLabels(carState, b);

			focusMarker(carState);

			// If invalid GPS, stop here
			if (!carState.carEvent.isPositionCorrect)
				return null;

			break;
		}
		return sc;
	}

	public final boolean selectCarById(String carId) {
		if (carId == null || carId.isEmpty() || !dataReady || cars == null || cars.size() == 0)
			return false;

		clearSelection();

		for (Vehicle carState : cars) {
			// reset the selection of every car
			carState.isSelected = false;

			if (!carState.id.equals(carId)) continue;

			if (carState.marker == null)
				continue;

			if (!carState.marker.getId().equals(selectedMarkerId)) {
				// different car - close current panel first
				if (bottomPanelShown && selectedTabButtonId == R.id.messagesBtn) {
					Runnable messagesRun = new MarkerRemoveRunnable(this, carState);
					showMessages(true, false, carState, messagesRun);
				}
				else if(bottomPanelShown && selectedTabButtonId == R.id.notesBtn) {
					Runnable notesRun = new GeocodeRunnable(this, carState.id);
					showNotes(true, false, notesRun);
				}

				//If signal GPS position is incorrect, return without selecting
				if (!carState.carEvent.isPositionCorrect)
					return false;

				carState.marker.toString();

				selectedMarkerId = "";
				selectMarker(carState, true);

				//Reset pagers to their first page
				mainPager.setCurrentItem(0, false);
				carViewPager.setCurrentItem(0, false);
				infoViewPager.setCurrentItem(0, false);
				routeViewPager.setCurrentItem(0, false);

				// remove previous event markers
				removeEventMarkers(pinEventMarkers);

				// remove last route
				clearRouteTrack(routeTrack);

				// A new selection asks the worker to load its track once the old route and event
				// markers are removed.
				Session.refreshRequested.set(1);
			}
			else {
				// user selected the same car again
				carState.isSelected = true;
				selectedCar = carState;

				if (!bottomPanelShown) {
					showSelectedMarker(true);
				}
			}
			return true;
		}
		return false;
	}

	// Removes the route polyline and clears its track points
	public final void clearRouteTrack(RouteData route) {
		if (route.poly != null) {
			route.poly.remove();
			route.poly = null;
		}
		if (route.trackList != null) {
			synchronized (trackLock) {
				route.trackList.clear();
			}
		}
	}

	public final void updateOnUiThread(boolean changed) {
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			updateMarkerIcons(changed);
		}
		else {
			runOnUiThread(new ActivityTask(this, changed, 0));
		}
	}

	@Override
	public void onRationaleAccepted(int type) {
	}

	public LinearLayout updateFilterIconsLayout() {
		LinearLayout layout = findViewById(R.id.mapFilterIconsLayout);
		if(((activeIconIds == null) || activeIconIds.isEmpty()) &&
		   ((selectedNames == null) || selectedNames.isEmpty())) {
			layout.setVisibility(View.GONE);
			return null;
		}
		layout.setVisibility(View.VISIBLE);
		if(activeIconIds == null)
			layout.findViewById(R.id.mapFilterVehicleButton).setVisibility(View.GONE);
		if(selectedNames == null)
			layout.findViewById(R.id.mapFilterTagButton).setVisibility(View.GONE);
		return layout;
	}

	@Override
	public void onCameraIdle() {
		busy = false;
	}

	@Override
	public void onCameraMoveStarted(int i) {
		if(i == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE ||
		   i == GoogleMap.OnCameraMoveStartedListener.REASON_API_ANIMATION) {
			busy = true;
		}
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

	@Override
	public void onMapClick(LatLng latLng) {
		if (selectedMarker != null)
			selectedMarker.showInfoWindow();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// assign as new intent of the activity
		setIntent(intent);
		handleNotificationIntent(intent);
	}

    public ExecutorService appContext;
    public AppCompatTextView infoText;
    public int selection;
    public AppCompatTextView detailText;
    public AppCompatTextView summaryText;
    public AppCompatTextView captionText;
    public AppCompatTextView noteText;

    @Override
    public void onPause() {
        super.onPause();
        sharedHelper.hideKeyboard(this, false, null);
        this.isTiltShown = this.accountsOpening;
        dataAdapter.unregisterSensors();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        dataAdapter.disconnectApi();
        super.onStop();
    }

    /**
     * Build the order menu list, or null when the user lacks ordering permissions.
     */
    public final List<String> buildOrderMenu() {
        Account2 whoami = Session.accountSettings.whoami;
        if (whoami == null) return null;
        // The account is read again from Session.accountSettings rather than reusing whoami, so both reads
        // assume the session does not change in between.
        List<Permission> permissions = Session.accountSettings.whoami.getPermissions();
        List<String> menu = new ArrayList<>();
        if (new IdentityStore().isAllowed(permissions, "FLEET", "ORDERS")) {
            menu.add(getString(R.string.ordersPreview));
            menu.add(getString(R.string.ordersReport));
        }
        return menu.isEmpty() ? null : menu;
    }

    /**
     * Focus the map camera on a specific Vehicle.
     */
    public final void focusMarker(Vehicle state) {
        if (animationGuard.get() == 0) {
            animationGuard.set(1);
            setMapPadding(true);
            CameraUpdate cameraUpdate = CameraUpdateFactory
                    .newLatLngZoom(state.marker.getPosition(), 18);
            googleMap.animateCamera(cameraUpdate, 1000, cameraCallback);
        }
    }

    /**
     * Add legend icons to the container layout.
     */
    public final void addLegendIcons(List<IconInfo2> icons, LinearLayout container) {
        if (icons == null) return;
        for (IconInfo2 item : icons) {
            int icon = sharedHelper.getDrawableIdByName(this, item.icon);
            ImageView iv = new ImageView(this);
            iv.setImageResource(icon);
            int px = sharedHelper.dpToPx(20);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(px, px));
            lp.setMargins(0, 0, sharedHelper.dpToPx(4), 0);
            iv.setLayoutParams(lp);
            container.addView(iv);
        }
    }

    /**
     * Select a vehicle marker, open its info window, and move or animate the camera.
     */
    public final void selectMarker(Vehicle val, boolean animate) {
        if (val == null || val.marker == null) return;
        this.durationVisible = true;
        this.onMarkerClick(val.marker);
        if (animate) {
            if (animationGuard.get() == 0) {
                animationGuard.set(1);
                CameraUpdate camera = CameraUpdateFactory
                        .newLatLng(val.marker.getPosition());
                googleMap.animateCamera(camera, 500, cameraCallback);
            }
        } else {
            CameraUpdate camera = CameraUpdateFactory
                    .newLatLng(val.marker.getPosition());
            googleMap.moveCamera(camera);
        }
    }

    /**
     * Start background sync for the selected vehicle's marker data.
     */
    public void loadItemDetails(int statusId) {
        Vehicle selected = findSelectedPin();
        // With no vehicle selected the id is empty and the sync loads nothing.
        String id = selected == null ? "" : selected.id;
        if (!this.isVoltageShown) {
            this.isVoltageShown = true;
            String[] args = {id};
            new MarkerSyncTask(this, statusId, null).execute(args);
        }
    }

    /**
     * Set up the messages adapter on the List, with a one-time guard.
     *
     * @param messages the messages list to display
     * @return true if the adapter was set up, false if it already exists (skipped)
     */
    public boolean setupMessagesAdapter(List<Message2> messages) {
        if (messagesAdapter == null) {
            this.appContext = Messages.ensureExecutor(this.appContext, null);
            messagesAdapter = new MessageAdapter(
                    Map_Activity.this,
                    this.accountMap,
                    messages,
                    new ListItemClickListener(Map_Activity.this, drawerList),
                    new MessageLongClickListener(Map_Activity.this, drawerList, findViewById(R.id.mainView)),
                    new OrderTag(Map_Activity.this, appContext));
            drawerList.setAdapter(messagesAdapter);
            return true;
        }
        return false;
    }

    /**
     * Ensures the background worker pool is initialized and ready.
     * Lazy-inits or re-creates the fixed-size ExecutorService.
     */
    public void ensureWorkerPool() {
        if (this.networkExecutor == null || this.networkExecutor.isShutdown()) {
            this.networkExecutor = Executors.newFixedThreadPool(4);
        }
    }

    /**
     * Runs a MapNoteTask for the given values on the UI thread.
     */
    public void showMarkerOnUi(final String text1, final String key, final int val,
                                 final String ident, final LatLng position) {
        runOnUiThread(new MapNoteTask(this, text1, val, ident, position, key));
    }

    /**
     * Reset the status texts to a dash and the accent color.
     */
    public final void resetStatusTexts() {
        this.addressText2.setText("—");
        this.addressText2.setTextColor(this.accentColor);
        this.dayWorkLabel2.setText("—");
        this.dayWorkLabel2.setTextColor(this.accentColor);
        this.altitudeText2.setText("—");
        this.altitudeText2.setTextColor(this.accentColor);
        this.addressLabel.setText("—");
        this.addressLabel.setTextColor(this.accentColor);
        this.altitudeText.setText("—");
        this.altitudeText.setTextColor(this.accentColor);
        this.distanceText.setText("—");
        this.distanceText.setTextColor(this.accentColor);
    }

    public final DownloadState helperCache = new DownloadState();

    public final List<MenuItem2> getMenuItems() {
        if (Session.accountSettings.whoami == null)
            return null;

        List<Permission> permissions = Session.accountSettings.whoami.getPermissions();
        IdentityStore identityStore = new IdentityStore();
        List<MenuItem2> menuItemsList = new ArrayList<>();
        if (identityStore.isAllowed(permissions, "FLEET", "ROUTEANIMATION"))
            menuItemsList.add(new MenuItem2(getString(R.string.routeAnimation), 0));
        if (identityStore.isAllowed(permissions, "MANAGEMENT", "AUTOREPORTS"))
            menuItemsList.add(new MenuItem2(getString(R.string.autoReports), 0));
        if (identityStore.isAllowed(permissions, "REPORT", "EXPLOITATION"))
            menuItemsList.add(new MenuItem2(getString(R.string.exploitation), 0));
        if (identityStore.isAllowed(permissions, "REPORT", "DAILYREPORT"))
            menuItemsList.add(new MenuItem2(getString(R.string.dailyReport), 0));
        if (identityStore.isAllowed(permissions, "REPORT", "DAILYACTIVITIESREPORT"))
            menuItemsList.add(new MenuItem2(getString(R.string.routesReport), 0));

        return menuItemsList.isEmpty() ? null : menuItemsList;
    }

    public static class LoadMessagesTask extends AsyncTask {
        public static final int DEFAULT_VALUE = 0;
        public final WeakReference<Map_Activity> activityRef;

        public LoadMessagesTask(Map_Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            Map_Activity activity = activityRef.get();
            if (activity != null && !activity.isWindowDestroyed()) {
                SwipeRefreshLayout swipeLayout = activity.findViewById(R.id.msgsSwipeRefresh);
                swipeLayout.setEnabled(false);
                swipeLayout.setRefreshing(true);
                swipeLayout.invalidate();
            }
        }

        @Override
        public Object doInBackground(Object[] params) {
            // Expects a Vehicle array with the car at index 0. A null car ends the task with a
            // null result, and onPostExecute then only resets the refresh layout.
            Vehicle state = ((Vehicle[]) params)[0];
            if (state == null)
                return null;
            
            state.messages = null;

            Map_Activity activity = activityRef.get();
            if (activity == null || activity.isWindowDestroyed())
                return null;

            activity.runOnUiThread(new MapUpdateTask(activity, 12));
            Messages m_msg = new Messages(activity);

            // fetch messages; the time limit is 10 s ahead of now, in seconds
            List<Message2> carMessages = new ArrayList<>();
            if (m_msg.appendMessages(activity.accountMap, activity.helperCache, state,
                    (int) ((System.currentTimeMillis() + 10000L) / 1000L), 200, false)) {
                if (state.messages != null && !state.messages.isEmpty()) {
                    String firstDriverId = "";
                    if (state.carEvent != null) {
                        firstDriverId = state.carEvent.firstDriverAccountId;
                    }

                    // Iterating under messagesLock keeps other threads that share this Vehicle
                    // from changing the list while it is copied into Message2 items.
                    synchronized (state.messagesLock) {
                        for (ChatMessage item : state.messages) {
                            carMessages.add(new Message2(
                                    firstDriverId,
                                    item.id,
                                    item.recipientId,
                                    item.type,
                                    item.attachmentType,
                                    item.sender,
                                    item.body,
                                    item.bodyId,
                                    item.SpannableBody,
                                    activity.sharedHelper.formatDateTime((item.time * 1000L)),
                                    item.fromMobile,
                                    item.status,
                                    item.messageAttachment,
                                    item.orderInformation,
                                    false));
                        }
                    }

                    return carMessages;
                }
            }

            return null;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onPostExecute(Object result) {
            List carMessages = (List) result;
            if (carMessages != null) {

                Map_Activity activity = activityRef.get();
                if (activity == null || activity.isWindowDestroyed())
                    return;

                // Fill in carMessages
                if (!activity.setupMessagesAdapter(carMessages)) {
                    if (activity.messagesAdapter != null) {
                        activity.messagesAdapter.clearItems();
                        List items = activity.messagesAdapter.items;
                        if (items != null) {
                            items.addAll(carMessages);
                        }

                        activity.messagesAdapter.notifyDataSetChanged();
                        activity.drawerList.post(new MapUpdateTask(activity, 13));
                    }
                }

                activity.toggleMessagesPanel(true, false, null);
            }

            Map_Activity activity = activityRef.get();
            if (activity != null && !activity.isWindowDestroyed()) {
                SwipeRefreshLayout swipeLayout = activity.findViewById(R.id.msgsSwipeRefresh);
                swipeLayout.setEnabled(true);
                swipeLayout.setRefreshing(false);
            }
        }
    }

    // Static UI Resources (Shared across instances/tasks)
    public static Dialog statusDialog;

    public ListItemManager listAdapterHelper;


    public static class EmptyTask extends AsyncTask<String, Void, List<NoteModels.NoteItem>> {

        public static final int TASK_ID = 0;

        public final WeakReference<Map_Activity> activityRef;


        @Override
        public List<NoteModels.NoteItem> doInBackground(String... params) {

            String carplate = params[0];

            if (carplate == null || carplate.isEmpty()) return null;

            Map_Activity activity = activityRef.get();
            if (activity == null || activity.isWindowDestroyed()) return null;

            ListItemManager helper = activity.listAdapterHelper;
            ListItemManager.LoadState loadState = activity.notesLoadState;
            Objects.requireNonNull(helper);

            // Fetch the notes of the vehicle and parse them
            List<NoteRecord> carNotes = null;
            if (loadState != null) {
                loadState.loaded = true;
                String path = "mobile/notes/vehicles/".concat(carplate);
                ServerApi.ApiResult response = helper.lock.getDataForPath(helper.context,
                                                                       (AccountSettings) Session.accountSettings.clone(), path,
                                                                       "getCarNotesAndParse_GET(".concat(path).concat(")"));
                // The loading flag is cleared after the request returns normally. If it throws,
                // the flag stays true.
                loadState.loaded = false;
                Map<String, Object> data = response.data;
                if (data != null) {
                    String received = (String) data.get("RECEIVED_DATA");
                    if (received != null && !received.isEmpty()) {
                        JSONArray array;
                        try {
                            array = new JSONArray(received);
                        } catch (JSONException e) {
                            Logger2.error("(parseCarNotes:JSONArray parse) ", e);
                            array = null;
                        }
                        if (array != null) {
                            carNotes = new ArrayList<>();
                            AppUtils mapper = AppUtils.InstanceHolder.instance;
                            for (int i = 0; i < array.length(); i++) {
                                try {
                                    JSONObject jsonObject = array.getJSONObject(i);
                                    NoteRecord record = new NoteRecord();
                                    ListItemManager.parseMessage(mapper, record, jsonObject);
                                    carNotes.add(record);
                                } catch (JSONException e) {
                                    Logger2.error("(parseCarNotes:JSONObject parse) ", e);
                                }
                            }
                        }
                    }
                }
            }

            if (carNotes == null || carNotes.isEmpty()) return null;

            List<NoteModels.NoteItem> adapterNotes = new ArrayList<>();
            for (NoteRecord s : carNotes) {
                
                NoteModels.NoteItem newItem = new NoteModels.NoteItem(s.id,s.created, 
                                                                    activity.sharedHelper.formatDateTime(s.created * 1000L),
                                                                    s.createdBy,
                                                                    s.title,
                                                                    s.content);
                adapterNotes.add(newItem);
            }
            
            return adapterNotes;
        }
        

        @Override
        public void onPostExecute(List<NoteModels.NoteItem> adapterNotes) {
            
            Map_Activity activity = activityRef.get();
            if (activity == null || activity.isWindowDestroyed()) {
                return;
            }    
            
            activity.findViewById(R.id.notesProgress).setVisibility(View.GONE);
            
            if (adapterNotes != null) {
                if (activity.listAdapterHelper.initAdapter(adapterNotes)) return;
                
                // 1. Clear old data
                if (activity.listAdapterHelper.adapter != null) {
                    activity.listAdapterHelper.adapter.clear();
                }
                // 2. Add new data
                activity.listAdapterHelper.adapter.addAll(adapterNotes);

                activity.listAdapterHelper.adapter.notifyDataSetChanged();
                
                //request layout
                activity.listAdapterHelper.listView.post(new MapUpdateTask(activity,
                                                                           11));
            }
        }
        

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            Map_Activity activity = activityRef.get();
            if (activity == null || activity.isWindowDestroyed()) {
                return;
            }

            // 1. Initialize if null (e.g. fresh start)
            if (activity.listAdapterHelper == null) {
                // Use 'activity' here, not 'Map_Activity.this'
                activity.listAdapterHelper = new ListItemManager(activity,
                                                                 (ListView) activity.findViewById(R.id.notesList),
                                                                 activity.new ItemLongClickListener());
            }

            // 2. Clear data if adapter is ready
            if (activity.listAdapterHelper.adapter != null) {
                synchronized (activity.cacheLock) {
                    ArrayAdapter adapter = activity.listAdapterHelper.adapter;
                    if (adapter != null) {
                        adapter.clear();
                    }
                }
                activity.listAdapterHelper.adapter.notifyDataSetChanged();
            }
        }


        public EmptyTask(Map_Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }
    }    

    public final Object markersLock = new Object();
    public final Object vehiclesLock = new Object();
    public AppCompatTextView primaryTextView;
    public AppCompatTextView secondaryTextView;
    public BroadcastReceiver broadcastReceiver;
    public static class NotesLoadTask extends AsyncTask<String, Integer, Void> {
        public final WeakReference<Map_Activity> activityRef;
        public final int loadMode;

        public NotesLoadTask(Map_Activity context, int mode, MapActivityToggle controller) {
            activityRef = new WeakReference<>(context);
            loadMode = mode;
        }

        @Override
        public Void doInBackground(String... notesUrls) {
            if (loadMode == 1) {
                Map_Activity activity = activityRef.get();
                if (activity == null || activity.isWindowDestroyed()) {
                    return null;
                }
                List<MapMarkerItem> parsedData = null;
                if (activity.listAdapterHelper == null) {
                    activity.listAdapterHelper = new ListItemManager(activity, (ListView) activity.findViewById(R.id.notesList), activity.new ItemLongClickListener());
                }
                ListItemManager listItemManager = activity.listAdapterHelper;
                // The settings are cloned so the request works on a snapshot, unaffected by later
                // changes to Session.accountSettings.
                Map<String, Object> response = listItemManager.lock.getDataForPath(listItemManager.context,
                        (AccountSettings) Session.accountSettings.clone(),
                        "mobile/notes/locations",
                        "getMapNotesAndParse_GET(".concat("mobile/notes/locations").concat(")")).data;
                if (response != null) {
                    String responseData = (String) response.get("RECEIVED_DATA");
                    if (responseData != null && !responseData.isEmpty()) {
                        JSONArray jsonArray;
                        try {
                            jsonArray = new JSONArray(responseData);
                        } catch (JSONException jsonArrayParse) {
                            Logger2.error("(parseMapNotes:" + "JSONArray parse" + ") ", jsonArrayParse);
                            jsonArray = null;
                        }
                        if (jsonArray != null) {
                            parsedData = new ArrayList<>();
                            AppUtils appHelperInstance = AppUtils.InstanceHolder.instance;
                            for (int i = 0; i < jsonArray.length(); ++i) {
                                try {
                                    JSONObject entry = jsonArray.getJSONObject(i);
                                    parsedData.add(ListItemManager.parseMarkerMessage(appHelperInstance, new MapMarkerItem(), entry));
                                } catch (JSONException jsonObjectParseReset) {
                                    Logger2.error("(parseMapNotes:" + "JSONObject parse" + ") ", jsonObjectParseReset);
                                }
                            }
                        }
                    }
                }
                synchronized (activity.notesLock) {
                    activity.notes = parsedData;
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            Map_Activity activity = activityRef.get();
            if (activity == null || activity.isWindowDestroyed()) {
                return;
            }
            activity.updateMarkers(loadMode);
            activity.isNameShown = false;
        }
    }

    public static class MarkerSyncTask extends AsyncTask<String, Integer, Void> {
        public final WeakReference<Map_Activity> activityRef;
        public final int loadMode;

        public MarkerSyncTask(Map_Activity context, int mode, MapActivityToggle controller) {
            activityRef = new WeakReference<>(context);
            loadMode = mode;
            Map_Activity mapActivity = activityRef.get();
            if (mapActivity == null || mapActivity.isWindowDestroyed()) {
                return;
            }

            mapActivity.loadCount = 0;
        }

        @Override
        public Void doInBackground(String... urls) {
            if (loadMode == 1 && !urls[0].isEmpty()) {
                Map_Activity activity = activityRef.get();
                if (activity == null || activity.isWindowDestroyed()) {
                    return null;
                }

                ServerApi serverApi = activity.clickHelper;
                AccountSettings settings = (AccountSettings) Session.accountSettings.clone();
                String url = urls[0];
                Object markersLock = activity.markersLock;
                Object vehiclesLock = activity.vehiclesLock;
                RouteData routeTrack = activity.routeTrack;
                ServerApi.ApiResult connectionState = new ServerApi.ApiResult();
                // The request is only sent when a connection can be made
                if (activity.sharedHelper.updateNetworkState(activity, connectionState)) {
                    serverApi.repeatRequest(activity, settings,
                            new RouteFetchTask(serverApi, activity, settings, url, markersLock, vehiclesLock, routeTrack));
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            Map_Activity activity = activityRef.get();
            if (activity == null || activity.isWindowDestroyed()) {
                return;
            }

            // This runs after the request has completed, so drawing uses the route and parking
            // points it left in routeTrack.
            activity.drawRouteTrack(loadMode);
            activity.updateParkingMarkers(loadMode);

            activity.isVoltageShown = false;
        }
    }

		
	//Les couleurs utilisées
	public int mode;
	
	public class MapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

		@Override
		public View getInfoWindow(Marker pin) {
			if (carStates == null) {
				return null;
			}
			Object tag = pin.getTag();
			if (tag instanceof RouteMarkerTag) { ///Animation des trajets
			} else {
				for (Vehicle carState : carStates) {
					if (carState.marker != null && pin.getId().equals(carState.marker.getId())) {
						if (carState.normalMarker) {
							return null;
						} else {
							return getLayoutInflater().inflate(R.layout.map_dummy_infowindow, null);
						}
					}
				}
			}
			return null;
		}

		@Override
		public View getInfoContents(Marker pin) {
			if (carStates == null) {
				return null;
			}
			Object tag = pin.getTag();
			if (tag instanceof RouteMarkerTag) { ///Animation des trajets
				RouteMarkerTag markerTag = (RouteMarkerTag) tag;
				if (markerTag.getType() == 2) {
					if (pinEventMarkers == null) {
						return null;
					}
					for (RouteAnimation.PinEventMarker marker : pinEventMarkers) {
						if (marker.marker == null) {
							continue;
						}
						if (marker.marker.getId().equals(pin.getId())) {
							View myContentsView = getLayoutInflater().inflate(R.layout.route_animation_custom_callout, null);
							((TextView) myContentsView.findViewById(R.id.routeAnimation_callout_title)).setText(marker.marker.getTitle());
							((TextView) myContentsView.findViewById(R.id.routeAnimation_callout_snippet)).setText(marker.marker.getSnippet());
							TextView tv = myContentsView.findViewById(R.id.routeAnimation_callout_geo);
							if (marker.geoData != null) {
								tv.setText(marker.geoData);
							}
							return myContentsView;
						}
					}
				}
			} else {
				for (Vehicle carState : carStates) {
					if (carState.marker != null && pin.getId().equals(carState.marker.getId())) {
						if (carState.normalMarker) {
							View myContentsView = getLayoutInflater().inflate(R.layout.map_custom_callout, null);

							((TextView) myContentsView.findViewById(R.id.callout_title)).setText(carState.marker.getTitle());
							((TextView) myContentsView.findViewById(R.id.callout_snippet)).setText(carState.marker.getSnippet());
							if (tag instanceof MarkerTag) {
								TextView tv = myContentsView.findViewById(R.id.callout_geo);
								tv.setText(((MarkerTag) tag).getGeoString());
								tv.setVisibility(View.VISIBLE);
							}

							return myContentsView;
						} else {
							return null;
						}
					}
				}
			}
			return null;
		}
	}
	
	public class InfoWindowClickListener implements GoogleMap.OnInfoWindowClickListener {  //Retire le marqueur et l'état du véhicule correspondant
		@Override
		public void onInfoWindowClick(Marker marker) {
			Vehicle state = findCarByMarker2(marker);
			if (state != null) {
				if (state.marker != null) {
					state.marker.remove();
					state.marker = null;
				}
				carStates.remove(state);
			}
		}
	}
	
	//***Carte***
	public static class MarkerRemoveRunnable implements Runnable {
		public final Vehicle pin;
		public final Map_Activity mapActivity;
		
		public MarkerRemoveRunnable(Map_Activity activity, Vehicle state) {
			mapActivity = activity;
			pin = state;
		} 
		
		@Override
		public void run() {
			if (pin == null) return; 
			new LoadMessagesTask(mapActivity).execute(new Vehicle[]{pin});
		}
	} 
	
	public class GeocodeRunnable implements Runnable {
		public final String address;
		public final Map_Activity mapActivity;
		
		public GeocodeRunnable(Map_Activity activity, String adr) {
			mapActivity = activity;
			address = adr;
		} 
		
		@Override
		public void run() {
			// A lookup is skipped for a null or empty address and while a notes load is running,
			// so requests do not overlap.
			if ((address != null) && !address.isEmpty() && !notesLoadState.loaded) {
				new EmptyTask(mapActivity).execute(new String[]{address});
			}
		}
	}

	public class ItemLongClickListener implements View.OnLongClickListener {
		public final Map_Activity mapActivity = Map_Activity.this, activity = mapActivity, outer = mapActivity;
		@Override
		public boolean onLongClick(View view) {
			int position = listAdapterHelper.listView.getPositionForView(view);
            PopupMenu popup = new PopupMenu(Map_Activity.this, view, 0, androidx.appcompat.R.attr.popupMenuStyle, 0);
            popup.getMenuInflater().inflate(R.menu.notes_item_longclick_menu, popup.getMenu());

            popup.show();

			// Set up the menu item click listener
            popup.setOnMenuItemClickListener(new NoteMenuListener(this, position));

			return true;
		}
	}

	public class BottomNavClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.bottomSettingsButton:
					openSettings(Map_Activity.this, null);
					break;
				case R.id.bottomNaviReportsButton:
				case R.id.bottomNaviOrdersButton:
					// Until the first vehicle update has come in, the reports and orders menus are
					// disabled; the tap is ignored.
					if (Session.dataReady.get() == 0) {
						break;
					}
					if (view.getId() == R.id.bottomNaviReportsButton) {
						List<MenuItem2> list = getMenuItems();
						if ((list == null) || list.isEmpty()) {
							return;
						}
						MessageDialog helper = new MessageDialog();
						helper.showListDialog(Map_Activity.this, null, new BadgeItemAdapter(Map_Activity.this, list), true, false,
								getString(R.string.close).toUpperCase(), new MapMenuClickListener(Map_Activity.this, helper), null);
					} else {
						List<String> list = buildOrderMenu();
						if (list == null) {
							return;
						}
						ArrayAdapter<String> adapter = new ArrayAdapter<>(Map_Activity.this, R.layout.item_single_centered, R.id.trips_txt, list);
						ListView listView = new ListView(Map_Activity.this);
						listView.setAdapter(adapter);
                        listView.setDivider(Map_Activity.this.getDrawable(R.drawable.listitem_divider));
						listView.setDividerHeight(1);
						AlertDialog.Builder builder = new AlertDialog.Builder(Map_Activity.this, R.style.DialogTheme); //Ne peut pas utiliser this
						builder.setCancelable(true);
						builder.setNegativeButton(getString(R.string.close), null);
						builder.setView(listView);
						AlertDialog dialog = builder.create();
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();
                        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(Map_Activity.this, R.color.deleteButton));
						listView.setOnItemClickListener(new MapMenuClickListener(Map_Activity.this, dialog));
					}
					break;
				case R.id.bottomNaviCarButton:
					startDataRefresh(1, null, null, true, false);
					break;
				default:
					break;
			}
		}
	}

    public int requestCode;

    public class ToggleListener implements CompoundButton.OnCheckedChangeListener
    {
        public ToggleListener() {}

        @Override
        public void onCheckedChanged( CompoundButton p_positionToCheck, boolean p_isChecked )
        {
            if( !p_positionToCheck.isPressed() ) return;

            View v = p_positionToCheck.getRootView();

            switch( p_positionToCheck.getId() )
            {
                case R.id.mapSettings_satellite:
                    ToggleButton regularMode = v.findViewById(R.id.mapSettings_standard);
                    carViewSettings.mapMode = 1;
                    p_positionToCheck.setChecked(true);
                    regularMode.setChecked(false);
                    sharedHelper.setMapType(googleMap, carViewSettings.mapMode);
                    break;
                case R.id.mapSettings_standard:
                    ToggleButton worksMode = v.findViewById(R.id.mapSettings_satellite);
                    carViewSettings.mapMode = 0;
                    p_positionToCheck.setChecked(true);
                    worksMode.setChecked(false);
                    sharedHelper.setMapType(googleMap, carViewSettings.mapMode);
                    break;

                case R.id.mapSettings_regions:
                    int currentActivationState;
                    View regionNotificationIcon = p_positionToCheck.getRootView().findViewById(R.id.mapSettingsRegionsNotification);

                    currentActivationState = (carViewSettings.regions ^= 1);
                    if( regionNotificationIcon != null ) regionNotificationIcon.setVisibility( (currentActivationState == 1) ? View.VISIBLE : View.GONE );

                    dataFetcher.updateRegions(carViewSettings.regions);
                    break;

                case R.id.mapSettings_carTraces:
                    loadItemDetails( (carViewSettings.carTracks ^= 1) );
                    break;

                case R.id.mapSettings_notes:
                    loadRoute( (carViewSettings.notes ^= 1) );
                    break;

                case R.id.mapSettings_carRegNumber:
                    carViewSettings.carViewMode = 1;
                    setCarDisplayToggles(Map_Activity.this, v, true, false, false);
                    scheduleRefresh(Map_Activity.this, true, true);
                    break;
                case R.id.mapSettings_carName:
                    carViewSettings.carViewMode = 2;
                    setCarDisplayToggles(Map_Activity.this, v, false, true, false);
                    scheduleRefresh(Map_Activity.this, true, true);
                    break;
                case R.id.mapSettings_carIcon:
                    carViewSettings.carViewMode = 3;
                    setCarDisplayToggles(Map_Activity.this, v, false, false, true);
                    scheduleRefresh(Map_Activity.this, true, true);
                    break;

                default:
                    break;
            }
            sharedHelper.saveViewMode(Map_Activity.this, "routeAnimation_map_cfg", carViewSettings);
        }
    }

    public class SendTextClickListener implements View.OnClickListener
    {
        public final Map_Activity mapActivity = Map_Activity.this;
        public SendTextClickListener() {}

        @Override
        public void onClick( final View p_view )
        {
            sharedHelper.hideKeyboard(Map_Activity.this, false, null);
            ServerApi.ApiResult result = new ServerApi.ApiResult();

            if( !sharedHelper.updateNetworkState(Map_Activity.this, result) )
            {
                MessageDialog dh = new MessageDialog();
                dh.showSimpleDialogIfActive(Map_Activity.this, getString(R.string.networkNotAvailable), result.errorMessage, getString(R.string.close));
                return;
            }

            AppCompatEditText editBox = ((View) p_view.getParent()).findViewById(R.id.msgsBodyWrite);
            String text = editBox.getText().toString();
            if( text.isEmpty() ) return;

            editBox.setText("");

            Vehicle selectedPin = findSelectedPin();
            if(selectedPin == null) return;

            AsyncTask.execute(new MapSyncTask(this, text, selectedPin) );
        }
    }

    public class AttachImageClickListener implements View.OnClickListener
    {
        public AttachImageClickListener() {}

        @Override
        public void onClick( View p_view )
        {
            sharedHelper.hideKeyboard(Map_Activity.this, false, null);
            Intent explorer = new Intent(Map_Activity.this, File_Explorer_Activity.class);
            explorer.putExtra("me_reduceImageSize", true);
            explorer.putExtra("me_previewMode", false);
            explorer.putExtra("me_calledID", Map_Activity.class.toString() );
            startActivityForResult(explorer, 10);
        }
    }

    public class SendNoteClickListener implements View.OnClickListener
    {
        public final Map_Activity mapActivity = Map_Activity.this;
        public SendNoteClickListener() {}

        @Override
        public void onClick( View p_view )
        {
            sharedHelper.hideKeyboard(Map_Activity.this, false, null);
            ServerApi.ApiResult result = new ServerApi.ApiResult();
            if( !sharedHelper.updateNetworkState(Map_Activity.this, result) )
            {
                MessageDialog dh = new MessageDialog();
                dh.showSimpleDialogIfActive(Map_Activity.this, getString(R.string.networkNotAvailable), result.errorMessage, getString(R.string.close));
                return;
            }

            Vehicle selectedPin = findSelectedPin();
            if( Session.accountSettings.ownerId.isEmpty() || selectedPin == null ) return;

            View v = (View) p_view.getParent();
            AppCompatEditText editBox = v.findViewById(R.id.msgsBodyWrite);
            String text = editBox.getText().toString();
            editBox.setText("");

            // The argument order differs from the text button, selecting a different MapSyncTask
            // constructor; the send runs off the UI thread.
            AsyncTask.execute( new MapSyncTask(this, selectedPin, text) );
        }
    }

    public class DrawerMenuClickListener implements View.OnClickListener
    {
        public DrawerMenuClickListener() {}

        @Override
        public void onClick( View p_view )
        {
            int entryID = (Integer)((SettingsMenuItem) p_view).getTag();
            DrawerLayout drawerLayout = findViewById(R.id.drawer);
            drawerLayout.closeDrawers();

            switch(entryID)
            {
                case R.string.settings:
                    openSettings(Map_Activity.this, null);
                    break;

                case R.string.closeApplication:
                    List<Vehicle> states = carStates;
                    showCloseConfirmation();
                    break;

                case R.string.about:
                    Intent animActivity = new Intent(Map_Activity.this, About_Activity.class);
                    startActivity(animActivity);
                    break;

                default:
                    break;
            }
            sharedHelper.saveViewMode(Map_Activity.this, "routeAnimation_map_cfg", carViewSettings);
        }
    }
}
