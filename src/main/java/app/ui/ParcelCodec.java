/*
 * readArray must read values in the order writeArray wrote them, because a Parcel is read
 * sequentially.
 */
package app.ui;

import android.os.Parcel;

/**
 * Writes an array value of type T to a Parcel and reads it back.
 */
public interface ParcelCodec<T> {
    void writeArray(T array, Parcel dest);

    T readArray(Parcel source);
}
