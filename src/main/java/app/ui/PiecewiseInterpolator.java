/*
 * Maps an input in [0, 1] onto a curve given as evenly spaced samples, where step is the gap
 * between samples. getInterpolation clamps the input at both ends, finds the segment the input
 * falls in and its local fraction, and blends that segment's two values. values must hold at least
 * two samples.
 */
package app.ui;

import android.view.animation.Interpolator;

/**
 * Interpolates linearly between evenly spaced sample values.
 */
public abstract class PiecewiseInterpolator implements Interpolator {

  public final float[] values;
  public final float step;

  public PiecewiseInterpolator(float[] values) {
    this.values = values;
    this.step = 1.0f / (float) (values.length - 1);
  }

  @Override
  public float getInterpolation(float input) {
    if(input >= 1.0f) {
      return 1.0f;
    }
    if(input <= 0f) {
      return 0f;
    }
    // Math.min keeps the segment index at or below values.length - 2. For example, with 5 values
    // the step is 0.25, so an input of 0.6 gives position 2, quantized 0.5 and diffRatio 0.4.
    int position = Math.min(
        (int)(input * (float)(values.length - 1)),
        values.length - 2);
    float quantized = (float)position * step;
    float itemDiff = input - quantized;
    float diffRatio = itemDiff / step;
    return FloatScale.scaleOffset(values[position+1], values[position], diffRatio, values[position]);
  }
}
