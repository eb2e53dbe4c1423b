package com.renrovel.mobile_terminal_4.activities;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.renrovel.mobile_terminal_4.helpers.AppUtils;
import com.renrovel.mobile_terminal_4.model.SettingsMenuItem;
import com.renrovel.mobile_terminal_4.model.reports.routeAnimation.RouteAnimation;
import com.renrovel.mobile_terminal_4.viewPagers.CarViewPager;

import app.ui.Account;
import app.ui.AccountSettings;
import app.ui.Logger2;
import app.ui.AppState;
import app.ui.AppUpdateActivity;
import app.ui.DrawableNames;
import app.ui.BroadcastHelper;
import app.ui.CarState;
import androidx.core.content.ContextCompat;
import app.ui.DrawerMenuItem;
import app.ui.EtollSwitchListener;
import app.ui.Installation;
import app.ui.LicenseStore;
import app.ui.LocationClientHolder;
import app.ui.MapActionListener;
import app.ui.MapActivityHelper;
import app.ui.MapActivityToggle;
import app.ui.MapCallbacks;
import app.ui.MapDialogListener;
import app.ui.MapLocationListener;
import app.ui.MapLongClickListener;
import app.ui.MapMessageReceiver;
import app.ui.MapReadyHandler;
import app.ui.MapSettings;
import app.ui.MapTouchListener;
import app.ui.MarkerRegistry;
import app.ui.MessageDialog;
import app.ui.RefreshHelper;
import app.ui.RouteAnimationConfig;
import app.ui.StringCipher;
import app.ui.TextCodec;
import app.ui.ThemeHelper;
import app.ui.UpdateInfoListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.renrovel.seris_smart_gps.R;

public class Map_Activity extends BaseClass_Activity implements GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener, GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraIdleListener, GoogleMap.OnPolygonClickListener, MapCallbacks.DataListener, MapCallbacks.ListAdapterCallback {
	public static List<CarState> vehicles;
	public static Map<String, Account> accountsByLogin;
	public static Map<String, Integer> cachedIndexes;
	public static Dialog progressDialog;
	public static AccountSettings cacheHolder;
	public int initialButtonId;
	public AppCompatTextView voltageLabel;
	public CarViewPager notesViewPager;
	public AppCompatTextView dayWorkLabel;
	public boolean isReceiverRegistered;
	public AppCompatTextView startWorkingDay2Label;
	public AppCompatTextView temp5Label;
	public AppCompatTextView standByLabel;
	public AppCompatTextView dayDriving2Label;
	public AppCompatTextView rpmLabel;
	public CarViewPager messagesViewPager;
	public AppCompatTextView dayWork2Label;
	public AppCompatTextView temp4Label;
	public AppCompatTextView dayDrivingLabel;
	public AppCompatTextView dayRest2Label;
	public AppCompatTextView temp2Label;
	public AppCompatTextView fuelLabel;
	public AppCompatTextView startWorkingDayLabel;
	public long lastRefreshTime;
	public AppCompatTextView registrationNoLabel;
	public SwitchCompat sentSwitch;
	public CarViewPager driverViewPager;
	public List<RouteAnimation.PinEventMarker> pinEventMarkers;

