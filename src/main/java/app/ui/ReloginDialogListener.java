/*
 * Order on the button press: dismiss the prompt, start Settings_Activity with a flag bundle and a
 * custom transition, then clear the fragment back stack and finish the current activity.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.renrovel.mobile_terminal_4.activities.BaseClass_Activity;
import com.renrovel.mobile_terminal_4.activities.Settings_Activity;
import com.renrovel.mobile_terminal_4.helpers.ServerApi;

import pl.renrovel.seris_smart_gps.R;

/**
 * Close of the relogin prompt: opens the login form with RELOGIN_REQUIRED and closes the screen
 * the prompt was shown on.
 */
public final class ReloginDialogListener implements DialogInterface.OnClickListener {
    public final ServerApi api;
    public final BaseClass_Activity activity;

    public ReloginDialogListener(ServerApi api, BaseClass_Activity activity) {
        this.api = api;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Bundle args = new Bundle();
        args.putBoolean("RELOGIN_REQUIRED", true);
        Intent intent = new Intent(activity, Settings_Activity.class);
        // The flag travels inside a Bundle stored under BUNDLE_MSG__MESSAGE, so the receiving
        // screen has to read that bundle first, not a plain boolean extra.
        intent.putExtra("BUNDLE_MSG__MESSAGE", args);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_left, R.animator.zoom_out);
        if (activity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // A flag of 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE, so with a null name every
            // entry is popped; the check above skips the call when the stack is empty.
            activity.getSupportFragmentManager().popBackStack(null, 1);
        }
        activity.finish();
    }
}
