package com.renrovel.mobile_terminal_4.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import app.ui.Account;
import app.AccountSettings;
import app.ui.CarState;
import app.ui.DisplaySettings;
import app.ui.DownloadState;
import app.ui.MapCallbacks;
import app.MapHelper;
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

/**
 * The activity is the callback target for the map's marker, click, long-click, camera and polygon
 * events, as well as for the data and list-adapter callbacks declared in MapCallbacks.
 */
public class Map_Activity extends BaseClass_Activity implements GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener, GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraIdleListener, GoogleMap.OnPolygonClickListener,
        MapCallbacks.DataListener, MapCallbacks.ListAdapterCallback {
    /**
     * These static fields belong to the class, not to one activity instance. They persist when the
     * activity is recreated and are shared by every instance, so stale values can survive.
     */
    public static List<CarState> carList;
    public static Map<String, CarState> carMap;
    public static TreeSet<String> carIdSet;
    public static Map<String, Account> accountsByName;
    public static Map<String, Integer> cachedIndexes;
    public static Dialog progressDialog;
    public static AccountSettings accountSettings;
    public int accentColor;
    public AppCompatTextView headerTextView;
    public CarViewPager carViewPager;
    public ExecutorService networkExecutor;
    /**
     * Volatile makes writes visible to other threads without a lock. It does not make
     * read-modify-write steps atomic.
     */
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
    public boolean dataReady;
    public AppCompatTextView dayDrivingLabel;
    public AppCompatTextView temperatureText;
    public boolean isTemperatureShown;
    public AppCompatTextView distanceText;
    public AppCompatTextView sizeLabel;
    public AppCompatTextView voltageText;
    public volatile boolean isVoltageShown;
    /**
     * Because this counter is only volatile, an increment from two threads at once can lose an
     * update unless callers hold a common lock.
     */
    public volatile int loadCount;
    public AppCompatTextView durationText;
    public boolean durationVisible;
    public AppCompatTextView timeLabel;
    public long lastRefreshTime;
    public AppCompatTextView addressLabel;
    public SwitchCompat geoSwitch;
    public CarViewPager mainPager;
    public Runnable pendingClearTask;
    public ArrayList<String> selectedNames;
    public List<RouteAnimation.PinEventMarker> pinEventMarkers;
    public Map<String, Bitmap> bitmapCache;
    public TreeSet<String> selectedTags;
    public ExecutorService backgroundExecutor;
    public volatile boolean isRefreshing;
    public AppCompatTextView tiltText;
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
    public GoogleMap.CancelableCallback cameraCallback;
    public GoogleMap googleMap;
    public CameraPosition lastCameraPosition;
    public Marker selectedMarker;
    public ListItemManager listItemManager;
    public CarViewPager detailsPager;
    public MapSettings mapSettings;
    public RegionOverlay regionOverlay;
    public RouteData routeData;
    public CarState selectedCar;
    public MapNavigator mapNavigator;
    public MessageAdapter messagesAdapter;
    public ResourceHandle.Placeholder markerPlaceholder;
    public ResourceHandle markerHelper;
    public DownloadState downloadState;
    public Runnable pendingParkingTask;
    public String selectedMarkerId;
    public Thread workerThread;
    public ArrayList<String> activeIconIds;
    public List<MapMarkerItem> markerItems;
    public Map<String, Map<String, String>> accountMap;
    public TreeSet<String> iconFilterSet;
    public ExecutorService taskExecutor;
    /**
     * Only one pending task handle is kept here, so storing a new Future replaces the reference to
     * the previous one.
     */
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
     * Final fields are assigned once during construction and can never be reassigned, so every
     * thread sees the same object for the life of the activity.
     */
    public final DisplaySettings displaySettings = new DisplaySettings();
    // Lock and state objects shared between the UI thread and background workers
    public final Object notesLock = new Object();
    /**
     * Locking requires every party to synchronize on the same instance, which these final
     * references guarantee.
     */
    public final Object cacheLock = new Object();
    /**
     * The flag starts as false. Use compareAndSet to let only one caller switch it on.
     */
    public final AtomicBoolean isRunning = new AtomicBoolean();
    public final Object carListLock = new Object();
    public final Object accountsLock = new Object();
    /**
     * The counter starts at zero. Its atomic operations let threads update it without holding one
     * of the lock objects above.
     */
    public final AtomicInteger animationGuard = new AtomicInteger();
    /**
     * The instance comes from a static holder, so it is shared across activity instances rather
     * than created per activity.
     */
    public final AppUtils appUtils = AppUtils.Holder.INSTANCE;
    public final MapHelper mapHelper = new MapHelper();
    public final ListItemManager.Config listItemConfig = new ListItemManager.Config();
}
