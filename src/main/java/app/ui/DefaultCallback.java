/*
 * Subclass that adds no members, keeping BaseCallback's behavior unchanged.
 */
package app.ui;

public class DefaultCallback extends BaseCallback {}
