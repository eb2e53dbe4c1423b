/*
 * Compound view that inflates a layout straight into itself, bolds the text view with the
 * driver_selected id and lays its children out vertically.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.renrovel.seris_smart_gps.R;

public class AlarmState extends LinearLayout {
    public AlarmState(Context context, AttributeSet attrs) {
        super(context, attrs);

        // With this as parent and attachToRoot true, the inflated views become children of this
        // layout, so the findViewById below can find them.
        LayoutInflater.from(context).inflate(R.layout.reports_selected_car, this, true);
        TextView tvDriver = findViewById(R.id.driver_selected);

        tvDriver.setTypeface(tvDriver.getTypeface(), Typeface.BOLD);
        this.setOrientation(LinearLayout.VERTICAL);

    }
}
