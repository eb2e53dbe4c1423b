/*
 * Contract for setup work that receives an Android Context to run.
 */
package app.ui;

import android.content.Context;

public interface ContextInitializer {
    void initialize( final Context context );
}
