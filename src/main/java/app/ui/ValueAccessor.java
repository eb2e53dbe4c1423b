package app.ui;

/**
 * Typed accessor that reads and writes a value through a {@link PropertyKey}.
 *
 * @param <S> the type of the property values
 */
public interface ValueAccessor<S> extends PropertyKey.PropertyHolder {
    /**
     * Retrieves the current value of the associated property.
     *
     * @return the property value of type S
     */
    S readValue(PropertyKey propertyKey);

    /**
     * Updates the current value of the associated property.
     *
     * @param newValue the new value of the property of type S
     */
    void writeValue(PropertyKey propertyKey, S newValue);
}
