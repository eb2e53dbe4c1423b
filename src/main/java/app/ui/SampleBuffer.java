/*
 * Collects integer keys with float weights in parallel arrays that grow as needed, then sorts the
 * samples by key and fits a CurveFit over the distinct keys. Call addSample before
 * computeDistribution, because the sort reorders keys and weights in place. The text field is the
 * prefix of toString's output.
 */
package app.ui;

import androidx.constraintlayout.core.motion.utils.CurveFit;

import java.lang.reflect.Array;
import java.text.DecimalFormat;
import java.util.Arrays;

public abstract class SampleBuffer {
    public int[] keys = new int[10];
    public int size;
    public String text;
    public CurveFit result;
    public float[] weights = new float[10];

    public void addSample(int key, float weight) {
        // Both arrays double together, so they stay the same length and index size is valid in
        // each.
        if (this.keys.length < this.size + 1) {
            this.keys = Arrays.copyOf(this.keys, this.keys.length * 2);
            this.weights = Arrays.copyOf(this.weights, this.weights.length * 2);
        }
        this.keys[this.size] = key;
        this.weights[this.size] = weight;
        this.size++;
    }

    @Override
    public String toString() {
        String output = this.text;
        DecimalFormat df = new DecimalFormat("##.##");
        for (int i = 0; i < this.size; i++) {
            output = new StringBuilder().append(output).append("[").append(this.keys[i]).append(" , ").append(df.format(this.weights[i])).append("] ").toString();
        }
        return output;
    }

    /**
     * With no samples it returns at once and leaves result unchanged.
     */
    public void computeDistribution(int center) {
        if (this.size == 0) {
            return;
        }
        int[] n = this.keys;
        float[] v = this.weights;
        // iterative quicksort of keys (with weights alongside) using an explicit range stack
        int[] st = new int[n.length + 10];
        int top = 0 + 1;
        // Ranges go on the stack as a high index followed by a low index, so each pop reads the
        // low bound into a and the high bound into b.
        st[0] = this.size - 1;
        int top2 = top + 1;
        st[top] = 0;
        while (top2 > 0) {
            top2--;
            int a = st[top2];
            top2--;
            int b = st[top2];
            if (a < b) {
                // Lomuto partition with the last element as the pivot: keys no larger than the
                // pivot move left of i, then the pivot swaps into position i.
                int key = n[b];
                int j = a;
                int i = a;
                while (j < b) {
                    if (n[j] <= key) {
                        int temp = n[i];
                        n[i] = n[j];
                        n[j] = temp;
                        float temp2 = v[i];
                        v[i] = v[j];
                        v[j] = temp2;
                        i++;
                    }
                    j++;
                }
                int temp3 = n[i];
                n[i] = n[b];
                n[b] = temp3;
                float temp4 = v[i];
                v[i] = v[b];
                v[b] = temp4;
                // Pushes the left range (a, i-1) and the right range (i+1, b). Ranges with fewer
                // than two elements are skipped by the a < b check.
                int top3 = top2 + 1;
                st[top2] = i - 1;
                int top4 = top3 + 1;
                st[top3] = a;
                top2 = top4 + 1;
                st[top4] = b;
                st[top2] = i + 1;
                top2++;
            }
        }
        int[] values = this.keys;
        // Equal keys sit next to each other after sorting, so this counts the distinct keys; for
        // example, keys 5, 5, 20 give num 2.
        int num = 1;
        for (int i2 = 1; i2 < this.size; i2++) {
            if (values[i2 - 1] != values[i2]) {
                num++;
            }
        }
        double[] x = new double[num];
        double[][] y = (double[][]) Array.newInstance(Double.TYPE, num, 1);
        int n2 = 0;
        for (int i3 = 0; i3 < this.size; i3++) {
            // Keeps only the first sample of each run of equal keys, so later weights for a
            // repeated key are dropped. Keys are scaled by 0.01, so key 50 becomes 0.5.
            if (i3 <= 0 || values[i3] != values[i3 - 1]) {
                x[n2] = this.keys[i3] * 0.01d;
                y[n2][0] = this.weights[i3];
                n2++;
            }
        }
        // center is passed as CurveFit.get's first argument, which selects the curve type.
        this.result = CurveFit.get(center, x, y);
    }
}
