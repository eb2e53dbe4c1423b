/*
 * Supplies a value of type T on demand through get().
 */
package app.ui;

public interface Provider2<T> {
  T get();
}
