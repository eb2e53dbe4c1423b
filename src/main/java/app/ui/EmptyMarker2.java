/*
 * Class with no state and only a public no-argument constructor.
 */
package app.ui;

public class EmptyMarker2 {
	
	public EmptyMarker2() {}
	
}
