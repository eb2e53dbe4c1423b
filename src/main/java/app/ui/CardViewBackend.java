/*
 * Declares the operations a card-view implementation supplies: setting and reading corner radius,
 * elevation, maximum elevation, background color and minimum size, plus padding and shadow
 * refreshes. Every call takes a CardRef naming the target card, so one implementation object can
 * serve many cards.
 */
package app.ui;

import android.content.Context;
import android.content.res.ColorStateList;

public interface CardViewBackend {
    void setRadius(CardRef cardRef, float radius);

    void updatePadding(CardRef cardRef);

    /**
     * Receives the starting background color, corner radius, elevation and maximum elevation in
     * one call.
     */
    void initialize(CardRef cardRef, Context context, ColorStateList color, float radius, float elevation, float maxElevation);

    void setElevation(CardRef cardRef, float elevation);

    float getRadius(CardRef cardRef);

    float getMinWidth(CardRef cardRef);

    void setBackgroundColor(CardRef cardRef, ColorStateList color);

    float getMaxElevation(CardRef cardRef);

    float getElevation(CardRef cardRef);

    float getMinHeight(CardRef cardRef);

    ColorStateList getBackground(CardRef cardRef);

    void refreshShadow(CardRef cardRef);

    void setMaxElevation(CardRef cardRef, float maxElevation);

    void onCompatPaddingChanged(CardRef cardRef);
}
