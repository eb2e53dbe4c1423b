/*
 * Wraps a map from Glide Option keys to values so that a set of options can act as a Key. get
 * falls back to the option's default when the option is absent, updateDiskCacheKey hands each
 * entry to its option's update with the digest, and equals and hashCode follow the map, so two
 * Options with equal entries match as keys.
 */
package app.ui;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;

import java.security.MessageDigest;

/**
 * A set of {@link Option}s with their values, usable as a cache key.
 */
public final class Options implements Key {
  public final ArrayMap<Option<?>, Object> values = new HashCachedMap<>();

  public <T> T get(Option<T> option) {
    // The containsKey check comes first, so an option stored with a null value returns null rather
    // than its default.
    return values.containsKey(option) ? (T) values.getOrDefault(option, null) : option.getDefaultValue();
  }

  @Override
  public void updateDiskCacheKey(MessageDigest messageDigest) {
    for (int i = 0; i < values.size(); i++) {
      Option<?> option = (Option<?>) values.keyAt(i);
      Object currentObjectValue = values.valueAt(i);
      ((Option<Object>) option).update(currentObjectValue, messageDigest);
    }
  }

  /**
   * Entries from other overwrite any value this map already holds for the same option.
   */
  public void putAll(Options other) {
    values.putAll((SimpleArrayMap<Option<?>, Object>) other.values);
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof Options) {
      Options other = (Options) o;
      return values.equals(other.values);
    }

    return false;
  }

  @Override
  public int hashCode() {
    return values.hashCode();
  }

  @Override
  public String toString() {
    return "Options{" + "values=" + values + '}';
  }
}
