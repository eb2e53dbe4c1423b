/*
 * Turns a click on any view it is attached to into the map activity's back action, as if back were
 * pressed.
 */
package app.ui;

import android.view.View;

import com.renrovel.mobile_terminal_4.activities.ExploitationMap_Activity;

public class BackClickListener implements View.OnClickListener {
    public final ExploitationMap_Activity activity;

    public BackClickListener(ExploitationMap_Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }
}
