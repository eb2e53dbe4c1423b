/*
 * Forwards each list scroll callback to AlertController's indicator helper, together with the two
 * hint views fixed at construction.
 */
package app.ui;

import android.view.View;
import android.widget.AbsListView;

import androidx.appcompat.app.AlertController;

/**
 * Updates visibility of up/down shadow hints based on list's scroll position.
 */
public class ScrollShadowListener implements AbsListView.OnScrollListener {

    public final View topView;
    public final View bottomView;

    public ScrollShadowListener(AlertController aci, View topView, View bottomView) {
        this.topView = topView;
        this.bottomView = bottomView;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // no-op
    }

    @Override
    public void onScroll(AbsListView view, int first, int vis, int total) {
        // The first, vis and total values are ignored; on every callback the helper receives the
        // list itself and both hint views.
        AlertController.manageScrollIndicators(view, topView, bottomView);
    }

}
