/*
 * Callback contract for reporting a run of items that was inserted, removed, moved or changed,
 * given by its start position and count.
 */
package app.ui;

public interface ItemRangeListener {
   void onItemRangeInserted(int start, int range);
   void onItemRangeRemoved(int start, int range);
   void onItemRangeMoved(int start, int range);
   void onItemRangeChanged(int start, int range, Object array);
}
