/*
 * Forwards the result of a single fetch, data or failure, to the generator held in engine. Both
 * callbacks first check that the generator's
 * n8EMnIx1XgLMHkCCf0J0gZmuiqzABz7ZgUrMHIhj6W9mDb5cABbETuH6y6hO_2 field is still this exact
 * LoadData instance, and drop the result otherwise. Ready data takes one of two routes. It is kept
 * on the generator when the disk cache strategy allows caching its source. Otherwise it goes
 * straight to the generator's n8EMnIx1XgLMHkCCf0J0gZmuiqzABz7ZgUrMHIhj6W9mDb5cABbETuH6y6hO_6
 * object.
 */
package app.ui;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.YF6KSIiizIPsoSSX3A5uYZlKTDmlfuQnKvTaXYXcVfmS93whOE;
import com.bumptech.glide.load.engine.puwX6KyhCkCypOAuSNkmqb69wFKgB8aOykF2WTeAApQbR0ToCl;

public class LoadCallback implements DataFetcher.DataCallback<Object> {
    /**
     * Generator whose fields this callback reads and, on cacheable data, writes.
     */
    public final com.bumptech.glide.load.engine.YF6KSIiizIPsoSSX3A5uYZlKTDmlfuQnKvTaXYXcVfmS93whOE engine;
    /**
     * The LoadData this fetch was started for, compared by reference against the generator's
     * current one.
     */
    public final ModelLoader.LoadData callback;

    public LoadCallback(com.bumptech.glide.load.engine.YF6KSIiizIPsoSSX3A5uYZlKTDmlfuQnKvTaXYXcVfmS93whOE engine, ModelLoader.LoadData callback)
    {
        this.engine = engine;
        this.callback = callback;
    }

    @Override
    public void onDataReady(Object data) {
        YF6KSIiizIPsoSSX3A5uYZlKTDmlfuQnKvTaXYXcVfmS93whOE generator = engine;
        ModelLoader.LoadData cb = callback;
        // Reference identity, not equals: a result from any other LoadData, or arriving once that
        // field is null, is ignored.
        boolean isSameMatch = generator.n8EMnIx1XgLMHkCCf0J0gZmuiqzABz7ZgUrMHIhj6W9mDb5cABbETuH6y6hO_2 != null
                && generator.n8EMnIx1XgLMHkCCf0J0gZmuiqzABz7ZgUrMHIhj6W9mDb5cABbETuH6y6hO_2 == cb;
        if (!isSameMatch) {
            return;
        }

        YF6KSIiizIPsoSSX3A5uYZlKTDmlfuQnKvTaXYXcVfmS93whOE currentGenerator = engine;
        ModelLoader.LoadData loadData = callback;
        DiskCacheStrategy imageTypes = currentGenerator.n8EMnIx1XgLMHkCCf0J0gZmuiqzABz7ZgUrMHIhj6W9mDb5cABbETuH6y6hO_5.n8EMnIx1XgLMHkCCf0J0gZmuiqzABz7ZgUrMHIhj6W9mDb5cABbETuH6y6hO_6;
        // Null data always takes the else branch, as does non-null data from a source the strategy
        // will not cache.
        if (data != null && imageTypes.isDataCacheable(loadData.fetcher.getDataSource())) {
            // The data is stored on the generator before the call on
            // n8EMnIx1XgLMHkCCf0J0gZmuiqzABz7ZgUrMHIhj6W9mDb5cABbETuH6y6hO_6, so it is already set
            // when that call runs.
            currentGenerator.n8EMnIx1XgLMHkCCf0J0gZmuiqzABz7ZgUrMHIhj6W9mDb5cABbETuH6y6hO_4 = data;
            currentGenerator.n8EMnIx1XgLMHkCCf0J0gZmuiqzABz7ZgUrMHIhj6W9mDb5cABbETuH6y6hO_6.bFnKpuKAYnvpW0CDUZ3n2gpxTii7bsGtHy3rkMTH3FZqRYq4PylVNXv5Dkfl();
        } else {
            puwX6KyhCkCypOAuSNkmqb69wFKgB8aOykF2WTeAApQbR0ToCl.n8JlC6Wx6sAtTwKnq13LHAhoSSY2yaOAUNun1XR8WGco1azNFu readyCallback = currentGenerator.n8EMnIx1XgLMHkCCf0J0gZmuiqzABz7ZgUrMHIhj6W9mDb5cABbETuH6y6hO_6;
            CacheKey cacheKey = loadData.cacheKey;
            DataFetcher fetcher = loadData.fetcher;
            // Passes this load's own cacheKey plus the generator's
            // n8EMnIx1XgLMHkCCf0J0gZmuiqzABz7ZgUrMHIhj6W9mDb5cABbETuH6y6hO_3 key.
            readyCallback.UrcQjzmIu3BQRDtTqjE4WClytn8HWLW98LJlOxEbLspku7rCR594nVWou2kr(cacheKey, data, fetcher, fetcher.getDataSource(), currentGenerator.n8EMnIx1XgLMHkCCf0J0gZmuiqzABz7ZgUrMHIhj6W9mDb5cABbETuH6y6hO_3);
        }
    }

    @Override
    public void onLoadFailed(Exception e) {
        YF6KSIiizIPsoSSX3A5uYZlKTDmlfuQnKvTaXYXcVfmS93whOE generator = engine;
        ModelLoader.LoadData callback = this.callback;
        // Same stale-load guard as in onDataReady.
        boolean isSameMatch = generator.n8EMnIx1XgLMHkCCf0J0gZmuiqzABz7ZgUrMHIhj6W9mDb5cABbETuH6y6hO_2 != null
                && generator.n8EMnIx1XgLMHkCCf0J0gZmuiqzABz7ZgUrMHIhj6W9mDb5cABbETuH6y6hO_2 == callback;
        if (!isSameMatch) {
            return;
        }

        YF6KSIiizIPsoSSX3A5uYZlKTDmlfuQnKvTaXYXcVfmS93whOE currentGenerator = engine;
        ModelLoader.LoadData loadData = callback;
        puwX6KyhCkCypOAuSNkmqb69wFKgB8aOykF2WTeAApQbR0ToCl.n8JlC6Wx6sAtTwKnq13LHAhoSSY2yaOAUNun1XR8WGco1azNFu readyCallback = currentGenerator.n8EMnIx1XgLMHkCCf0J0gZmuiqzABz7ZgUrMHIhj6W9mDb5cABbETuH6y6hO_6;
        Key key = currentGenerator.n8EMnIx1XgLMHkCCf0J0gZmuiqzABz7ZgUrMHIhj6W9mDb5cABbETuH6y6hO_3;
        DataFetcher fetcher = loadData.fetcher;
        // Reports the failure with the generator's
        // n8EMnIx1XgLMHkCCf0J0gZmuiqzABz7ZgUrMHIhj6W9mDb5cABbETuH6y6hO_3 key rather than
        // loadData.cacheKey.
        readyCallback.n8EMnIx1XgLMHkCCf0J0gZmuiqzABz7ZgUrMHIhj6W9mDb5cABbETuH6y6hO(key, e, fetcher, fetcher.getDataSource());
    }
}
