package app.ui;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;

/**
 * Callbacks for the two outcomes of an image load, typed by resource R.
 */
public interface ResourceLoadListener<R> {
    boolean onLoadFailed(GlideException e, Object model,
                         ImageTarget<R> target,
                         boolean isFirstResource);

    boolean onResourceReady(R resource, Object model,
                            ImageTarget<R> target,
                            DataSource dataSource,
                            boolean isFirstResource);
}
