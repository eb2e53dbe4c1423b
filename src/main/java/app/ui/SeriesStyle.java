/*
 * Data series base that supplies default styling: fixed colour, opacity 85, line width 2.5, no
 * icon and no selection. The style fields are public and each getter reads them directly, so
 * assigning a field restyles the series.
 */
package app.ui;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import java.util.List;

public abstract class SeriesStyle<T extends RowModel> extends DataSeries<T> implements StyledSeries<T> {
    
    public int color = Color.rgb(140, 234, 255);
    
    public int opacity = 85;
    
    public float lineWidth = 2.5f;
    
    public SeriesStyle(List<T> data, String label) {
        super(data, label);
    }

    @Override
    public Drawable getIcon() {
        return null;
    }
    
    @Override
    public float getLineWidth() {
        return lineWidth;  
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public int getOpacity() {
        return opacity;
    }
}
