/*
 * Reads compound-button attributes into the wrapped button and reapplies a stored tint to its
 * button drawable. loadFromAttributes picks the drawable from buttonCompat and falls back to
 * android:button, then passes buttonTint and buttonTintMode to the view's own setters.
 * applyButtonTint works apart from that: it uses the has-flags and the stored list and mode, which
 * this class reads but never writes. It wraps and mutates the drawable so that tinting one button
 * leaves other users of the same drawable unchanged.
 */
package app.ui;

import androidx.core.graphics.drawable.DrawableCompat;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import androidx.appcompat.R;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.DrawableUtils;
import androidx.appcompat.widget.TintTypedArray;
import androidx.core.view.ViewCompat;
import androidx.core.widget.CompoundButtonCompat;

public class CompoundButtonHelper {
    public boolean tintApplied;
    public final CompoundButton view;
    /**
     * applyButtonTint uses each value only when its has-flag is true, so a null list with
     * hasButtonTint set clears the tint.
     */
    public ColorStateList buttonTintList = null;
    public PorterDuff.Mode buttonTintMode = null;
    public boolean hasButtonTint = false;
    public boolean hasButtonTintMode = false;

    public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        Context context = this.view.getContext();
        int[] compoundButtonAttrs = R.styleable.CompoundButton;
        // The styleable is resolved from attrs and the defStyleAttr theme attribute, with no
        // default style resource (0).
        TintTypedArray styledAttributes = TintTypedArray.obtainStyledAttributes(context, attrs, compoundButtonAttrs, defStyleAttr, 0);
        CompoundButton compoundButton = this.view;
        // Records the resolved attribute data on the view for attribute inspection.
        ViewCompat.saveAttributeDataForStyleable(compoundButton, compoundButton.getContext(), compoundButtonAttrs, attrs, styledAttributes.getWrappedTypeArray(), defStyleAttr, 0);
        try {
            // Stays true until a buttonCompat drawable loads, so android:button is used only when
            // buttonCompat is missing, is 0, or fails to resolve.
            boolean useBuiltInButtonDrawable = true;
            int buttonCompatAttr = R.styleable.CompoundButton_buttonCompat;
            if (styledAttributes.hasValue(buttonCompatAttr)) {
                int resourceId = styledAttributes.getResourceId(buttonCompatAttr, 0);
                // A resource id of 0 means no resource, so the lookup is skipped.
                if (resourceId != 0) {
                    try {
                        // AppCompatResources is used so that compat drawables such as vectors load
                        // on every supported API level.
                        this.view.setButtonDrawable(AppCompatResources.getDrawable(view.getContext(), resourceId));
                        useBuiltInButtonDrawable = false;
                    } catch (Resources.NotFoundException e) {
                        // Fall back to android:button below
                    }
                }
            }
            if (useBuiltInButtonDrawable) {
                int buttonAttr = R.styleable.CompoundButton_android_button;
                if (styledAttributes.hasValue(buttonAttr)) {
                    int resourceId2 = styledAttributes.getResourceId(buttonAttr, 0);
                    if (resourceId2 != 0) {
                        this.view.setButtonDrawable(AppCompatResources.getDrawable(view.getContext(), resourceId2));
                    }
                }
            }
            int buttonTintAttr = R.styleable.CompoundButton_buttonTint;
            if (styledAttributes.hasValue(buttonTintAttr)) {
                this.view.setButtonTintList(styledAttributes.getColorStateList(buttonTintAttr));
            }
            int buttonTintModeAttr = R.styleable.CompoundButton_buttonTintMode;
            if (styledAttributes.hasValue(buttonTintModeAttr)) {
                // -1 is not a valid mode value, so an unknown or unreadable value yields
                // parseTintMode's null default.
                this.view.setButtonTintMode(DrawableUtils.parseTintMode(styledAttributes.getInt(buttonTintModeAttr, -1), null));
            }
        } finally {
            // Done in finally so the typed array is recycled even if a drawable lookup throws.
            styledAttributes.getWrappedTypeArray().recycle();
        }
    }

    public void applyButtonTint() {
        Drawable compoundButtonDrawable = CompoundButtonCompat.getButtonDrawable(this.view);
        // With no drawable, or with neither a tint nor a mode requested, the drawable is left as
        // it is.
        if (compoundButtonDrawable != null && (this.hasButtonTint || this.hasButtonTintMode)) {
            // wrap makes the drawable tintable on older platforms, and mutate gives it its own
            // state, so other views sharing the drawable keep their look.
            Drawable tintedDrawable = DrawableCompat.wrap(compoundButtonDrawable).mutate();
            if (this.hasButtonTint) {
                tintedDrawable.setTintList(this.buttonTintList);
            }
            if (this.hasButtonTintMode) {
                tintedDrawable.setTintMode(this.buttonTintMode);
            }
            // Copies the view's current state, such as checked or pressed, onto the new wrapper so
            // it draws correctly before the next state change.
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
