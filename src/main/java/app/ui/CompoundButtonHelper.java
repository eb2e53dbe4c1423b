package app.ui;

import androidx.core.graphics.drawable.DrawableCompat;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * Applies the XML button drawable and tint attributes to a CompoundButton, and can later reapply
 * the stored tint to its drawable.
 */
public class CompoundButtonHelper {
    public boolean tintApplied;
    public final CompoundButton view;
    public ColorStateList buttonTintList = null;
    public PorterDuff.Mode buttonTintMode = null;
    public boolean hasButtonTint = false;
    public boolean hasButtonTintMode = false;

    public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        Context context = this.view.getContext();
        int[] compoundButtonAttrs = Styleable.CompoundButton;
        // The styled attributes must be recycled. The finally block below does this even when a
        // drawable load throws.
        TintTypedArray styledAttributes = TintTypedArray.obtainStyledAttributes(context, attrs, compoundButtonAttrs, defStyleAttr, 0);
        CompoundButton compoundButton = this.view;
        StyleableHelper.saveAttributes(compoundButton, compoundButton.getContext(), compoundButtonAttrs, attrs, styledAttributes.typedArray, defStyleAttr, 0);
        try {
            // buttonCompat takes priority. android:button is used only when buttonCompat is
            // absent, resolves to 0, or its resource is not found.
            boolean useBuiltInButtonDrawable = true;
            int buttonCompatAttr = Styleable.CompoundButton_buttonCompat;
            if (styledAttributes.hasValue(buttonCompatAttr)) {
                int resourceId = styledAttributes.getResourceId(buttonCompatAttr, 0);
                if (resourceId != 0) {
                    try {
                        this.view.setButtonDrawable(DrawableLoader.getDrawable(view.getContext(), resourceId));
                        useBuiltInButtonDrawable = false;
                    } catch (Resources.NotFoundException e) {
                        // Fall back to android:button below
                    }
                }
            }
            if (useBuiltInButtonDrawable) {
                int buttonAttr = Styleable.CompoundButton_android_button;
                if (styledAttributes.hasValue(buttonAttr)) {
                    int resourceId2 = styledAttributes.getResourceId(buttonAttr, 0);
                    if (resourceId2 != 0) {
                        // NotFoundException is not caught here, so it propagates after the
                        // attributes are recycled.
                        this.view.setButtonDrawable(DrawableLoader.getDrawable(view.getContext(), resourceId2));
                    }
                }
            }
            int buttonTintAttr = Styleable.CompoundButton_buttonTint;
            if (styledAttributes.hasValue(buttonTintAttr)) {
                this.view.setButtonTintList(styledAttributes.getColorStateList(buttonTintAttr));
            }
            int buttonTintModeAttr = Styleable.CompoundButton_buttonTintMode;
            if (styledAttributes.hasValue(buttonTintModeAttr)) {
                // -1 is the default when the attribute holds no integer.
                this.view.setButtonTintMode(TintModeUtils.parseTintMode(styledAttributes.getInt(buttonTintModeAttr, -1), null));
            }
        } finally {
            styledAttributes.typedArray.recycle();
        }
    }

    public void applyButtonTint() {
        Drawable compoundButtonDrawable = ButtonDrawables.getButtonDrawable(this.view);
        // The drawable is left untouched unless it exists and a tint list or tint mode has been
        // flagged.
        if (compoundButtonDrawable != null && (this.hasButtonTint || this.hasButtonTintMode)) {
            // Mutating keeps the tint from reaching other drawables that share the same constant
            // state.
            Drawable tintedDrawable = DrawableCompat.wrap(compoundButtonDrawable).mutate();
            if (this.hasButtonTint) {
                tintedDrawable.setTintList(this.buttonTintList);
            }
            if (this.hasButtonTintMode) {
                tintedDrawable.setTintMode(this.buttonTintMode);
            }
            // Matches the tint to the view's current state, such as checked, without waiting for
            // the next state change.
            if (tintedDrawable.isStateful()) {
                tintedDrawable.setState(this.view.getDrawableState());
            }
            this.view.setButtonDrawable(tintedDrawable);
        }
    }

    public CompoundButtonHelper(CompoundButton compoundButton) {
        this.view = compoundButton;
    }
}