	public final void setupActivity() {
		try {
			initStarted = true;
			String id = Installation.getStoredId();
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
						Logger2.error("(Instalation:createId) ", e);
						if (legacyId.isEmpty() && !storedId.isEmpty()) {
							installId = storedId;
						} else if (storedId.isEmpty() && !legacyId.isEmpty()) {
							installId = legacyId;
						}
					}
					if (installId == null || installId.isEmpty()) {
						installId = Installation.generateId();
						if (!installId.isEmpty()) {
							File newSettingsDir = new File(getExternalFilesDir(null).getAbsolutePath(), "A4M_Settings");
							newSettingsDir.mkdir();
							Installation.writeId(new File(storageRoot, "A4M_Settings"), installId);
							Installation.writeId(new File(newSettingsDir, "instID"), installId);
						}
					}
					Installation.installId = installId;
				}
			}
			AppState.accountLoaded = false;
			AppState.currentAccount = new AccountSettings();
			LicenseStore licenseStore = new LicenseStore(this);
			AccountSettings currentAccount = AppState.currentAccount;
			ArrayList<AccountSettings> accounts = new ArrayList<>();
			StringCipher cipher = new StringCipher(11);
			AppUtils helper = AppUtils.holder.sharedHelper;
			String savedLicenseKey = helper.getStringPref(this, null, "licenseKey", "");
			boolean converted = helper.getBooleanPref(this, "common_cfg", "licensesConverted", false);
			if (!converted) {
				// Accounts from the old XML config are converted once into lic.json
				ArrayList<AccountSettings> oldAccounts = new ArrayList<>();
				File file = new File(LicenseStore.oldConfigPath);
				if (file.exists()) {
					try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
						ArrayList<String> lines = new ArrayList<>();
						String text;
						while ((text = reader.readLine()) != null) {
							lines.add(text);
						}
						if (lines.size() > 0) {
							ArrayList<String> block = new ArrayList<>();
							StringCipher xmlCipher = new StringCipher(11);
							int startIndex = 0;
							while (true) {
								AppUtils xmlHelper = AppUtils.holder.sharedHelper;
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
								account.login = xmlCipher.decrypt(xmlHelper.getXmlValue(block, "login"));
								account.pass = xmlCipher.decrypt(xmlCipher.decrypt(xmlCipher.decrypt(xmlHelper.getXmlValue(block, "hash"))));
								account.refreshToken = xmlCipher.decrypt(xmlHelper.getXmlValue(block, "refreshToken"));
								String serverText = xmlHelper.getXmlValue(block, "server");
								int server = 0;
								try {
									server = Integer.parseInt(serverText);
								} catch (NumberFormatException e) {
								}
								account.server = server;
								account.licenseName = xmlHelper.getXmlValue(block, "licenseName");
								account.licenseKey = xmlHelper.getXmlValue(block, "licenseKeyId");
								account.serverAddress = "";
								account.isPrivate = false;
								if (!xmlHelper.getXmlValue(block, "serverProd").isEmpty()) {
									account.isProdDev = Boolean.parseBoolean(xmlHelper.getXmlValue(block, "serverProd"));
								} else {
									account.isProdDev = true;
								}
								account.port = 0;
								oldAccounts.add(account);
								if (!savedLicenseKey.isEmpty() && account.licenseKey.equals(savedLicenseKey)) {
									licenseStore.applyAccount(account, false);
								}
							}
						}
					} catch (FileNotFoundException e) {
						Logger2.error("(readLicensesOld) read config file open error", e);
					} catch (IOException e) {
						Logger2.error("(readLicensesOld) read config file IO exception", e);
					}
				}
				if (oldAccounts.isEmpty()) {
					Context context = licenseStore.context;
					if (context != null) {
						SharedPreferences.Editor editor = context.getSharedPreferences("common_cfg", 0).edit();
						editor.putBoolean("licensesConverted", true);
						editor.apply();
					}
				} else {
					JSONArray array = new JSONArray();
					boolean selected = false;
					for (AccountSettings account : oldAccounts) {
						try {
							JSONObject object = new JSONObject();
							object.put("login", cipher.encrypt(account.login));
							object.put("hash", cipher.encrypt(cipher.encrypt(cipher.encrypt(account.pass))));
							object.put("refreshToken", cipher.encrypt(account.refreshToken));
							object.put("licenseName", account.licenseName);
							object.put("serverProd", account.isProdDev);
							object.put("server", account.server);
							if (account.licenseKey.isEmpty()) {
								account.licenseKey = LicenseStore.generateLicenseKey();
							}
							object.put("licenseKeyId", account.licenseKey);
							if (account.login.isEmpty() || account.pass.isEmpty()) {
								continue;
							}
							array.put(object);
							accounts.add(account);
							if (!selected && !savedLicenseKey.isEmpty() && account.licenseKey.equals(savedLicenseKey)) {
								selected = true;
								licenseStore.copyAccount(currentAccount, account);
							}
						} catch (JSONException e) {
							Logger2.error("(readLicenses:JSONObject parse) ", e);
						}
					}
					if (array.length() > 0) {
						AppUtils prefsHelper = AppUtils.holder.sharedHelper;
						prefsHelper.putBooleanPref(licenseStore.context, "common_cfg", "licensesConverted", true);
						prefsHelper.saveTextFile(LicenseStore.licensesDir, "lic.json", array.toString());
					}
				}
			} else {
				String json = helper.readTextFile(new File(LicenseStore.licensesFilePath).toString());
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
								object = (JSONObject) array.get(i);
							} catch (JSONException e) {
								Logger2.error("(readLicenses:JSONObject parse) ", e);
								continue;
							}
							AccountSettings account = new AccountSettings();
							AppUtils jsonHelper = AppUtils.holder.sharedHelper;
							account.login = cipher.decrypt(jsonHelper.getJsonString(object, "login"));
							account.pass = cipher.decrypt(cipher.decrypt(cipher.decrypt(jsonHelper.getJsonString(object, "hash"))));
							account.refreshToken = cipher.decrypt(jsonHelper.getJsonString(object, "refreshToken"));
							account.server = jsonHelper.getJsonInt(object, "server", 0);
							account.licenseName = jsonHelper.getJsonString(object, "licenseName");
							account.licenseKey = jsonHelper.getJsonString(object, "licenseKeyId");
							account.serverAddress = "";
							account.isPrivate = false;
							account.isProdDev = jsonHelper.getJsonBoolean(object, "serverProd", false);
							account.port = 0;
							accounts.add(account);
							if (!selected && !savedLicenseKey.isEmpty() && account.licenseKey.equals(savedLicenseKey)) {
								licenseStore.copyAccount(currentAccount, account);
								selected = true;
							}
						}
					}
				}
			}
			AppState.accounts = accounts;
			ThemeHelper.applyTheme(this, themeSettings);
			setContentView(R.layout.activity_map);
			messageReceiver = new MapMessageReceiver(this);
			IntentFilter filter = new IntentFilter();
			filter.addAction("MAP_ACTIVITY_RECEIVER");
			BroadcastHelper.getInstance(this).registerReceiver(messageReceiver, filter);
			isReceiverRegistered = true;
			AppState.currentAccount.whoami = new TextCodec().decode(AppState.currentAccount.whoami);
			initToolbar();
			Bundle bundleExtra = getIntent().getBundleExtra("BUNDLE_MSG__MESSAGE");
			if (bundleExtra != null) {
				String accessToken = bundleExtra.getString("PARAM_VALUE__ACCESS_TOKEN");
				if (accessToken != null && !accessToken.isEmpty()) {
					AppState.currentAccount.accessToken = accessToken;
				}
			}
			AccountSettings pendingAccount = cacheHolder;
			if (pendingAccount != null && pendingAccount.licenseKey.isEmpty()) {
				AppState.currentAccount = cacheHolder;
			}
			AppState.currentAccount.isPrivate = false;
			mapController.setAccount(AppState.currentAccount);
			RouteAnimationConfig animationConfig = routeAnimationConfig = new RouteAnimationConfig();
			mapController.loadConfig(this, "routeAnimation_map_cfg", animationConfig);
			AppState.mapSettings = new MapSettings();
			mapController.loadMapSettings(getApplicationContext(), AppState.mapSettings);
			vehicles = new ArrayList<>();
			carFilterSet = new TreeSet<>();
			checkedCarSet = new TreeSet<>();
			markerRegistry = new MarkerRegistry();
			pinEventMarkers = new ArrayList<>();
			AppState.updateCounter.set(0);
			AppState.refreshCounter.set(0);
			AppState.loadCounter.set(0);
			runningTasks.set(0);
			AppState.lastUpdateTime = 0L;
			executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
			initBackgroundTasks();
			selectedIndex = -1;
			selectedMarkerId = "";
			blackColor = ContextCompat.getColor(this, R.color.text_black);
			redColor = ContextCompat.getColor(this, R.color.red);
			updateDrawerUser(AppState.currentAccount);
			LinearLayout drawerView = (LinearLayout) findViewById(R.id.drawerView);
			ArrayList<DrawerMenuItem> menuItems = new ArrayList<>();
			DrawerMenuClickListener menuClickListener = new DrawerMenuClickListener(null);
			menuItems.add(new DrawerMenuItem(getResources().getString(R.string.settings), R.drawable.settings, R.string.settings, 1, 0));
			menuItems.add(new DrawerMenuItem(getResources().getString(R.string.about), R.drawable.info, R.string.about, 1, 0));
			menuItems.add(new DrawerMenuItem(getResources().getString(R.string.closeApplication), R.drawable.logout,
					R.string.closeApplication, 1, 0));
			for (DrawerMenuItem menuItem : menuItems) {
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
				((TextView) item.findViewById(R.id.drawerItemText)).setText(menuItem.getTitle());
				drawerView.addView(item);
				item.setOnClickListener(menuClickListener);
			}
			bitmapCache = new HashMap<>();
			mapController.attachActivity(this);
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
			registrationNoLabel = (AppCompatTextView) findViewById(R.id.lbRegistrationNo);
			voltageLabel = (AppCompatTextView) findViewById(R.id.lbVoltage);
			rpmLabel = (AppCompatTextView) findViewById(R.id.lbRPM);
			fuelLabel = (AppCompatTextView) findViewById(R.id.lbFuel);
			satellitesLabel = (AppCompatTextView) findViewById(R.id.lbSat);
			batteryLabel = (AppCompatTextView) findViewById(R.id.lbBatLevel);
			geofenceLabel = (AppCompatTextView) findViewById(R.id.lbGeo);
			carVoltageLabel = (AppCompatTextView) findViewById(R.id.lbVCarMain);
			accuVoltageLabel = (AppCompatTextView) findViewById(R.id.lbVaccu);
			kmCounterLabel = (AppCompatTextView) findViewById(R.id.lbKmCounter);
			temp1Label = (AppCompatTextView) findViewById(R.id.lbTemp1);
			temp2Label = (AppCompatTextView) findViewById(R.id.lbTemp2);
			temp3Label = (AppCompatTextView) findViewById(R.id.lbTemp3);
			temp4Label = (AppCompatTextView) findViewById(R.id.lbTemp4);
			temp5Label = (AppCompatTextView) findViewById(R.id.lbTemp5);
			temp6Label = (AppCompatTextView) findViewById(R.id.lbTemp6);
			adBlueLabel = (AppCompatTextView) findViewById(R.id.lbAdBlue);
			totalWeightLabel = (AppCompatTextView) findViewById(R.id.totalWeight);
			etollSwitch = (SwitchCompat) findViewById(R.id.etoll_switch);
			sentSwitch = (SwitchCompat) findViewById(R.id.sent_switch);
			findViewById(R.id.carAddTemperatureAlarm).setOnClickListener(new MapActionListener(this, 0));
			findViewById(R.id.carMakeCall).setOnClickListener(new MapActionListener(this, 1));
			findViewById(R.id.selectedVehicleCheck).setOnClickListener(new MapActionListener(this, 2));
			findViewById(R.id.selectedVehicleButton).setOnClickListener(new MapActionListener(this, 3));
			EtollSwitchListener switchListener = new EtollSwitchListener(this);
			etollSwitch.setOnCheckedChangeListener(switchListener);
			sentSwitch.setOnCheckedChangeListener(switchListener);
			resetLabels();
			driverViewPager = (CarViewPager) findViewById(R.id.driverVP);
			driverRegistrationNoLabel = (AppCompatTextView) findViewById(R.id.lbDriverRegistrationNo);
			dayDrivingLabel = (AppCompatTextView) findViewById(R.id.lbDayDriving);
			dayWorkLabel = (AppCompatTextView) findViewById(R.id.lbDayWork);
			standByLabel = (AppCompatTextView) findViewById(R.id.lbStandBy);
			dayRestLabel = (AppCompatTextView) findViewById(R.id.lbDayRest);
			startWorkingDayLabel = (AppCompatTextView) findViewById(R.id.lbStartWorkingDay);
			driver2RegistrationNoLabel = (AppCompatTextView) findViewById(R.id.lbDriverRegistrationNo2);
			dayDriving2Label = (AppCompatTextView) findViewById(R.id.lbDayDriving2);
			dayWork2Label = (AppCompatTextView) findViewById(R.id.lbDayWork2);
			standBy2Label = (AppCompatTextView) findViewById(R.id.lbStandBy2);
			dayRest2Label = (AppCompatTextView) findViewById(R.id.lbDayRest2);
			startWorkingDay2Label = (AppCompatTextView) findViewById(R.id.lbStartWorkingDay2);
			resetInfoTexts();
			resetStatusTexts();
			notesViewPager = (CarViewPager) findViewById(R.id.noteVP);
			findViewById(R.id.note_mainView).findViewById(R.id.send)
					.setOnClickListener(new NoteSendClickListener(null));
			messagesViewPager = (CarViewPager) findViewById(R.id.msgsVP);
			View messagesMainView = findViewById(R.id.msgsVP_mainView);
			messagesMainView.findViewById(R.id.send)
					.setOnClickListener(new SendTextClickListener(null));
			View attachButton = messagesMainView.findViewById(R.id.msgAttach);
			attachButton.setVisibility(View.VISIBLE);
			attachButton.setOnClickListener(new AttachImageClickListener(null));
			SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.msgsSwipeRefresh);
			swipeRefreshLayout.setOnRefreshListener(new RefreshHelper(this, swipeRefreshLayout));
			((FloatingActionButton) findViewById(R.id.mapShowSettings)).setOnClickListener(new MapActionListener(this, 4));
			((FloatingActionButton) findViewById(R.id.closeNaviBtn_fab)).setOnClickListener(new MapActionListener(this, 5));
			bottomPanel = findViewById(R.id.bottomSwipePanel);
			messagesList = (ListView) findViewById(R.id.msgsList);
			runOnUiTask(0);
			View alarmsLayout = findViewById(R.id.alarms_counter_notificationLayout);
			TextView alarmsNotify = (TextView) findViewById(R.id.alarmsNotify);
			alarmsLayout.setVisibility(View.GONE);
			postUiUpdate();
			findViewById(R.id.msgsNotifyButton).setOnClickListener(new MapActionListener(this, 6));
			int buttonId = initialButtonId;
			if (buttonId == R.id.driverBtn) {
				selectBottomTab(R.id.driverBtn, false);
			} else if (buttonId == R.id.messagesBtn) {
				selectBottomTab(R.id.messagesBtn, false);
			} else if (buttonId == R.id.notesBtn) {
				selectBottomTab(R.id.notesBtn, false);
			} else {
				selectBottomTab(R.id.carBtn, false);
			}
			View panel = bottomPanel;
			ViewGroup.LayoutParams layoutParams = panel.getLayoutParams();
			layoutParams.height = mapController.getPanelHeight(0);
			panel.setLayoutParams(layoutParams);
			MapTouchListener slideListener = new MapTouchListener(this, new MapActivityToggle(this));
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
			AppUpdateActivity updateActivity = new AppUpdateActivity(this);
			routeHelper = updateActivity;
			Log.i("!!!", "checkForNewVersionGooglePlay:enter");
			updateActivity.appUpdateInfoTask.addOnSuccessListener(new UpdateInfoListener(updateActivity));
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
			SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map);
			if (mapFragment != null) {
				locationListener = new MapLocationListener(this);
				mapFragment.getMapAsync(new MapReadyHandler(this));
			} else {
				Logger2.error("(initGoogleMaps) map fragment = null", null);
			}
			LocationClientHolder clientHolder = locationClient;
			synchronized (clientHolder) {
				if (clientHolder.apiClient == null) {
					clientHolder.apiClient = new GoogleApiClient.Builder(clientHolder.context)
							.addConnectionCallbacks(clientHolder)
							.addOnConnectionFailedListener(clientHolder)
							.addApi(LocationServices.API).build();
				}
			}
			LocationClientHolder connectHolder = locationClient;
			boolean shouldConnect = connectHolder.shouldConnect;
			GoogleApiClient apiClient = connectHolder.apiClient;
			if (apiClient != null && shouldConnect) {
				apiClient.connect();
			}
			activityHelper = new MapActivityHelper(this);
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
			throw sneakyThrow(throwable);
		}
	}
}
