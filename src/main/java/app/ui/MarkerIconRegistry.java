package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.Map;

/**
 * Fills a screen's marker icon cache.
 */
public final class MarkerIconRegistry {
    // Decodes the drawable and stores it in the cache under its DrawableNames key.
    public static void registerIcon(Context context, int drawableId, Map<String, Bitmap> cache, String name) {
        cache.put(name, BitmapFactory.decodeResource(context.getResources(), drawableId));
    }
}
