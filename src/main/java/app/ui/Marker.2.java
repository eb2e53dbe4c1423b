package app.ui;

/**
 * Declares no fields or methods.
 */
public class Marker {}
