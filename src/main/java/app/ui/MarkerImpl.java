/*
 * Implements Marker with no members of its own, so instances carry only their type.
 */
package app.ui;

public class MarkerImpl implements Marker {}
