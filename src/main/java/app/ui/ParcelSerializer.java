/*
 * Reads and writes one of three parcel layouts chosen by type: 2 is a collection, 3 a single
 * nullable value, and any other value a SparseArray. Each layout starts with an int header in
 * which -1 stands for null; collections follow it with their items, SparseArrays with key and item
 * pairs, and single values with a 1 marker and then the value. Subclasses supply the per-item
 * codec and the collection to fill; read and write call none of the other abstract methods.
 */
package app.ui;

import android.os.Parcel;
import android.util.SparseArray;

import java.security.cert.Certificate;
import java.util.Collection;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

public abstract class ParcelSerializer implements MessageSink {
    public final int type;

    public ParcelSerializer(int type) {
        this.type = type;
    }

    public abstract List<Certificate> verifyChain(List<Certificate> list, String str) throws SSLPeerUnverifiedException;

    public abstract Collection newCollection();

    public abstract Object readItem(Parcel parcel);

    public abstract Object readSingle(Parcel parcel);

    public abstract void writeItem(Object obj, Parcel parcel);

    public abstract void writeSingle(Object obj, Parcel parcel);

    public abstract boolean isLengthPrefixed();

    public abstract void execute(Runnable runnable);

    @Override
    public Object read(Parcel parcel) {
        switch (this.type) {
            case 2:
                int readInt = parcel.readInt();
                // A -1 header gives null, and the loop, bounded by -1, never runs; a header of 3
                // reads three items into a fresh collection.
                Collection arrayList = readInt != -1 ? newCollection() : null;
                for (int i = 0; i < readInt; i++) {
                    arrayList.add(readItem(parcel));
                }
                return arrayList;
            case 3:
                // Only -1 means null, so any other header, including the 1 that write stores,
                // leads to readSingle.
                return parcel.readInt() != -1 ? readSingle(parcel) : null;
            default:
                int readInt2 = parcel.readInt();
                SparseArray sparseArray = null;
                // Any negative count reads back as null.
                if (readInt2 >= 0) {
                    sparseArray = new SparseArray(readInt2);
                    for (int i = 0; i < readInt2; i++) {
                        sparseArray.append(parcel.readInt(), readItem(parcel));
                    }
                }
                return sparseArray;
        }
    }

    @Override
    public void write(Object obj, Parcel parcel) {
        switch (this.type) {
            case 2:
                Collection collection = (Collection) obj;
                if (collection == null) {
                    parcel.writeInt(-1);
                    return;
                }
                // An empty collection writes 0, which reads back as an empty collection rather
                // than null.
                parcel.writeInt(collection.size());
                for (Object next : collection) {
                    writeItem(next, parcel);
                }
                return;
            case 3:
                if (obj == null) {
                    parcel.writeInt(-1);
                    return;
                }
                parcel.writeInt(1);
                writeSingle(obj, parcel);
                return;
            default:
                SparseArray sparseArray = (SparseArray) obj;
                if (sparseArray == null) {
                    parcel.writeInt(-1);
                    return;
                }
                parcel.writeInt(sparseArray.size());
                for (int i = 0; i < sparseArray.size(); i++) {
                    // Key before value, the order read expects.
                    parcel.writeInt(sparseArray.keyAt(i));
                    writeItem(sparseArray.valueAt(i), parcel);
                }
                return;
        }
    }
}
