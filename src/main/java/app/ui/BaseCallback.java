/*
 * Subclass of CollectionUtils that declares no members of its own.
 */
package app.ui;

public class BaseCallback extends CollectionUtils {
}
