package app.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ToggleButton;

public class TintedToggleButton extends ToggleButton {
    public final BackgroundTintHelper backgroundHelper;
    public final ActivityHolder2 compoundButtonHelper;

    /**
     * The same style attribute goes to the superclass and both helpers so they all resolve the
     * same themed defaults.
     */
    public TintedToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.buttonStyleToggle);
        // The theme check runs before the helpers read any attributes.
        ViewThemer.checkTheme(this, getContext());

        backgroundHelper = new BackgroundTintHelper(this);
        backgroundHelper.loadFromAttributes(attrs, android.R.attr.buttonStyleToggle);

        compoundButtonHelper = new ActivityHolder2(this);
        compoundButtonHelper.loadFromAttributes(attrs, android.R.attr.buttonStyleToggle);
    }

    /**
     * The superclass constructor can call this before the final helper fields are assigned, so
     * both are null-checked. The tints are reapplied after the superclass updates the drawable
     * state.
     */
    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();

        if (backgroundHelper != null) {
            backgroundHelper.applySupportTint();
        }

        if (compoundButtonHelper != null) {
            compoundButtonHelper.applyTints();
        }
    }

    public void setSupportBackgroundTintList(ColorStateList tint) {
        if (backgroundHelper != null) {
            backgroundHelper.setTintList(tint);
        }
    }

    /**
     * Return the tint applied to the background drawable, if specified.
     *
     * @return the tint applied to the background drawable
     * @see #setSupportBackgroundTintList(ColorStateList)
     */
    public ColorStateList getSupportBackgroundTintList() {
        // Returns null while no helper is present.
        return backgroundHelper != null ? backgroundHelper.getTintList() : null;
    }

    /**
     * Specifies the blending mode used to apply the tint specified by
     * {@link #setSupportBackgroundTintList(ColorStateList)} to the background
     * drawable.
     *
     * @param tintMode the blending mode used to apply the tint
     */
    public void setSupportBackgroundTintMode(PorterDuff.Mode tintMode) {
        if (backgroundHelper != null) {
            backgroundHelper.setTintMode(tintMode);
        }
    }

    /**
     * Return the blending mode used to apply the tint to the background
     * drawable, if specified.
     *
     * @return the blending mode used to apply the tint to the background
     * drawable
     * @see #setSupportBackgroundTintMode(PorterDuff.Mode)
     */
    public PorterDuff.Mode getSupportBackgroundTintMode() {
        return backgroundHelper != null ? backgroundHelper.getTintMode() : null;
    }

    /**
     * The superclass sets the drawable first, so the helper can then see the resource id.
     */
    @Override
    public void setBackgroundResource(int resId) {
        super.setBackgroundResource(resId);

        if (backgroundHelper != null) {
            backgroundHelper.setBackgroundResource(resId);
        }
    }

    /**
     * Can also run from the superclass constructor, so the helper is null-checked here too.
     */
    @Override
    public void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);
        if (backgroundHelper != null) {
            backgroundHelper.applyBackgroundTint();
        }
    }
}
