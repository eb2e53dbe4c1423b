/*
 * Both methods take a LifecycleCallbacks, which ties each leave to an earlier join.
 */
package app.ui;

/**
 * A lifecycle that listeners join and leave; one that is always started calls onStart on joining.
 */
public interface ActivityCallbacks {
    void dispatchStart(LifecycleCallbacks callbacks);

    void onLifecycleStop(LifecycleCallbacks callbacks);
}
