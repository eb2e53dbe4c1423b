/*
 * A CardView whose child views never receive touch events, because the card takes over every
 * gesture for itself.
 */
package com.renrovel.mobile_terminal_4.helpers.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

public class InterceptTouchCardView extends CardView {

    public InterceptTouchCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returning true for every event, ACTION_DOWN included, sends the whole gesture to this card's
     * own onTouchEvent and click listeners.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }
}
