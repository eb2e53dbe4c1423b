/*
 * Draws inside a path-shaped region: either a drawable sized to a rectangle read from the
 * renderer's cache, or a solid colour with a given alpha. Each method saves the canvas before
 * clipping and restores it after, so the clip does not affect later drawing.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

public abstract class ClipDrawer extends BaseOverlay {
    public ClipDrawer(ViewConfig _config, AxisMetrics parent) {
        super(_config, parent);
    }
    public void drawClipped(Canvas canvas, Path clip_path, Drawable content) {
        DisplayMetrics metrics = DisplayUtils.displayMetrics;
        int save = canvas.save();
        canvas.clipPath(clip_path);
        RectF bounds = ((AxisMetrics) ((BaseRenderer) this).animationCache).events;
        content.setBounds((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
        content.draw(canvas);
        canvas.restoreToCount(save);
    }
    public void fillClipped(Canvas canvas, Path clip_path, int color, int alpha) {
        DisplayMetrics metrics = DisplayUtils.displayMetrics;
        int save = canvas.save();
        canvas.clipPath(clip_path);
        // Keeps the colour's RGB and replaces its alpha byte, e.g. color 0xFF336699 with alpha
        // 0x80 gives 0x80336699.
        alpha = color & 0x00FFFFFF | (alpha << 24);
        canvas.drawColor(alpha);
        canvas.restoreToCount(save);
    }

}
