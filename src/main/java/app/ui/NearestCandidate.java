/*
 * Holds the best match found so far and its distance, alongside the object and property handed to
 * Wrapper.
 */
package app.ui;

public final class NearestCandidate extends Wrapper<NearestCandidate> {
    public Match bestMatch = null;

    /**
     * Starts at Float.MAX_VALUE so that any real distance compares smaller and can replace it.
     */
    public float minDistance = Float.MAX_VALUE;

    public <K> NearestCandidate(K object, Property<K> property) {
        super(object, property);
    }
}
