package app.ui;

public interface LoaderTypes
{
    /**
     * Marker type with no members, used only to tag loaders.
     */
    interface LoaderMarker
    {
        // no methods supported
    }
}
