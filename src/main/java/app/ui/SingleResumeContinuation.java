/*
 * Accepts a result at most once through a three-state flag in _decision, changed by
 * compare-and-set. onCompleted goes through the same resumeWith path.
 */
package app.ui;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public final class SingleResumeContinuation<T> extends NullSinkAdapter<T> {
    /**
     * Finds the field by the name "_decision", which must stay a volatile int of this class or
     * creating the updater fails.
     */
    public static final AtomicIntegerFieldUpdater decisionUpdater = AtomicIntegerFieldUpdater.newUpdater(SingleResumeContinuation.class, "_decision");
    private volatile int _decision;

    @Override
    public void resumeWith(Object obj) {
        // An undecided state is claimed as 2 and returns; only state 1 leads to the dispatch below.
        while (true) {
            int i = this._decision;
            if (i != 0) {
                if (i == 1) {
                    break;
                } else {
                    // A value of 2 means a result was already taken, so a second resume fails
                    // here.
                    throw new IllegalStateException("Already resumed".toString());
                }
            } else if (decisionUpdater.compareAndSet(this, 0, 2)) {
                return;
            }
        }
        ChartRenderer.dispatch(Logger2.createException(null), PropertyReader.wrap(obj, null), null, 2);
    }

    @Override
    public void onCompleted(Object obj) {
        resumeWith(obj);
    }
}
