package app.ui;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.transition.TransitionFactory;

/**
 * A {@link Transition} that does no work.
 *
 * @param <R> The type of the resource this transition can animate between two states of.
 */
public class DefaultTransitions<R> implements Transition<R> {

  @SuppressWarnings({"rawtypes", "unchecked"})
  public static final DefaultTransitions<?> NO_OP_LISTENER = new DefaultTransitions();

  @SuppressWarnings({"unchecked", "rawtypes"})
  public static final TransitionFactory<?> NO_OP_FACTORY = new NoOpFactory();

  @Override
  public boolean transition(R current, Transition.ViewAdapter adapter) {
    // This returns false and animates nothing.
    return false;
  }

  public static class NoOpFactory<R> implements TransitionFactory<R> {
    @SuppressWarnings("unchecked")
    @Override
    public Transition<R> build(DataSource dataSource, boolean isFirstResource) {
      // Every factory returns the one shared instance, whatever R is. The cast holds because the
      // instance keeps no R-typed state.
      return (Transition<R>) NO_OP_LISTENER;
    }
  }
}
