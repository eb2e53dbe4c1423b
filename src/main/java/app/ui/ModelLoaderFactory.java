/*
 * The multiFactory argument gives build access to loaders for any other model and data class pair.
 */
package app.ui;

/**
 * Builds the ModelLoader for one model and data type.
 */
public interface ModelLoaderFactory<T, Y> {
    ModelLoader<T, Y> build(MultiModelLoaderFactory multiFactory);
}
