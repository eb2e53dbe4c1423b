/*
 * ArrayMap that caches its hashCode in lastAccessTime, where zero means not cached. Each
 * overridden mutator resets the field to zero before delegating, and hashCode recomputes from
 * ArrayMap and stores the result only while the field is zero.
 */
package app.ui;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

/**
 * <p>ArrayMap mit Caching des ermittelten hashCode.</p>
 *
 * @param <K> Key Type
 * @param <V> Value Type
 */
public final class HashCachedMap<K, V> extends ArrayMap<K, V> {

    /**
     * <p>Letzter zwischengespeicherter hashCode</p>
     */
    public int lastAccessTime;

    @Override
    public V setValueAt(final int index, final V value) {
        // Cleared before the super call so the next hashCode reflects the new value.
        this.lastAccessTime = 0;
        return super.setValueAt(index, value);
    }

    @Override
    public void clear() {
        this.lastAccessTime = 0;
        super.clear();
    }

    @Override
    public int hashCode() {
        // A map whose real hash is zero, such as an empty one, cannot be cached this way and is
        // recomputed on every call.
        if (this.lastAccessTime == 0) {
            this.lastAccessTime = super.hashCode();
        }
        return this.lastAccessTime;
    }

    @Override
    public V put(final K key, final V value) {
        this.lastAccessTime = 0;
        return super.put(key, value);
    }

    @Override
    public V removeAt(final int index) {
        this.lastAccessTime = 0;
        return super.removeAt(index);
    }

    @Override
    public void putAll(final SimpleArrayMap<? extends K, ? extends V> map) {
        this.lastAccessTime = 0;
        super.putAll(map);
    }
}
