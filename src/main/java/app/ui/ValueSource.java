/*
 * A generic callback that exposes a coroutine context and accepts an untyped value.
 */
package app.ui;

public interface ValueSource<T> {
    kotlin.coroutines.CoroutineContext getContext();

    void accept(Object value);
}
