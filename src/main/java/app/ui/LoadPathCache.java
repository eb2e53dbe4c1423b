/*
 * Holds shared objects for Glide loading. One is a placeholder LoadPath whose only DecodePath uses
 * Object for every type, has no decoders and uses a unit transcoder. The others are an ArrayMap
 * from MultiClassKey to LoadPath and an AtomicReference holding one key.
 */
package app.ui;

import com.bumptech.glide.load.engine.DecodePath;
import com.bumptech.glide.load.engine.LoadPath;
import com.bumptech.glide.load.resource.transcode.UnitTranscoder;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

public class LoadPathCache {

  public static final LoadPath<?, ?, ?> EMPTY_LOAD_PATH =
      new LoadPath<Object, Object, Object>(
            Object.class,
            Object.class,
            Object.class, Collections.<DecodePath<Object, Object, Object>>singletonList(new DecodePath<Object, Object, Object>(Object.class, Object.class, Object.class, Collections.emptyList(), new UnitTranscoder<>(), null)), null
    );

  public final androidx.collection.ArrayMap<MultiClassKey, LoadPath<?, ?, ?>> loadPathCache = new androidx.collection.ArrayMap<>();

  public final AtomicReference<MultiClassKey> keyRef = new AtomicReference<>();
}
