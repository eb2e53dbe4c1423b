/*
 * Empty class that declares no fields, methods or supertypes.
 */
package app.ui;

public class Placeholder {
}
