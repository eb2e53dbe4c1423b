package valvirel;

/**
 * Base of DefaultComponent; it adds nothing.
 */
public class BaseComponent {
}
