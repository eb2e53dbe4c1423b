/*
 * Overrides three hooks of AutoCompleteTextView: the filtering threshold, focus handling and click
 * handling.
 */
package com.renrovel.mobile_terminal_4.helpers.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * An AutoCompleteTextView that shows its whole list at once, on focus and on a click, whatever the
 * text holds.
 */
public class InstantAppCompatAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    public InstantAppCompatAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean enoughToFilter() {
        // Returning true lifts the threshold, so even empty text filters and the full list can
        // show.
        return true;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // The check needs an adapter and a visible window, so focus gained before the list is set,
        // or while the screen is hidden, shows nothing.
        if (focused && getAdapter() != null && getWindowVisibility() == VISIBLE) {
            showDropDown();
        }
    }

    @Override
    public boolean performClick() {
        if (getAdapter() != null) {
            showDropDown();
        }
        // super runs after the dropdown call, so click listeners still fire.
        return super.performClick();
    }
}
