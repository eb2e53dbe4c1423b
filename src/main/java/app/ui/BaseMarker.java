/*
 * Abstract marker type that adds no members to AbstractMarker.
 */
package app.ui;

public abstract class BaseMarker extends AbstractMarker {

}
