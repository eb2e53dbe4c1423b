package com.renrovel.mobile_terminal_4;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.WindowManager;

import app.ui.ActivityProvider;
import app.ui.AlertRunnable;
import app.ui.Logger2;
import app.ui.NotificationAlert;
import app.ui.SettingsHolder;

import java.io.File;
import java.util.Random;
import java.util.concurrent.ExecutorService;

import pl.renrovel.seris_smart_gps.R;

/**
 * Application-wide hub: keeps static app state and tracks the current and previous activity
 * through lifecycle callbacks so non-UI code can reach a live Context.
 */
public class MobileTerminalApp extends Application implements ActivityProvider,
		Application.ActivityLifecycleCallbacks {
	public static final String fileSeparator = File.separator;
	
	public static ExecutorService executor;
	
	public static boolean resumed;
	
	public static final Random random = new Random();

	public static NotificationAlert mainController;
	
	public static String emptyText = "";

	public static Context appContext;

	// Camera photo of the file explorer: its path, and 0 while the capture is valid
	public static String capturedPhotoPath;
	public static int captureState;
	
	public Activity currentActivity;
	public Activity previousActivity;
	
	public static int _alertCounter = 0;

	// The unread alert count; Messages.createMessageNotification clears it when told to remove the badge
	public void setBadgeCount(int count) {
		_alertCounter = count;
	}
	
	public void playAlert(int alertNumber)
	{
		// Plays only when the controller is fully set up; otherwise it is reassigned and the alert
		// is posted to the main thread after 250 ms.
		if(mainController!=null && mainController.enabled && mainController.soundPool!=null && mainController.soundIds!=null)
		{
			mainController.playAlert(alertNumber);
		}
		else
		{
			mainController = NotificationAlert.InstanceHolder.instance;
			// retry once the controller has had time to initialize
			new Handler(Looper.getMainLooper()).postDelayed(new AlertRunnable(alertNumber), 250);
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so code run later in onCreate can already use the static context.
		MobileTerminalApp.appContext = this;
		
		registerActivityLifecycleCallbacks(this); //для отслеживания текущей активити
		
		String filesPath = getFilesDir().toString();
		String externalPath = getExternalFilesDir(null).getAbsolutePath();
		Logger2.storageRoot = new File(getExternalFilesDir(null).getAbsolutePath()).getParentFile().getParent();
		
		Logger2.filesPath = filesPath;
		Logger2.externalPath = externalPath;
		
    SettingsHolder.packageName = getPackageName();
		SettingsHolder.density = getResources().getDisplayMetrics().density;
		int densityDpi = getResources().getDisplayMetrics().densityDpi;
    
		boolean isTablet = false;
		WindowManager mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		if (mWindowManager != null) {
			@SuppressWarnings("deprecation")
			Display mDisplay = mWindowManager.getDefaultDisplay();
			Point point = new Point();
			mDisplay.getRealSize(point);
			double widthInches = point.x / (double) densityDpi;
			double heightInches = point.y / (double) densityDpi;
			double screenDiagonal = Math.sqrt(widthInches * widthInches + heightInches * heightInches);
			// Rounds the diagonal to two decimals, e.g. 1080x1920 px at 420 dpi gives about 5.25
			// inches, below the 7-inch tablet threshold.
			double roundedScreenDiagonal = Math.round(screenDiagonal * 100) / (float) 100;
			isTablet = roundedScreenDiagonal >= 7.0;
		} else {
			// Without a WindowManager, tablet detection falls back to the resource flag instead of
			// measuring the screen.
			isTablet = getResources().getBoolean(R.bool.is_tablet);
		}
    
		SettingsHolder.isTablet = isTablet;
    
		mainController = NotificationAlert.InstanceHolder.instance;		
	}
	
	@Override
	public Context getCurrentContext() {
		return currentActivity;
	}
	
	@Override
	public Context getLastContext() {
		return previousActivity;
	}
	
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		if(executor!=null) executor.shutdownNow();
		unregisterActivityLifecycleCallbacks(this);
	}
	
	@Override
	public void onActivityCreated(Activity activity, Bundle arg1) {
		previousActivity = activity;
		currentActivity = activity;
	}


	@Override
	public void onActivityDestroyed(Activity activity) {
		// Both references are cleared only when the destroyed activity is the last one recorded,
		// so destroying an older activity leaves the current one intact.
		if (activity != null && activity.equals(previousActivity)) {
			previousActivity = null;
			currentActivity = null;
	    }
	}

	@Override
	public void onActivityPaused(Activity activity) {
		resumed = false;
		// Only the activity being paused is dropped, so getCurrentContext returns null while
		// nothing is in the foreground, but getLastContext still returns it.
		if (activity != null && activity.equals(currentActivity))
			currentActivity = null;
	}

	@Override
	public void onActivityResumed(Activity activity) {
		// Resume records the activity in both fields, so after a pause previousActivity still
		// points at the most recently resumed one.
		resumed = true;
		previousActivity = activity; 
		currentActivity = activity;		
	}

	@Override
	public void onActivitySaveInstanceState(Activity arg0, Bundle arg1) {}

	@Override
	public void onActivityStarted(Activity activity) {
		previousActivity = activity;
		currentActivity = activity;
	}

	@Override
	public void onActivityStopped(Activity arg0) {}
	
}
