/*
 * Adds no members beyond one shared, eagerly created instance of itself.
 */
package valvirel;

public final class DefaultComponent extends BaseComponent {
    public static final DefaultComponent instance = new DefaultComponent();
}
