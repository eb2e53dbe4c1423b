/*
 * Builds Material snackbars with a chosen background and room for up to five lines of text.
 * makeSnackbar supplies the app's snackbar colour and delegates to makeStyledSnackbar. Neither
 * method shows the bar; the caller must call show().
 */
package app.ui;

import androidx.core.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import pl.renrovel.seris_smart_gps.R;

public class MessageBar {

    /**
     * color is a resolved colour value, not a resource id.
     */
    public static Snackbar makeStyledSnackbar(View parentLayout, String message, int color, int duration) {
        Snackbar snackbar = Snackbar.make(parentLayout, message, duration);
        View snackView = snackbar.getView();
        snackView.setBackgroundColor(color);
        View textView = snackView.findViewById(com.google.android.material.R.id.snackbar_text);
        // If the text view is not found, the library's default line limit stays in place.
        if (textView != null) {
            ((TextView)textView).setMaxLines(5);
        }
        return snackbar;
    }

    public static Snackbar makeSnackbar(View parentLayout, String message, int duration) {
        return makeStyledSnackbar(parentLayout, message, ContextCompat.getColor(parentLayout.getContext(), R.color.snackBarBackground), duration);
    }
}
