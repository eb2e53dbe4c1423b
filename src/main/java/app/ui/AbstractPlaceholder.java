/*
 * Empty abstract class with no members, so subclasses gain nothing beyond Object.
 */
package app.ui;

public abstract class AbstractPlaceholder {
}
