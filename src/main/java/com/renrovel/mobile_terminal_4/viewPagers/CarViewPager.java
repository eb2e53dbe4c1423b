/*
 * Builds a swipeable pager whose pages are the child views declared inside it in the layout, with
 * a row of dots and two icon strips that follow the current page. On attach it counts its children
 * and keeps them all alive. If its id is carVP or driverVP, it looks up the dot row and the icon
 * views in its parent and builds one dot per page. It then installs an adapter that serves the
 * children as pages, and a listener that recolours the dots and switches the icon strips. Its
 * height follows its first child, and a flag can turn swiping off.
 */
package com.renrovel.mobile_terminal_4.viewPagers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import androidx.core.content.ContextCompat;

import pl.renrovel.seris_smart_gps.R;

public class CarViewPager extends ViewPager {

    // Точки для ViewPager
    public TextView[] dotViews;
    /**
     * Number of child views counted on attach; the adapter and both dot loops use it as the page
     * count.
     */
    public int pageCount;
    public View linesIcons;
    public View linesIconsAttachment;
    /**
     * When false, touches are neither intercepted nor handled, so the user cannot swipe between
     * pages.
     */
    public boolean pagingEnabled = true;

    public CarViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Read before the adapter is set, so it counts the pages declared in the layout XML.
        pageCount = this.getChildCount();
        // A limit of pageCount - 1 keeps every page attached, which matches the empty destroyItem
        // below; with 3 pages the limit is 2.
        this.setOffscreenPageLimit(pageCount - 1);

        LinearLayout layoutDots = null;

        int id = this.getId();

        // Dots and icon strips are wired only for these two ids; for any other id, dotViews and
        // both icon fields stay null.
        if (id == R.id.carVP || id == R.id.driverVP) {
            layoutDots = (LinearLayout) ((View) this.getParent()).findViewById(R.id.VP_dots);
            linesIcons = ((View) this.getParent()).findViewById(R.id.linesIconsLayout);
            linesIconsAttachment = ((View) this.getParent()).findViewById(R.id.linesIconsLayoutAttachment);
        }

        if (layoutDots != null) {
            // создаем массив точек
            dotViews = new TextView[pageCount];

            // заполняем массив точками
            for (int i = 0; i < pageCount; i++) {
                dotViews[i] = new TextView(this.getContext());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // The entity renders a bullet; the flagged overload exists from API 24, and
                    // the plain one is used below that.
                    dotViews[i].setText(Html.fromHtml("&#8226;", Html.FROM_HTML_MODE_LEGACY));
                } else {
                    dotViews[i].setText(Html.fromHtml("&#8226;"));
                }
                dotViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
                dotViews[i].setTextColor(ContextCompat.getColor(this.getContext(), R.color.dotDisabled));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // setMargins takes raw pixels, unlike the text size set in dp above.
                params.setMargins(0, 0, 0, 12);
                dotViews[i].setLayoutParams(params);
                layoutDots.addView(dotViews[i]);
            }

            // включаем первую точку
            dotViews[0].setTextColor(ContextCompat.getColor(this.getContext(), R.color.dotEnabled));
        }

        // создаем адаптер: the pages are the pager's own child views from the layout
        PagerAdapter adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return pageCount;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Returns the existing child without adding it to the container, because it is
                // already a child of this pager.
                return getChildAt(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
            }
        };
        this.setAdapter(adapter);

        // создаем слушателя реагирования на пейджер
        ViewPager.OnPageChangeListener vpListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // делаем все точки неактивными
                for (int i = 0; i < pageCount; i++) {
                    dotViews[i].setTextColor(ContextCompat.getColor(getContext(), R.color.dotDisabled));
                }
                // делаем текущую активной
                dotViews[position].setTextColor(ContextCompat.getColor(getContext(), R.color.dotEnabled));

                // Page 0 shows linesIcons, page 1 shows linesIconsAttachment, and any later page
                // hides both. Example: selecting page 2 passes GONE, GONE.
                if (position == 0) {
                    setLinesVisibility(CarViewPager.this, View.VISIBLE, View.GONE);
                } else if (position == 1) {
                    setLinesVisibility(CarViewPager.this, View.GONE, View.VISIBLE);
                }
                else {
                    setLinesVisibility(CarViewPager.this, View.GONE, View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        addOnPageChangeListener(vpListener);
    }

    /**
     * Null icon views are skipped, so pagers without the strips are unaffected.
     */
    public static void setLinesVisibility(CarViewPager carViewPager, int linesIconsVisibility, int linesIconsAttachmentVisibility) {
        if (carViewPager.linesIcons != null) {
            carViewPager.linesIcons.setVisibility(linesIconsVisibility);
        }
        if (carViewPager.linesIconsAttachment != null) {
            carViewPager.linesIconsAttachment.setVisibility(linesIconsAttachmentVisibility);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only the first child, measured with the pager's own specs, decides the height; the other
        // pages do not affect it.
        View tab = this.getChildAt(0);
        if (tab != null) {
            tab.measure(widthMeasureSpec, heightMeasureSpec);
        }

        int width = getMeasuredWidth();
        int height = 0;

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Example: under AT_MOST 800, a 500 child gives 500 and a 900 child gives 800. Under
        // UNSPECIFIED the height is the child's height, or 0 when there are no children.
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            if (tab != null) {
                height = tab.getMeasuredHeight();
            }
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }
        // Width stays as computed by super.onMeasure; only the height is replaced.
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When paging is off, super is never called, so the pager does not take touches away from
        // its children.
        return this.pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(final MotionEvent event) {
        return this.pagingEnabled && super.onTouchEvent(event);
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }
}
