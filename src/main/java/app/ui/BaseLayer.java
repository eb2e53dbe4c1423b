/*
 * Recycles items through the queue held in pool: acquire takes a released item if one is queued
 * and otherwise calls the subclass's create, while release queues items for later reuse.
 */
package app.ui;

import java.util.ArrayDeque;
import java.util.Queue;

public abstract class BaseLayer<T extends PoolableItem> {
    public Object pool;

    public BaseLayer() {
        char[] sizes = BitmapSizes.events;
        pool = new ArrayDeque<T>(20);
    }

    public BaseLayer(AxisMetrics sharedPool) {
        this.pool = sharedPool;
    }

    public abstract T create();

    public void release(T item) {
        Queue<T> queue = (Queue<T>) pool;
        // Once 20 items are queued, further released items are dropped rather than kept.
        if (queue.size() < 20) {
            queue.offer(item);
        }
    }

    @SuppressWarnings("unchecked")
    public T acquire() {
        Queue<T> queue = (Queue<T>) pool;
        T recycled = queue.poll();
        return recycled != null ? recycled : create();
    }
}
