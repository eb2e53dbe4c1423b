/*
 * Base for ByteSource wrappers that hold a non-null inner source, pass its timeout through, and
 * show it inside their own class name in toString.
 */
package app.ui;

import okio.Timeout;

public abstract class DelegatingWrapper implements ByteSource {
	public final ByteSource delegate;

	public DelegatingWrapper(ByteSource delegate) {
		if (delegate == null) {
			throw new IllegalArgumentException("delegate == null");
		}

		this.delegate = delegate;
	}

	@Override
	public Timeout timeout() {
		return delegate.timeout();
	}

	@Override
	public String toString() {
		return this.getClass().getSimpleName() + "(" + delegate.toString() + ")";
	}
}
