/*
 * A single shared coroutine context element that is its own key, with every context operation
 * passed to Kotlin's default element behaviour.
 */
package app.ui;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public final class EmptyContext implements CoroutineContext.Element, CoroutineContext.Key<EmptyContext> {
    public static final EmptyContext instance = new EmptyContext();

    /**
     * Because the key is itself, get(instance) returns this element and minusKey(instance) removes
     * it.
     */
    @Override public CoroutineContext.Key<?> getKey() { return this; }

    @Override public <R> R fold(R initial, Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) { return CoroutineContext.Element.DefaultImpls.fold(this, initial, operation); }

    @Override public <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) { return CoroutineContext.Element.DefaultImpls.get(this, key); }

    @Override public CoroutineContext minusKey(CoroutineContext.Key<?> key) { return CoroutineContext.Element.DefaultImpls.minusKey(this, key); }

    @Override public CoroutineContext plus(CoroutineContext key) { return CoroutineContext.Element.DefaultImpls.plus(this, key); }
}
