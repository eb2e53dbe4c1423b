/*
 * Captures a TextView, typeface and style at construction and applies them together through
 * setTypeface each time run is called.
 */
package app.ui;

import android.graphics.Typeface;
import android.widget.TextView;

public class TypefaceApplier implements Runnable {
    public final TextView view;
    public final Typeface typeface;
    public final int style;

    public TypefaceApplier(ActivityHolder2 holder, TextView view, Typeface typeface, int style) {
        this.view = view;
        this.typeface = typeface;
        this.style = style;
    }

    @Override
    public void run() {
        view.setTypeface(typeface, style);
    }
}
