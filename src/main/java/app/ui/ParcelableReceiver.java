/*
 * Carries a result receiver across a Parcel as a strong binder. Writing makes a local ReceiverStub
 * on first use, whose send forwards to onResult. Reading wraps the binder that was written, so
 * calls made on the other side reach onResult in the writing process.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.IResultReceiver;

@SuppressLint({"BanParcelableUsage"})
public class ParcelableReceiver implements Parcelable
{
    public IResultReceiver receiver;

    // Does nothing here; overriding it is how results sent through the binder get handled.
    public void onResult(final int n, final Bundle bundle) {}

    public ParcelableReceiver(final Parcel parcel) {
        final IBinder binder = parcel.readStrongBinder();
        IResultReceiver result;
        // A null binder leaves receiver null, so writing this object again would create a fresh
        // local stub.
        if (binder == null) {
            result = null;
        } else {
            // Use the local implementation if the binder lives in this process, otherwise wrap it in a proxy.
            result = IResultReceiver.Stub.asInterface(binder);
        }
        this.receiver = result;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int n) {
        // The lock keeps two concurrent writes from each creating a stub; once set, the same
        // binder is reused for every write.
        synchronized (this) {
            if (this.receiver == null) {
                this.receiver = new ReceiverStub();
            }
            parcel.writeStrongBinder(this.receiver.asBinder());
        }
    }

    public class ReceiverStub extends IResultReceiver.Stub
    {
        @Override
        public void send(int resultCode, Bundle resultData) {
            onResult(resultCode, resultData);
        }
    }

    // Android's parceling code looks up this static field to rebuild instances from a Parcel.
    public static final Creator<ParcelableReceiver> CREATOR;

    static {
        CREATOR = new Creator<ParcelableReceiver>() {
            @Override
            public ParcelableReceiver createFromParcel(final Parcel parcel) {
                return new ParcelableReceiver(parcel);
            }
            
            @Override
            public ParcelableReceiver[] newArray(final int n) {
                return new ParcelableReceiver[n];
            }
        };
    }
}
