package app.ui;

import java.util.Iterator;

/**
 * A sequence whose elements of type T can be iterated.
 */
public interface TypedSequence<T> {
    /**
     * Each call returns an iterator over the sequence's elements of type T.
     */
    Iterator<T> iterator();
}
