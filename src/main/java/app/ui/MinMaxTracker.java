/*
 * Stores each raw input pair and maps it onto left and right counts. The pair is swapped when
 * swapped is set, and any Integer.MIN_VALUE input is skipped.
 */
package app.ui;

public class MinMaxTracker {
  public int leftCount = 0;
  public int rightCount = 0;
  public int inputLeft = Integer.MIN_VALUE;
  public int inputRight = Integer.MIN_VALUE;
  public int pendingCount = 0;
  public int pendingTotal = 0;
  public boolean swapped = false;
  public boolean updated = false;

  /**
   * For example, with swapped true, update(5, MIN_VALUE) leaves leftCount unchanged and sets
   * rightCount to 5.
   */
  public void update(int value1, int value2) {
    inputLeft = value1;
    inputRight = value2;
    updated = true;

    if (!swapped) {
      if (value1 != Integer.MIN_VALUE) leftCount = value1;
      if (value2 != Integer.MIN_VALUE) rightCount = value2;
    } else {
      if (value2 != Integer.MIN_VALUE) leftCount = value2;
      if (value1 != Integer.MIN_VALUE) rightCount = value1;
    }
  }
}
