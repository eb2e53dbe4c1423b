/*
 * Generic filter that exposes a value through get and tests values through matches.
 */
package app.ui;

public interface ValueFilter<T>
{
    T get();
    boolean matches(T value);
}
