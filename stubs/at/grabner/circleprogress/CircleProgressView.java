/* Stand-in for at.grabner.circleprogress.CircleProgressView, which is not served here: a small view drawing its
   value as an arc of a circle, with the value as a percentage of the maximum in the middle. */
package at.grabner.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {
    public float value;
    public float maxValue = 100f;
    public TextMode textMode = TextMode.PERCENT;
    public boolean unitVisible;
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG), textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(4 * density);
        arcPaint.setColor(Color.rgb(0x21, 0x96, 0xf3));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(16 * density);
    }

    public void setValue(float value) {
        this.value = value;
        invalidate();
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    /**
     * textMode is stored, but onDraw always shows a percentage in this stub, whereas the library's
     * view can also show the value or a set text.
     */
    public void setTextMode(TextMode textMode) {
        this.textMode = textMode;
        invalidate();
    }

    public void setUnitVisible(boolean unitVisible) {
        this.unitVisible = unitVisible;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float fraction = maxValue > 0 ? Math.max(0f, Math.min(1f, value / maxValue)) : 0f;
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy) - arcPaint.getStrokeWidth();
        canvas.drawArc(cx - r, cy - r, cx + r, cy + r, -90f, 360f * fraction, false, arcPaint);
        canvas.drawText(Math.round(100 * fraction) + (unitVisible ? "%" : ""), cx,
                cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }
}
