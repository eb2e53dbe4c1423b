/*
 * Scroll listener for a NestedScrollView that, on every scroll change, has AlertController update
 * the scroll indicators beside the given title and button panels.
 */
package app.ui;

import android.view.View;

import androidx.appcompat.app.AlertController;
import androidx.core.widget.NestedScrollView;

public class ScrollShadowListener2 implements NestedScrollView.OnScrollChangeListener {

        public final View titlePanel;
        public final View buttonPanel;

        /**
         * The AlertController argument is not kept, because manageScrollIndicators is called
         * statically.
         */
        public ScrollShadowListener2(AlertController alertController, View titlePanel, View buttonPanel) {

            this.titlePanel = titlePanel;
            this.buttonPanel = buttonPanel;
        }

        @Override
        public void onScrollChange(NestedScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            AlertController.manageScrollIndicators(view, this.titlePanel, this.buttonPanel);
        }
}
