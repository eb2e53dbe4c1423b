/*
 * Inflates the AppCompat tooltip layout once and prepares window layout parameters for showing it
 * as a translucent, wrap-content sub-panel with the tooltip animation. hide() removes the view
 * from the WindowManager only when it is currently attached.
 */
package app.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import androidx.appcompat.R;

public class TooltipPopup {
    public final Context context;
    public final View tooltipView;
    public final TextView messageView;
    public final WindowManager.LayoutParams params;
    public final Rect frameRect;
    public final int[] screenLocation;
    public final int[] anchorLocation;

    public TooltipPopup(Context context) {
        params = new WindowManager.LayoutParams();
        frameRect = new Rect();
        screenLocation = new int[2];
        anchorLocation = new int[2];

        this.context = context;

        // A null parent means the root layout parameters from the XML are not applied; the window
        // params below set the size instead.
        tooltipView = LayoutInflater.from(this.context).inflate(R.layout.abc_tooltip, null);
        messageView = (TextView) tooltipView.findViewById(ViewIds.message);

        params.setTitle(TooltipPopup.class.getSimpleName());
        params.packageName = this.context.getPackageName();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.format = PixelFormat.TRANSLUCENT;
        params.windowAnimations = R.style.Animation_AppCompat_Tooltip;
        // With both flags set, the tooltip never takes input focus or touches, so those go to the
        // windows beneath it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
    }

    public void hide() {
        // A view with no parent is not attached to any window, so removeView would fail; hide()
        // then does nothing, which makes repeated calls harmless.
        if (tooltipView.getParent() == null) {
            return;
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.removeView(tooltipView);
    }
}
