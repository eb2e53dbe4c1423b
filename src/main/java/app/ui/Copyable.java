/*
 * Empty interface that only inherits the Cloneable marker.
 */
package app.ui;

public interface Copyable extends Cloneable 
{
}
