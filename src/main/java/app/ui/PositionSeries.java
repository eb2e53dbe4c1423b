/*
 * Keeps positions sorted ascending, with periods as a parallel array. Each insert grows both
 * arrays by one and also resizes scratchKeys to the new length.
 */
package app.ui;

import androidx.constraintlayout.core.motion.utils.MonotonicCurveFit;

import java.util.Arrays;

public class PositionSeries {
    public double[] scratchKeys;
    public int size;
    public float[] periods = new float[0];
    public double[] positions = new double[0];

    public MonotonicCurveFit meta;

    /**
     * The insertion point comes from binary search. For positions [1,3], inserting 2 gives -2, so
     * the index is 1 and the result is [1,2,3]. An equal distance goes in at the matched index,
     * ahead of the existing entry.
     */
    public void insertSample(double distance, float gap) {
        int newSize = periods.length + 1;
        int index = Arrays.binarySearch(this.positions, distance);
        if (index < 0) {
            index = -index - 1;
        }
        positions = Arrays.copyOf(positions, newSize);
        periods = Arrays.copyOf(periods, newSize);
        scratchKeys = new double[newSize];
        System.arraycopy(positions, index, positions, index + 1, newSize - index - 1);
        System.arraycopy(periods, index, periods, index + 1, newSize - index - 1);
        positions[index] = distance;
        periods[index] = gap;
    }

    @Override
    public String toString() {
        return "pos =" + Arrays.toString(positions) + " period=" + Arrays.toString(periods);
    }
}
