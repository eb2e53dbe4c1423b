/*
 * Base for sink decorators: close, flush and timeout go straight to the delegate fixed at
 * construction, which is rejected when null, and toString shows the wrapping chain.
 */
package app.ui;

/**
 * Forwards all calls to a delegate sink.
 */
public abstract class ForwardingSink implements Sink {
  public final Sink delegate;

  public ForwardingSink(Sink delegate) {
    if (delegate == null) throw new IllegalArgumentException("delegate == null");
    
    this.delegate = delegate;
  }

  @Override public void close() { delegate.close(); }

  @Override public void flush() { delegate.flush(); }

  @Override public Result timeout() { return delegate.timeout(); }

  @Override public String toString() {
    return getClass().getSimpleName() + "(" + delegate.toString() + ")";
  }
}
