/*
 * Steps through integers from first toward last by step and returns last as the final value.
 */
package app.ui;

import java.util.NoSuchElementException;

public final class IntRangeIterator extends kotlin.collections.IntIterator {
   public final int step;
   public final int end;
   public boolean hasMore;
   public int next;

   public IntRangeIterator(int first, int last, int step) {
       this.step = step;
       this.end = last;
       // The range is empty when step points away from last, for example first 5, last 3, step 1.
       boolean vacuous = (step > 0) ? (first > last) : (first < last);
       this.hasMore = !vacuous;
       this.next = vacuous ? last : first;
   }

   @Override
   public boolean hasNext() {
       return hasMore;
   }

   @Override
   public int nextInt() {
       int value = next;
       // The walk ends only when next lands exactly on end, so last must be reachable from first
       // by whole steps.
       if (value == end) {
           // In an empty range next already equals end and hasMore is false, so nextInt throws.
           if (!hasMore) throw new NoSuchElementException();
           hasMore = false;
       } else {
           next += step;
       }
       return value;
   }
}
