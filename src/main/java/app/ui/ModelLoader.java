/*
 * Describes a loader that turns a model into LoadData for fetching: handles says whether a model
 * is accepted, and buildLoadData returns a cache key and a DataFetcher for the given size and
 * options.
 */
package app.ui;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.data.DataFetcher;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public interface ModelLoader<Model, Data> {

    class LoadData<Data> {

        public final Key key;

        public final DataFetcher<Data> fetcher;

        /**
         * Throws NullPointerException if key or fetcher is null; alternateKeys is always an empty
         * list.
         */
        public LoadData(Key key, DataFetcher<Data> fetcher) {
            List<Key> alternateCacheKeys = Collections.emptyList();
            this.key = Objects.requireNonNull(key, "Argument must not be null");
            alternateKeys = Objects.requireNonNull(alternateCacheKeys, "Argument must not be null");
            this.fetcher = Objects.requireNonNull(fetcher, "Argument must not be null");
        }

        public final List<Key> alternateKeys;
    }

    ModelLoader.LoadData<Data> buildLoadData(Model model, int width, int height, Options options);

    boolean handles(Model model);
}
