/*
 * Abstract strategy that builds an Android Path between start point (x0, y0) and end point (x1,
 * y1); both constructors do nothing.
 */
package app.ui;

import android.content.Context;
import android.graphics.Path;
import android.util.AttributeSet;

public abstract class CurvePathProvider {
    public CurvePathProvider() {
    }

    public CurvePathProvider( Context context, AttributeSet attrs ) {
    }

    public abstract Path getPath( float x0, float y0, float x1, float y1 );
}
