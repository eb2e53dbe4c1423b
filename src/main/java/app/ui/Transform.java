/*
 * Single-method function type that turns one P1 value into an R result.
 */
package app.ui;

public interface Transform<P1, R> {
	public R apply(P1 param1);
}
