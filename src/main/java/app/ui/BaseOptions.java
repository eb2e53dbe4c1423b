/*
 * Base for chainable option sets that carry a Glide transition factory, starting from a no-op
 * factory, and can be duplicated by cloning.
 */
package app.ui;

import com.bumptech.glide.request.transition.TransitionFactory;

public abstract class BaseOptions<CHILD extends BaseOptions<CHILD, TranscodeType>, TranscodeType> implements Cloneable {
  public TransitionFactory<? super TranscodeType> transitionFactory = (TransitionFactory<? super TranscodeType>) DefaultTransitions.NO_OP_FACTORY;

  public BaseOptions() {
  }

  @Override
  public Object clone() {
    try {
      return (BaseOptions) super.clone();
    } catch (final CloneNotSupportedException e) {
      throw new RuntimeException((Throwable) e);
    }
  }

  /**
   * Returns a shallow Object.clone typed as the subclass, so the copy shares the same
   * transitionFactory object as the original.
   */
  public final CHILD copy() {
    CHILD result;
    try {
      Object clone = super.clone();
      result = (CHILD) clone;
    } catch (final CloneNotSupportedException e) {
      throw new RuntimeException(e);
    }
    return result;
  }
}
