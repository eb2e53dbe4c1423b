/*
 * Shows the fleet status screen: a toolbar with a title and a tinted back button, plus two list
 * views for the previous and the current month that are looked up but given no adapter here. The
 * back arrow is tinted with SRC_ATOP, so the icon keeps its own shape and alpha while taking the
 * colour. Back, from either the toolbar button or the system key, finishes the screen with a
 * slide-out animation.
 */
package com.renrovel.mobile_terminal_4.activities;

import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.renrovel.mobile_terminal_4.helpers.AppUtils;
import com.uxcam.UXCam;

import app.ui.BackClickListener2;
import androidx.core.content.ContextCompat;

import pl.renrovel.seris_smart_gps.R;

public class FleetReport_Activity extends BaseClass_Activity {
    /**
     * Zero is also the default of an int field, so a new instance starts with this value in
     * selectedButtonId.
     */
    public static final int NO_SELECTION = 0;

    public final AppUtils helper = AppUtils.InstanceHolder.instance;

    public RecyclerView previousMonthList;
    public RecyclerView currentMonthList;

    /**
     * Holds a button's resource id; 0 until onCreate assigns one.
     */
    public int selectedButtonId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fleet_report);
        helper.lockPortraitOrientation(this);
        UXCam.startWithKey("YOUR_UXCAM_APP_KEY");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        TextView appCompatTextView = toolbar.findViewById(R.id.toolbar_title);

        String fleetReportTitle = getString(R.string.fleetStatus);
        appCompatTextView.setText(fleetReportTitle);

        Button toolbarButton = toolbar.findViewById(R.id.toolbar_button);
        // getDrawable can return null, in which case the button is left with no left icon and
        // shows only its text.
        Drawable drawable = getDrawable(R.drawable.rozwiniecie_lewo);
        if (drawable != null) {
            // BlendModeColorFilter exists only from API 29; older devices take the PorterDuff
            // overload with the same SRC_ATOP mode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                drawable.setColorFilter(new BlendModeColorFilter(ContextCompat.getColor(this, R.color.color2), BlendMode.SRC_ATOP));
            } else {
                drawable.setColorFilter(ContextCompat.getColor(this, R.color.color2), PorterDuff.Mode.SRC_ATOP);
            }
        }
        toolbarButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        toolbarButton.setText(getString(R.string.back));
        toolbarButton.setOnClickListener(new BackClickListener2(this));

        previousMonthList = findViewById(R.id.fleetReport_previousMonthRecycleView);
        currentMonthList = findViewById(R.id.fleetReport_currentMonthRecycleView);

        if(selectedButtonId != R.id.ordersPreview_inProgressButton) {
            selectedButtonId = R.id.ordersPreview_inProgressButton;
            final AppCompatButton previousMonth = findViewById(R.id.fleetReport_previousMonthButton);
            final AppCompatButton currentMonth = findViewById(R.id.fleetReport_currentMonthButton);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        // The same animation is passed for both the entering and the exiting screen.
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_out_right);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
