/*
 * Callback interface that hands over an Activity once it is ready.
 */
package app.ui;

import android.app.Activity;

public interface Decoder {

    void onActivityReady(Activity activity);

}
