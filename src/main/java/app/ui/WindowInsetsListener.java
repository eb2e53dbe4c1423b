package app.ui;

import android.view.View;
import androidx.core.view.WindowInsetsCompat;

/*
 * Listener for applying window insets to a view.
 */
public interface WindowInsetsListener {

    /**
     * Receives the target view and its insets, and returns a WindowInsetsCompat.
     */
    WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets);
}
