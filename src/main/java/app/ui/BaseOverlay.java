package app.ui;

import android.graphics.Canvas;
import android.graphics.Path;

public abstract class BaseOverlay extends BaseRenderer {

    /**
     * One path is reused for every line and reset before each use, so earlier segments are not
     * drawn again.
     */
    public Path mPath = new Path();

    public BaseOverlay(ViewConfig view, AnimationConfig pool) {
        super(view, pool);
    }

    // Draws a vertical line at x and a horizontal line at y across the content area, each only if the style enables it.
    public void drawBorder(Canvas c, float x, float y, LineStyle p) {
        // The paint is set from the style once and shared by both lines, so they always match in
        // colour, width and dash.
        pinEventMarkers.setColor(p.getColor());
        pinEventMarkers.setStrokeWidth(p.getStrokeWidth());
        pinEventMarkers.setPathEffect(p.getPathEffect());

        if (p.isVerticalEnabled()) {
            mPath.reset();
            mPath.moveTo(x, pool.events.top);
            mPath.lineTo(x, pool.events.bottom);
            c.drawPath(mPath, pinEventMarkers);
        }

        if (p.isHorizontalEnabled()) {
            mPath.reset();
            mPath.moveTo(pool.events.left, y);
            mPath.lineTo(pool.events.right, y);
            c.drawPath(mPath, pinEventMarkers);
        }

    }
}
