package app.ui;

import com.bumptech.glide.load.engine.Resource;

/**
 * Converts a resource of type Z into a resource of type R.
 */
public interface Transcoder2<Z, R> {
    /**
     * Transcodes the given resource.
     *
     * @param toTranscode The resource to transcode.
     * @param options     The per request options to apply to the transcoding.
     */

    Resource<R> transcode(Resource<Z> toTranscode, Options options);
}
