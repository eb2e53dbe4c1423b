package app.ui;

public final class RemovedItem {
  public final Item item;
  
  public RemovedItem(Item i) {
    item = i;
  }
  
  @Override
  public String toString() {
    // The item is rendered through its own toString, or as "null" when item is null.
    StringBuilder txt = new StringBuilder("Removed[").append(item).append(']');
    return txt.toString();
  }
}
