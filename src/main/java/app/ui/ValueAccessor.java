package app.ui;

import kotlin.coroutines.CoroutineContext;

/**
 * Typed accessor that reads and writes a value through a {@link CoroutineContext}.
 *
 * @param <S> the type of the property values
 */
public interface ValueAccessor<S> extends CoroutineContext.Element {
    /**
     * Retrieves the current value of the associated property.
     *
     * @return the property value of type S
     */
    S readValue(CoroutineContext propertyKey);

    /**
     * Updates the current value of the associated property.
     *
     * @param newValue the new value of the property of type S
     */
    void writeValue(CoroutineContext propertyKey, S newValue);
}
