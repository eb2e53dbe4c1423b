/*
 * A LinearLayout that keeps menu-item state in public fields (tag2, group, switch, slide and
 * active flags, and an icon view), which callers read and write directly; the two-argument
 * constructor lets it be declared in XML layouts.
 */
package com.renrovel.mobile_terminal_4.model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

public class SettingsMenuItem
        extends LinearLayout {
    public int tag2;
    public int group;
    public boolean switchMode;
    public AppCompatImageView image;
    public boolean slideState;
    public boolean isActive;

    public SettingsMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
