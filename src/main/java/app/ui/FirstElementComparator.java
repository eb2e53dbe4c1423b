/*
 * Orders int arrays ascending by first element; an empty array throws.
 */
package app.ui;

import java.util.Comparator;

public class FirstElementComparator implements Comparator<int[]> {

    public FirstElementComparator(ItemSortKey key) {
    }

    @Override
    public int compare(int[] one, int[] two) {
        return one[0] - two[0];
    }
}
