/*
 * Writes a map to a Parcel as a size header followed by a key and a value for each entry, and
 * rebuilds the map on read. Subclasses supply the per-element encoding through the four abstract
 * methods. readKey and readValue must consume exactly what writeKey and writeValue produced, in
 * the same order. A null map is written as size -1 and read back as null.
 */
package app.ui;

import android.os.Parcel;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public abstract class MapParceler<K, V, M extends Map<K, V>>
        implements MessageSink
{

        public abstract V readValue(Parcel parcel);
        public abstract void writeValue(V v, Parcel parcel);
        public abstract void writeKey(K k, Parcel parcel);
        public abstract K readKey(Parcel parcel);

        @Override
        public void writeMap(Object map, Parcel parcel) {
            Map<K, V> m = Map.class.cast(map);
            if (m == null)
                parcel.writeInt(-1);
            else {
                parcel.writeInt(m.size());
                for (Map.Entry<K, V> e: m.entrySet()) {
                    writeKey(e.getKey(), parcel);
                    writeValue(e.getValue(), parcel);
                }
            }
        }

        @Override
        public Object readMap(Parcel parcel) {
            M rv = null;
            int size = parcel.readInt();
            if (size == -1)
                return null;
            // The map implementation is selected by the subclass's map type
            switch (((TypedMapParceler) this).mapType) {
                case 0:
                    rv = (M) new HashMap< >();
                    break;
                case 1:
                    rv = (M) new LinkedHashMap<K, V>();
                    break;
                default:
                    rv = (M) new TreeMap< >();
                    break;
            }
            for (int i = 0; i < size; ++i) {
                K k = readKey(parcel);
                V v = readValue(parcel);
                rv.put(k, v);
            }
            return rv;
        }
}
