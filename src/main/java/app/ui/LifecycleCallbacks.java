/*
 * Callbacks for when a component starts, stops and is destroyed.
 */
package app.ui;

public interface LifecycleCallbacks {
    public void onStart();
    public void onStop();
    public void onDestroy();
}
