/*
 * Stores whatever decodeResource returns, which is null for a resource it cannot decode. Each call
 * decodes again and replaces any entry already under the key.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.Map;

/**
 * Decodes a drawable once and keeps the bitmap in an icon cache under a DrawableNames key.
 */
public class MarkerIconRegistry {
    public static void registerIcon(Context context, int drawableId, Map<String, Bitmap> iconCache, String key) {
        iconCache.put(key, BitmapFactory.decodeResource(context.getResources(), drawableId));
    }
}
