/*
 * Keeps a news dialog's page dots and next/close button in step with a ViewPager2, reading all
 * views, texts and the context from the host. Each selection updates the dot drawables, the
 * button's text, color and arrow, and the dots' visibility; each scroll rebinds the host adapter.
 */
package app.ui;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.content.ContextCompat;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager2.widget.ViewPager2;

import pl.renrovel.seris_smart_gps.R;

public class PagerIndicatorListener extends ViewPager2.OnPageChangeCallback {

    public final NewsDialog host;

    public PagerIndicatorListener(NewsDialog pagerHost) {
        host = pagerHost;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        // Runs on every scroll frame, so the adapter rebinds while the user swipes.
        host.adapter.notifyDataSetChanged();
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        applyIndicatorState(position);
        applyButtonAppearance(position);
        applyIndicatorContainerVisibility(position);
    }


    /**
     * Every indicator child must be an ImageView; only the selected index gets the red drawable.
     */
    private void applyIndicatorState(int position) {
        int total = host.pageIndicator.getChildCount();

        for (int i = 0; i < total; i++) {
            ImageView iv = (ImageView) host.pageIndicator.getChildAt(i);
            Context context = host.context;
            int iconRes = i == position
                    ? R.drawable.page_indicator_active_red
                    : R.drawable.page_indicator_disabled_gray;

            iv.setImageDrawable(context.getDrawable(iconRes));
        }
    }

    private void applyButtonAppearance(int position) {
        // With three pages, position 2 is last: close text, accent color, no arrow.
        boolean isLastPage = position == host.adapter.getItemCount() - 1;
        Drawable rightArrow;

        if (isLastPage) {
            host.nextFinishButton.setText(host.closeText);
            host.nextFinishButton.setTextColor(ContextCompat.getColor(host.context, R.color.colorAccent));
            rightArrow = null;
        } else {
            host.nextFinishButton.setText(host.nextText);
            host.nextFinishButton.setTextColor(ContextCompat.getColor(host.context, R.color.positiveButton));

            rightArrow = host.context.getResources()
                    .getDrawable(R.drawable.ic_arrow_right_white, null);

            // Mutating the wrapped drawable keeps its tint from reaching other users of the same
            // resource.
            if (Build.VERSION.SDK_INT <= 21 && rightArrow != null) {
                rightArrow = DrawableCompat.wrap(rightArrow).mutate();
                rightArrow.setTint(ContextCompat.getColor(host.context, R.color.positiveButton));
            }
        }

        // A null right drawable clears the arrow set on an earlier page.
        host.nextFinishButton.setCompoundDrawablesWithIntrinsicBounds(null, null, rightArrow, null);
    }

    private void applyIndicatorContainerVisibility(int position) {
        // With three pages, position 0 hides the dots and position 1 shows them.
        boolean shouldHide = host.adapter.getItemCount() <= 1 || position <= 0;
        host.pageIndicator.setVisibility(shouldHide ? View.GONE : View.VISIBLE);
    }

}
