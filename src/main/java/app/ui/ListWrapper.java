/*
 * Adapts a BackingList to the androidx MapCollections contract so its elements can be exposed
 * through that class's collection views. Each element acts as both key and value, and map-only
 * operations throw because there is no separate value storage.
 */
package app.ui;

import androidx.collection.MapCollections;

import java.util.Map;

public class ListWrapper extends MapCollections<Object, Object> {
    public final BackingList backingList;

    public ListWrapper(BackingList backingList) {
        super();
        this.backingList = backingList;
    }

    @Override
    public Map<Object, Object> colGetMap() {
        throw new UnsupportedOperationException("not a map");
    }

    @Override
    public int colGetSize() {
        // Reads the size field directly, so the reported size is always the backing list's current
        // count.
        return backingList.size;
    }

    @Override
    public int UrcQjzmIu3BQRDtTqjE4WClytn8HWLW98LJlOxEbLspku7rCR594nVWou2kr(Object obj) {
        return backingList.indexOf(obj);
    }

    @Override
    public Object colGetEntry(int i, int i2) {
        // The column argument is ignored, so key and value lookups at index i both return the same
        // element.
        return backingList.elements[i];
    }

    @Override
    public void colRemoveAt(int i) {
        backingList.removeAt(i);
    }

    @Override
    public void colClear() {
        backingList.clear();
    }

    @Override
    public int nG26epWu6OFc9IMP0TYOEDi9XMkr3vOO7RzTZG4JgLgmD6osXtWqOGzGlfDO(Object obj) {
        return backingList.indexOf(obj);
    }

    @Override
    public void colPut(Object obj, Object obj2) {
        // Only the key is added; the value argument is dropped.
        backingList.add(obj);
    }

    @Override
    public Object colSetValue(int i, Object obj) {
        throw new UnsupportedOperationException("not a map");
    }
}
