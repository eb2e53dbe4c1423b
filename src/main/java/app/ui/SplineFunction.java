/*
 * Parses a list of comma-separated numbers between parentheses and builds a PositionMeta from
 * them. value and derivative delegate to it at index 0.
 */
package app.ui;

import java.lang.reflect.Array;
import java.util.Arrays;

public class SplineFunction extends Function2 {
	public PositionMeta spline;

	public SplineFunction(String linear) {
		this.definition = linear;
		// Sized to half the string length as an upper bound on how many numbers fit; it is trimmed
		// to the parsed count below.
		double[] data = new double[(linear.length() / 2)];

		int i = 0;
		int a = linear.indexOf('(') + 1, b = linear.indexOf(',', a);
		while (b != -1) {
			data[i++] = Double.parseDouble(linear.substring(a, b).trim());
			a = b + 1;
			b = linear.indexOf(',', a);
		}
		data[i++] = Double.parseDouble(linear.substring(a, linear.indexOf(')', a)).trim());
		data = Arrays.copyOf(data, i);

		// For example, "(0, 0.5, 1)" gives n = 3 and z = 0.5, so 7 slots. The middle slots hold
		// the inputs at x 0, 0.5 and 1. The upper slots hold 1.5 and 2 at x 1.5 and 2, and the
		// lower slots hold -1 and -0.5 at x -1 and -0.5.
		i = data.length * 3 - 2;

		double z = 1.0 / (data.length - 1);

		double[][] p = (double[][]) Array.newInstance(double.class, i, 1);
		double[] x = new double[i];

		for (i = 0; i < data.length; i++) {
			p[i + data.length - 1][0] = data[i];
			x[i + data.length - 1] = i * z;
			if (i > 0) {
				p[data.length * 2 - 2 + i][0] = data[i] + 1.0;
				p[i - 1][0] = data[i] - 1 - z;
				x[data.length * 2 - 2 + i] = i * z + 1.0;
				x[i - 1] = i * z + -1 - z;
			}
		}

		final PositionMeta pos = new PositionMeta(x, p);
		// Each construction prints the derivatives at 0 and 1 to standard output.
		System.out.println(new StringBuilder(" 0 ").append(pos.derivative(0, 0)).toString());
		System.out.println(new StringBuilder(" 1 ").append(pos.derivative(1, 0)).toString());
        this.spline = pos;
	}

	@Override
	public double value(double x) {
		return spline.value(x, 0);
	}

	@Override
	public double derivative(double x) {
		return spline.derivative(x, 0);
	}

}
