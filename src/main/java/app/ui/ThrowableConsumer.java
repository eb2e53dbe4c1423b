package app.ui;

/**
 * Consumes a Throwable as the Transform into UnitValue.
 */
public abstract class ThrowableConsumer extends kotlinx.coroutines.internal.LockFreeLinkedListNode implements Transform<Throwable, UnitValue> {
    public abstract void consume(Throwable th);
}
