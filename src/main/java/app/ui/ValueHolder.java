/*
 * Wraps a non-null File as a Glide Resource that holds no pooled memory: recycling does nothing
 * and the size is a fixed 1.
 */
package app.ui;

import com.bumptech.glide.load.engine.Resource;

import java.io.File;
import java.util.Objects;

public class ValueHolder implements Resource {

    public final Object value;

    public ValueHolder(File value) {
        Objects.requireNonNull(value, "Argument must not be null");
        this.value = value;
    }

    @Override
    public Class getResourceClass() {
        // Reports the runtime class of the wrapped file rather than a fixed class.
        return value.getClass();
    }

    @Override
    public final Object get() {
        return value;
    }

    @Override
    public void recycle() {
        // Do nothing.
    }

    @Override
    public final int getSize() {
        return 1;
    }
}
