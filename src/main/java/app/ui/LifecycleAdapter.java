/*
 * Implements start, stop and destroy callbacks as empty methods that subclasses may override.
 */
package app.ui;

public class LifecycleAdapter implements LifecycleCallbacks {

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onDestroy() {
	}

}
