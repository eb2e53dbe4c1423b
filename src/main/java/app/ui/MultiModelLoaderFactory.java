package app.ui;

/**
 * Gives the ModelLoader for a model and data type.
 */
public interface MultiModelLoaderFactory {
    <Model, Data> ModelLoader<Model, Data> build(Class<Model> modelClass, Class<Data> dataClass);
}
