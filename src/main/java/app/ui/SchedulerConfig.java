/*
 * Reads the coroutine scheduler switch from a system property once, when the class loads. It can
 * also find the nearest ThreadLocalElement above a continuation and store a key and value on it.
 */
package app.ui;

public final class SchedulerConfig {
    public static final boolean schedulerEnabled;

    static {
        String value = SystemProps.getProperty("kotlinx.coroutines.scheduler");
        boolean enabled;
        // Unset, empty and "on" enable the scheduler; "off" disables it; anything else is rejected
        if (value == null || value.equals("") || value.equals("on")) {
            enabled = true;
        } else if (value.equals("off")) {
            enabled = false;
        } else {
            // Throwing inside the static initializer makes class loading fail, so any bad value
            // stops every use of this class.
            throw new IllegalStateException(
                    "System property 'kotlinx.coroutines.scheduler' has unrecognized value '" + value + "'");
        }
        schedulerEnabled = enabled;
    }

    public static ThreadLocalElement<?> findUndispatchedCompletion(Continuation<?> completion, PropertyKey key, Object value) {
        // Returns null unless the completion is a ContinuationNode and the key maps
        // MarkerElement.KEY to a value.
        if (!(completion instanceof ContinuationNode)) return null;
        if (key.get(MarkerElement.KEY) == null) return null; // no marker in the context

        ContinuationNode c = (ContinuationNode) completion;
        ThreadLocalElement<?> threadLocalElement = null;

        // The start node is never checked itself. The walk climbs parents and stops at a RootNode,
        // a null parent, or the first ThreadLocalElement.
        while (!(c instanceof RootNode)) {
            c = c.getParent();
            if (c == null) break;
            if (c instanceof ThreadLocalElement) {
                threadLocalElement = (ThreadLocalElement<?>) c;
                break;
            }
        }

        if (threadLocalElement != null) {
            // The found element is changed in place, so callers holding it see the new key and
            // value.
            threadLocalElement.key = key;
            threadLocalElement.value = value;
        }

        return threadLocalElement;
    }
}
