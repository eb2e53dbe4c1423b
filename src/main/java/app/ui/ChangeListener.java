package app.ui;

/**
 * Receives changed values.
 *
 * @param <T> type of the value
 */
public interface ChangeListener<T> {

  /**
   * Called with the changed value.
   */
  void onChanged(T nodes);
}
