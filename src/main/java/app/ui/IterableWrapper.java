/*
 * Presents a single Iterator as a TypedSequence.
 */
package app.ui;

import java.util.Iterator;

public final class IterableWrapper implements TypedSequence
{
    public final Iterator source;
    
    @Override
    public Iterator iterator() {
        // Returns the same iterator on each call, so the sequence can be walked only once.
        return this.source;
    }
    
    public IterableWrapper(final Iterator iterator) {
        this.source = iterator;
    }
}
