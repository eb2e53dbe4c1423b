/*
 * A size-limited cache of Glide resources that weighs each entry by its resource size. When a
 * listener is set, it sends evicted resources to the engine's recycler.
 */
package app.ui;

import com.bumptech.glide.load.engine.Engine;
import com.bumptech.glide.load.engine.Resource;

public class SortableCache extends SizeLimitedCache implements ResourceCache {
    public ResourceCache.LoaderMarker listener;

    public SortableCache(long size){
        super(size);
    }

    @Override
    public void onItemEvicted(Object key, Object value) {
        CacheKey cacheKey = (CacheKey) key;
        Resource resource = (Resource) value;
        // Evicted resources are recycled only while a listener is set, and that listener must be
        // an Engine for the cast to work.
        if (listener != null && resource != null) {
            ((Engine) listener).resourceRecycler.recycle(resource, true);
        }
    }

    @Override
    public int sizeOf(Object value) {
        Resource resource = (Resource) value;
        // A null entry counts as size 1, so it still uses space in the limit.
        if (resource == null) {
            return 1;
        } else {
            return resource.getSize();
        }
    }
}
