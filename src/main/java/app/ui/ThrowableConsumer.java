package app.ui;

/**
 * Consumes a Throwable as the Transform into UnitValue.
 */
public abstract class ThrowableConsumer extends Item implements Transform<Throwable, UnitValue> {
    public abstract void consume(Throwable th);
}
