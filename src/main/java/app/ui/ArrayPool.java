/*
 * Read-only indexed collection: element by position, position of an element, name and size.
 */
package app.ui;

public interface ArrayPool<T> {
    T get(int index);

    String getName();

    int indexOf(T t);

    int getSize();
}
