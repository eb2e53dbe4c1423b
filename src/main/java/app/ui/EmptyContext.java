package app.ui;

/**
 * A singleton holder that serves as its own key, so getKey returns the same instance.
 */
public final class EmptyContext implements PropertyKey.PropertyHolder, PropertyKey.Key<EmptyContext> {
    public static final EmptyContext instance = new EmptyContext();

    @Override public PropertyKey.Key<?> getKey() { return this; }

    /**
     * Folding, lookup, key removal and combining all use the shared default implementations
     * instead of custom behaviour.
     */
    @Override public <R> R fold(R initial, Operation<? super R, ? super PropertyKey.PropertyHolder, ? extends R> operation) { return PropertyKey.PropertyHolder.DefaultImpls.fold(this, initial, operation); }

    @Override public <E extends PropertyKey.PropertyHolder> E get(PropertyKey.Key<E> key) { return PropertyKey.PropertyHolder.DefaultImpls.get(this, key); }

    @Override public PropertyKey minusKey(PropertyKey.Key<?> key) { return PropertyKey.PropertyHolder.DefaultImpls.minusKey(this, key); }

    @Override public PropertyKey plus(PropertyKey key) { return PropertyKey.PropertyHolder.DefaultImpls.plus(this, key); }
}
