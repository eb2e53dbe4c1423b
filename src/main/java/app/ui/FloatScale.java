/*
 * Linear map that subtracts prev from velocity, scales the difference by first, and then adds
 * last.
 */
package app.ui;

public final class FloatScale {
	public static float scaleOffset(float velocity, float prev, float first, float last) {
		return (velocity - prev) * first + last;
	}
}
