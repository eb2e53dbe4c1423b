/*
 * Writes values of type L to a Parcel and reads back a U.
 */
package app.ui;

import android.os.Parcel;

public interface MessageSink<L, U extends L> {
    void write(L val, Parcel dest);
    U read(Parcel source);
}
