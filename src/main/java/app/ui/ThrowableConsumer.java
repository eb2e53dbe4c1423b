package app.ui;

import kotlin.Unit;

/**
 * Consumes a Throwable as the Transform into Unit.
 */
public abstract class ThrowableConsumer extends kotlinx.coroutines.internal.LockFreeLinkedListNode implements Transform<Throwable, Unit> {
    public abstract void consume(Throwable th);
}
