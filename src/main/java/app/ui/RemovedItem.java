/*
 * Wraps a coroutine lock-free list node to mark it removed, printing it as Removed[node].
 */
package app.ui;

public final class RemovedItem {
  public final kotlinx.coroutines.internal.LockFreeLinkedListNode item;
  
  public RemovedItem(kotlinx.coroutines.internal.LockFreeLinkedListNode i) {
    item = i;
  }
  
  @Override
  public String toString() {
    StringBuilder txt = new StringBuilder("Removed[").append(item).append(']');
    return txt.toString();
  }
}
