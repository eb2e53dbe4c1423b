/*
 * Hosts one fragment container and a toolbar back button. On first creation it picks the fragment
 * from the intent's bundle. Later screens sit on the fragment back stack, which onBackPressed
 * unwinds before closing the activity.
 */
package com.renrovel.mobile_terminal_4.activities;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.renrovel.mobile_terminal_4.helpers.AppUtils;

import app.ui.BackClickListener2;
import app.ui.SettingsFragment;
import pl.renrovel.seris_smart_gps.R;
import valvirel.LoginActivity;

/**
 * Options screen: the options menu, or the login form when the intent's BUNDLE_MSG__MESSAGE asks
 * for a relogin (the bundle becomes the form's arguments). The other settings screens replace
 * these in R.id.containerView.
 */
public class Settings_Activity extends BaseClass_Activity {
	public static int settingsState;
	public final AppUtils sharedHelper = AppUtils.InstanceHolder.instance;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		sharedHelper.lockPortraitOrientation(this);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle("");
		sharedHelper.createToolbarButton(this, toolbar).setOnClickListener(new BackClickListener2(this));

		// A recreated activity has its fragments restored by the fragment manager, so adding one
		// again here would stack a second copy.
		if (savedInstanceState == null) {
			Bundle message = getIntent().getBundleExtra("BUNDLE_MSG__MESSAGE");
			Fragment fragment;
			// With a default of false, a missing key or a missing bundle shows the menu.
			if (message != null && message.getBoolean("RELOGIN_REQUIRED", false)) {
				fragment = new LoginActivity();
				fragment.setArguments(message);
			} else {
				fragment = new SettingsFragment();
			}
			// The tag is the class's toString, for example "class app.ui.SettingsFragment", so the
			// fragment can be found by that string.
			getSupportFragmentManager().beginTransaction()
					.add(R.id.containerView, fragment, fragment.getClass().toString())
					.commit();
		}
	}

	/**
	 * Goes back through the settings screens, then closes.
	 */
	@Override
	public void onBackPressed() {
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			getSupportFragmentManager().popBackStack();
		} else {
			finish();
			overridePendingTransition(R.animator.zoom_in, R.anim.slide_out_right);
		}
	}
}
