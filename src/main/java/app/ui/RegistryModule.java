/*
 * Abstract component registrar whose registerComponents adds nothing to the Glide registry,
 * leaving registration to any subclass override.
 */
package app.ui;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;

public abstract class RegistryModule implements ComponentRegistrar {

    @Override
    public void registerComponents(final Context context,
                                   final Glide glide,
                                   final Registry registry) { /* do nothing */
    }
}
