/*
 * Takes a Parcelable in through accept and hands one back through getParcelable.
 */
package app.ui;

import android.os.Parcelable;

public interface ParcelableCallback {
void accept(Parcelable object);
Parcelable getParcelable();

}
