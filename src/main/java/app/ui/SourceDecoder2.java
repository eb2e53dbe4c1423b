package app.ui;

import com.bumptech.glide.load.engine.Resource;

import java.io.IOException;

/**
 * A decoder that turns a source of type T into a resource of type Z.
 */
public interface SourceDecoder2<T, Z> {


    /**
     * Returns true if this decoder can decode the given source with the given options.
     *
     * @param t the source
     * @param encodeOptions the options
     */
    boolean handles(T t, Options encodeOptions) throws IOException;

    /**
     * Decodes the given source using the given output dimensions.
     *
     * @param t the source
     * @param outWidth output width
     * @param outHeight output height
     * @param encodeOptions the options
     */
    Resource<Z> decode(T t, int outWidth, int outHeight, Options encodeOptions) throws IOException;
}
