/*
 * Hosts the accounts screen and picks which fragment to show from the launching intent and from
 * whether Map_Activity holds any accounts. When there are accounts and the intent has an
 * ACCOUNT_ID_SELECTED extra, an AccountsList_Fragment goes at the base of the back stack and
 * ChatListFragment is shown over it. Otherwise only an AccountsList_Fragment is shown. Back
 * presses pop fragments until one entry remains, then close the activity with a zoom animation.
 */
package com.renrovel.mobile_terminal_4.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.renrovel.mobile_terminal_4.helpers.AppUtils;
import com.uxcam.UXCam;

import app.ui.AccountsList_Fragment;
import app.ui.BackClickListener2;
import valvirel.ChatListFragment;

import java.util.Map;

import pl.renrovel.seris_smart_gps.R;

/**
 * Accounts list screen
 */
public class AccountsList_Activity extends BaseClass_Activity {
	public final AppUtils sharedHelper = AppUtils.InstanceHolder.instance;
	/**
	 * This is a flag, not an id: it is 1 when the intent carried ACCOUNT_ID_SELECTED and accounts
	 * exist, and 0 otherwise.
	 */
	public int accountIdSelected = 0;
	public static Map<String, Map<String, String>> accountsByType;
	/**
	 * True between onResume and onPause.
	 */
	public boolean resumed;
	public Button backButton;
	// 1 while a conversation has the toolbar
	public int toolbarMode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_accounts_list);

		sharedHelper.lockPortraitOrientation(this);
		UXCam.startWithKey("YOUR_UXCAM_APP_KEY");

		Toolbar toolbar = findViewById(R.id.routeAnimation_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle("");
		backButton = sharedHelper.createToolbarButton(this, toolbar);
		backButton.setText(getString(R.string.back));
		backButton.setOnClickListener(new BackClickListener2(this));

		Intent intent = getIntent();
		if (Map_Activity.accounts == null
				|| Map_Activity.accounts.size() == 0) {
			accountIdSelected = 0;
		} else {
			if (intent != null) {
				// Only whether the extra is present is checked; its value is ignored.
				accountIdSelected = intent.hasExtra("ACCOUNT_ID_SELECTED")
						? 1 : 0;
				// A missing PAGE_SELECTED reads as 0 and selects the drivers tab. Any other value,
				// for example 2, selects the freight forwarders tab.
				AccountsList_Fragment.selectedTab = intent.getIntExtra(
						"PAGE_SELECTED", 0
				) == 0
						? R.id.accountsList_driversButton
						: R.id.accountsList_freightForwardersButton;
			}
			// The base list is added only when the back stack is empty, so a recreated activity
			// with a restored stack does not add a second copy. This entry is the one
			// onBackPressed never pops.
			if (accountIdSelected != 0 &&
					getSupportFragmentManager().getBackStackEntryCount() == 0) {
				// Dodaj listę kont jako podstawowy fragment
				Fragment fragment = new AccountsList_Fragment();
				FragmentManager fragmentManager =
						getSupportFragmentManager();
				FragmentTransaction
						fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.add(
						R.id.containerView, fragment,
						AccountsList_Fragment.class.toString()
				);
				fragmentTransaction.addToBackStack(fragment.toString());
				fragmentTransaction.commit();
			}
		}
		Fragment chatListFragment;
		if (accountIdSelected == 0) {
			chatListFragment = new AccountsList_Fragment();
		} else {
			chatListFragment = new ChatListFragment();
		}

		// Aktualizuj fragment
		Fragment currentFragment = getCurrentFragment();
		// With no current fragment nothing matches, so the chosen fragment is shown. It is skipped
		// only when the current fragment already has the same class.
		if (!chatListFragment.getClass().toString().equals(
				currentFragment != null
						? currentFragment.getClass().toString() : ""
		)) {
			sharedHelper.showFragment(
					chatListFragment, this,
					intent == null ? null : intent.getExtras(),
					0
			);
		}
	}

	@Override
	public void onDestroy() {
		InputMethodManager imm =
				(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Hides any open soft keyboard using the window token while the window still exists.
		if (imm != null) {
			imm.hideSoftInputFromWindow(
					getWindow().getDecorView().getRootView().getWindowToken(),
					0
			);    // zamknij bieżącą klawiaturę
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Popping only while more than one entry remains keeps the base fragment. For example,
		// list plus chat (2 entries) pops back to the list, and a single entry closes the
		// activity.
		if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
			getSupportFragmentManager().popBackStack();
		} else {
			finish();
			overridePendingTransition(
					R.animator.zoom_in, R.animator.zoom_out
			);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		resumed = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		resumed = true;
		backButton.setText(getString(R.string.back));
	}

	public final Fragment getCurrentFragment() {
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			// Returns the first element of getFragments(), and only when the back stack is not
			// empty.
			return getSupportFragmentManager().getFragments().get(0);
		} else
			return null;
	}
}
