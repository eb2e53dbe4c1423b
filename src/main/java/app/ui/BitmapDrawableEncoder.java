package app.ui;

import android.graphics.drawable.BitmapDrawable;

import com.bumptech.glide.load.EncodeStrategy;
import com.bumptech.glide.load.engine.Resource;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds two untyped slots whose meaning depends on the constructor used: an encoder/pool pair for
 * Glide encoding, or a pair of cache maps.
 */
public class BitmapDrawableEncoder implements ResourceEncoder {

    public final Object bitmapPool;
    public final Object encoder;

    public BitmapDrawableEncoder(int i) {
        // Mode 2 holds an atomic reference and an array map; every other mode holds two hash maps
        if (i != 2) {
            bitmapPool = new HashMap<>();
            encoder = new HashMap<>();
            return;
        }
        bitmapPool = new AtomicReference<>();
        encoder = new androidx.collection.ArrayMap<>();
    }

    @Override
    public EncodeStrategy getEncodeStrategy(Options options) {
        // Only valid when the encoder slot holds a ResourceEncoder, which the int constructor
        // never stores.
        return ((ResourceEncoder) encoder).getEncodeStrategy(options);
    }

    @Override
    public boolean encode(Object data, File file, Options options) {
        Resource resource = (Resource) data;
        // Casts fail with ClassCastException unless this instance came from the two-argument
        // constructor and the resource wraps a BitmapDrawable.
        return ((ResourceEncoder) encoder).encode(new DecodeUtils(((BitmapDrawable) resource.get()).getBitmap(), (ResourceCallback) bitmapPool), file,
                options);
    }

    // Returns the map kept in the encoder slot when force is set, otherwise the one in the pool slot
    public Map<CacheKey, com.bumptech.glide.load.engine.XMkhptFhW90iQPYMAtmVD54OlTkQVISLCiM9mCf9qn0a6g9FSy<?>> getCache(boolean force) {
        // The unchecked cast succeeds only for non-2 modes; in mode 2 the pool slot is an
        // AtomicReference, so reading it as a Map fails.
        return (Map) (force ? encoder : bitmapPool);
    }

    /**
     * Wraps a bitmap encoder so a drawable's bitmap is encoded together with the given pool.
     */
    public BitmapDrawableEncoder(
            ResourceCallback bitmapPool,
            ResourceEncoder bitmapEncoder) {
        this.bitmapPool = bitmapPool;
        encoder = bitmapEncoder;
    }
}
