/*
 * Static ARGB color helpers that alpha-composite one color over another and replace a color's
 * alpha byte.
 */
package app.ui;

import android.graphics.Color;

public final class ColorUtils {
    public static int compositeColors(int foreground, int background) {
        int bgAlpha = Color.alpha(background);
        int fgAlpha = Color.alpha(foreground);
        // Combined alpha; e.g. foreground alpha 128 over an opaque background gives 255 -
        // 127*0/255 = 255.
        int a = 0xFF - (((0xFF - fgAlpha) * (0xFF - bgAlpha)) / 0xFF);

        int r = compositeComponent(Color.red(foreground), fgAlpha,
                Color.red(background), bgAlpha, a);
        int g = compositeComponent(Color.green(foreground), fgAlpha,
                Color.green(background), bgAlpha, a);
        int b = compositeComponent(Color.blue(foreground), fgAlpha,
                Color.blue(background), bgAlpha, a);

        return Color.argb(a, r, g, b);
    }

    public static int compositeComponent(int fgC, int fgA, int bgC, int bgA, int a) {
        // a is zero only when both alphas are zero; returning 0 avoids dividing by zero below.
        if (a == 0) return 0;
        return ((0xFF * fgC * fgA) + (bgC * bgA * (0xFF - fgA))) / (a * 0xFF);
    }
    public static int setAlphaComponent(int color, int alpha) {
        if (alpha < 0 || alpha > 255) {
            throw new IllegalArgumentException("alpha must be between 0 and 255.");
        }

        // Keeps the low 24 RGB bits and puts alpha in the top byte, so 0xFF112233 with alpha 128
        // gives 0x80112233.
        return (color & 0x00FFFFFF) | (alpha << 24);
    }


    public static final ThreadLocal<double[]> TEMP_ARRAY = new ThreadLocal<>();
}
