/*
 * Holds the Context given at construction in a public final field.
 */
package app.ui;

import android.content.Context;

public class CallDialogHelper {

    public final Context context;

    public CallDialogHelper(Context context) {
        this.context = context;
    }

}
