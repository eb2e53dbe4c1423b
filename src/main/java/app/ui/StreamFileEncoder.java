/*
 * Picks one of several unrelated roles by the type code fixed at construction. The int constructor
 * seeds value with a collection, while the Resources, ByteArrayPool, Payload and String
 * constructors store that object under types 6, 5, 9 and 10. Each method casts value to what it
 * needs, so it throws ClassCastException on a mismatched instance: encode needs a ByteArrayPool,
 * transcode Resources, getFloatValue a HashMap and removeEntry a Set.
 */
package app.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.bumptech.glide.load.engine.Resource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Multi-purpose holder whose behaviour depends on {@link #type}: copies an {@link InputStream}
 * to a File, wraps bitmaps into drawables, looks up float values or keeps a set of entries.
 */
public class StreamFileEncoder implements Encoder, Transcoder {
  private static final int BUFFER_SIZE_BYTES = 64 * 1024; // 64 kb buffer

  public final int type;
  public Object value;

  /**
   * Of these seeds only types 1 and 2 suit getFloatValue and only type 11 suits removeEntry.
   */
  public StreamFileEncoder(int type) {
    this.type = type;
    switch (type) {
      case 1:
      case 2:
        value = new HashMap<>();
        break;
      case 7:
        value = new ArrayList<>();
        break;
      case 11:
        value = new LinkedHashSet<>();
        break;
      default:
        value = new ArrayDeque<>();
        break;
    }
  }

  @Override
  public boolean encode(Object data, File file, EncodeOptions options) {
    InputStream stream = (InputStream) data;
    // The borrowed buffer goes back to the pool in the finally block, whether or not the copy
    // succeeds; the input stream is left open for the caller.
    byte[] buffer = ((ByteArrayPool) value).get(BUFFER_SIZE_BYTES, byte[].class);

    boolean success = false;
    OutputStream os = null;
    try {
      os = new FileOutputStream(file);

      int read;
      while ((read = stream.read(buffer)) != -1) {
        os.write(buffer, 0, read);
      }

      // Closing inside try lets a failed flush report false; the finally block closes again, which
      // does nothing on an already closed stream.
      os.close();
      success = true;
    } catch (IOException e) {
      // copy failed, report false
    } finally {
      if (os != null) {
        try {
          os.close();
        } catch (IOException e) {
        }
      }
      ((ByteArrayPool) value).put(buffer);
    }

    return success;
  }

  @Override
  public String toString() {
    switch (type) {
      case 10:
        return "<" + (String) value + ">";
      default:
        return super.toString();
    }
  }

  public StreamFileEncoder(Resources resources) {
    type = 6;
    this.value = resources;
  }

  public StreamFileEncoder(ByteArrayPool byteArrayPool) {
    type = 5;
    this.value = byteArrayPool;
  }

  public StreamFileEncoder(Payload payload) {
    type = 9;
    this.value = payload;
  }

  public StreamFileEncoder(String text) {
    type = 10;
    this.value = text;
  }

  @Override
  public Resource<BitmapDrawable> transcode(Resource<Bitmap> resource, EncodeOptions options) {
    return DrawableResources.wrap((Resources) value, resource);
  }

  // value holds a map of key -> (attribute -> float[])
  public float getFloatValue(Object key, String attribute, int index) {
    // A missing key, missing attribute, null array or too-large index gives NaN; for example index
    // 2 on a two-element array returns NaN.
    if (!((HashMap) value).containsKey(key)) {
      return Float.NaN;
    }
    HashMap attributes = (HashMap) ((HashMap) value).get(key);
    if (attributes != null && attributes.containsKey(attribute)) {
      float[] values = (float[]) attributes.get(attribute);
      if (values == null) {
        return Float.NaN;
      }
      if (values.length > index) {
        return values[index];
      }
    }
    return Float.NaN;
  }

  /**
   * Removing an entry that is not present leaves the set unchanged.
   */
  public synchronized void removeEntry(okhttp3.Route entry) {
    ((Set) value).remove(entry);
  }
}
