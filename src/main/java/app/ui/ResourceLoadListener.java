/*
 * Declares two callbacks for a Glide load of a resource of type R, one for failure and one for a
 * ready resource, with the same parameters as Glide's RequestListener.
 */
package app.ui;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

public interface ResourceLoadListener<R> {
    boolean onLoadFailed(GlideException e, Object model,
                         Target<R> target,
                         boolean isFirstResource);

    boolean onResourceReady(R resource, Object model,
                            Target<R> target,
                            DataSource dataSource,
                            boolean isFirstResource);
}
