package valvirel;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A generic class that supports caching a limited number of in memory entries with least recently used
 * entries getting evicted first.
 *
 * @param <T> the type of the entry's key
 * @param <Y> the type of the entry's value
 */
public class SizedLruCache<T, Y> {
    /**
     * Running total of the sizes recorded in the stored entries, kept in step by put and
     * trimToSize.
     */
    public long currentSize;
    /**
     * The true flag keeps the map in access order, so a get or put moves a key to the end and
     * iteration starts at the least recently used entry.
     */
    public final Map<T, SizedEntry<Y>> entries = new LinkedHashMap<T, SizedEntry<Y>>(100, 0.75f, true);
    public long maxSize;

    public SizedLruCache(long size) {
        this.maxSize = size;
    }

    /**
     * Returns the size of the given entry. The default implementation returns 1.
     *
     * @param entry the entry to return a size for
     */
    public int sizeOf(Y entry) {
        return 1;
    }

    /**
     * Called after an entry is removed from the cache.
     * The default implementation does nothing.
     *
     * @param key the key of the removed entry
     * @param entry the entry that was removed from the cache
     */
    public void entryRemoved(T key, Y entry) {
    }

    /**
     * Evicts the least recently used entries until the total size is no larger than the given size.
     *
     * @param size the size to trim the cache to
     */
    public synchronized void trimToSize(long size) {
        // Each pass drops the entry at the head of the access order until the total is no larger
        // than size.
        while (currentSize > size) {
            Iterator<Map.Entry<T, SizedEntry<Y>>> iterator = entries.entrySet().iterator();
            Map.Entry<T, SizedEntry<Y>> last = iterator.next();
            SizedEntry<Y> removed = last.getValue();
            currentSize -= removed.size;
            T key = last.getKey();
            // The entry is taken out before entryRemoved runs, so the callback sees the cache
            // without it.
            iterator.remove();
            entryRemoved(key, removed.value);
        }
    }

    /**
     * Returns the entry associated with the given key. If no entry exists, {@code null} is returned.
     *
     * @param key the key of the entry to retrieve
     */
    public synchronized Y get(T key) {
        // This lookup counts as a use and moves the key to the most recent end.
        SizedEntry<Y> result = entries.get(key);
        return result != null ? result.value : null;
    }

    /**
     * Adds the given entry to the cache with the given key. If the entry is at least as large as the
     * maximum size, {@link #entryRemoved} will be called immediately and {@code null} will be returned.
     * <p>
     *     If an entry with the given key already exists in the cache, it is replaced and returned, and
     *     {@link #entryRemoved} will be called with the old entry if it differs from the given entry.
     *     The cache is then trimmed to its maximum size.
     * </p>
     *
     * @see #trimToSize(long)
     * @param key the key of the entry
     * @param entry the entry to add
     */
    public synchronized Y put(T key, Y entry) {
        int itemSize = sizeOf(entry);
        // An entry as large as the limit is handed straight to entryRemoved and never stored; with
        // maxSize 10, a size of 10 is rejected. Any entry already under the key stays.
        if (itemSize >= maxSize) {
            entryRemoved(key, entry);
            return null;
        }

        if (entry != null) {
            // The new size is added before the old one is taken off, e.g. total 5, new 3, old 2
            // gives 6.
            currentSize += itemSize;
        }
        SizedEntry<Y> old = entries.put(key, entry == null ? null : new SizedEntry<Y>(entry, itemSize));
        if (old != null) {
            currentSize -= old.size;
            // Re-putting an equal value does not report it as removed.
            if (!old.value.equals(entry)) {
                entryRemoved(key, old.value);
            }
        }
        // The new entry sits at the most recent end and is smaller than maxSize, so trimming stops
        // before it.
        trimToSize(maxSize);
        return old != null ? old.value : null;
    }

    /**
     * Keeps the size computed at insertion, so later removal subtracts exactly what was added.
     */
    public static final class SizedEntry<Y> {
        public final Y value;
        public final int size;

        public SizedEntry(Y value, int size) {
            this.value = value;
            this.size = size;
        }
    }
}
