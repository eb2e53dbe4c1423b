/*
 * A two-method contract: one call picks the EncodeStrategy for the given options, and the other
 * writes data to a file and returns a boolean.
 */
package app.ui;

import com.bumptech.glide.load.EncodeStrategy;

import java.io.File;

/**
 * Writes a resource's data to a file, and says whether the source or the transformed data is cached.
 */
public interface ResourceEncoder {
    EncodeStrategy getEncodeStrategy(Options options);

    boolean encode(Object data, File file, Options options);
}
