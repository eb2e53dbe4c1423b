/*
 * Wraps a Throwable with a handled flag kept as a volatile int, so HANDLED_UPDATER can change it
 * atomically; isHandled reads it and toString prints the class name and cause.
 */
package app.ui;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

@SuppressWarnings({"WeakerAccess", "unused"})
public class HandledFailure {
	public static final AtomicIntegerFieldUpdater<HandledFailure> HANDLED_UPDATER =
			AtomicIntegerFieldUpdater.newUpdater(HandledFailure.class, "_handled");

	public final Throwable cause;

	private volatile int _handled;

	public HandledFailure(Throwable cause, boolean handled, int flags) {
		this.cause = cause;

		// Bit value 2 in flags forces the failure to start unhandled whatever handled says, e.g.
		// flags 3 gives _handled 0.
		if ((flags & 2) != 0) handled = false;

		_handled = handled ? 1 : 0;
	}

	public final boolean isHandled() {
		return _handled != 0;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + '[' + cause + ']';
	}
}
