/*
 * Builds the about screen: a toolbar back button with an accent-tinted arrow that closes the
 * screen, the app version text, an info string, a policy link that opens a web page in an external
 * app, and a licence button wired to a separate click listener. All setup happens once in
 * onCreate, and onResume only restores the back button's label.
 */
package com.renrovel.mobile_terminal_4.activities;

import android.content.Intent;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.renrovel.mobile_terminal_4.helpers.AppUtils;
import com.uxcam.UXCam;

import app.ui.ActionClickListener;
import androidx.core.content.ContextCompat;
import app.ui.VersionInfo;

import pl.renrovel.seris_smart_gps.R;

/**
 * View to about screen
 */
public class About_Activity extends BaseClass_Activity {
	public Button backButton;
	public final AppUtils sharedHelper = AppUtils.InstanceHolder.instance;
	public static final int defaultFlag = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_about);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle("");

		backButton = toolbar.findViewById(R.id.toolbar_button);
		// Tint the back arrow with the toolbar accent colour
		Drawable drawable = getDrawable(R.drawable.rozwiniecie_lewo);
		if (drawable != null) {
			// BlendModeColorFilter exists only from API 29, so older devices use the PorterDuff
			// overload. Both use SRC_ATOP, so the colour replaces the icon's pixels but keeps its
			// shape.
			if (Build.VERSION.SDK_INT >= 29) {
				drawable.setColorFilter(new BlendModeColorFilter(
						ContextCompat.getColor(this, R.color.color2), BlendMode.SRC_ATOP));
			} else {
				drawable.setColorFilter(ContextCompat.getColor(this, R.color.color2),
						PorterDuff.Mode.SRC_ATOP);
			}
		}
		// If the drawable could not be loaded, null is passed and the button shows only its text.
		backButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

		backButton.setText(getString(R.string.back));
		backButton.setOnClickListener(v -> finish());

		sharedHelper.lockPortraitOrientation(this);
		UXCam.startWithKey("YOUR_UXCAM_APP_KEY");

		TextView apkVer = findViewById(R.id.apkVer);
		apkVer.setText(new VersionInfo(About_Activity.this).getVersionInfo());

		String aboutText = getString(R.string.appBasedOnKT4);
		TextView javaVer = findViewById(R.id.about_appInfo);
		javaVer.setText(aboutText);

		View horizontalRule = findViewById(R.id.about_policy);
		TextView policy = findViewById(R.id.about_policyLink);
		// The about_policy view is hidden and the link text is shown, whatever visibility the
		// layout sets.
		horizontalRule.setVisibility(View.GONE);
		policy.setVisibility(View.VISIBLE);
		policy.setOnClickListener(v -> {
			String url = "http://www.company.example";
			// An ACTION_VIEW intent with an http URI lets the system choose an app that can show
			// the page.
			Intent openURL = new Intent(Intent.ACTION_VIEW);
			openURL.setData(Uri.parse(url));
			startActivity(openURL);
		});

		Button licButton = findViewById(R.id.aboutLicBtn);
		licButton.setOnClickListener(new ActionClickListener(
				this, licButton
		));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Sets the back label again each time the screen comes back to the foreground, not only
		// when it is created.
		backButton.setText(getString(R.string.back));
	}
}
