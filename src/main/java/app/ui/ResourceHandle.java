package app.ui;

// A closable resource
public interface ResourceHandle {
    /**
     * Implementations release whatever the handle holds.
     */
    void close();
    interface Placeholder {}
}
