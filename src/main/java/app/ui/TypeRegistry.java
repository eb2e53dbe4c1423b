/*
 * Holds decoder bindings in named buckets and records the order in which bucket keys first appear.
 * findMatchingTypes walks the buckets in that order. It collects distinct output classes from
 * bindings that accept the source class and produce something assignable to the target class. Both
 * public methods lock on the registry instance.
 */
package app.ui;

import com.bumptech.glide.load.ResourceDecoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TypeRegistry {
    public final List<String> keys = new ArrayList<>();
    public final Map<String, List<TypeBinding<?, ?>>> valuesByKey = new HashMap<>();

    /**
     * For a binding InputStream→Bitmap, a query (FileInputStream, Object) matches and adds Bitmap.
     * Outputs are kept in first-seen order, with duplicates dropped.
     */
    public synchronized <T, R> List<Class<R>> findMatchingTypes(
            Class<T> sourceType, Class<R> targetType) {
        List<Class<R>> result = new ArrayList<>();
        for (String key : keys) {
            List<TypeBinding<?, ?>> bindings = valuesByKey.get(key);
            // A key with no list in the map is skipped instead of failing.
            if (bindings == null) continue;
            for (TypeBinding binding : bindings) {
                if (binding.matches(sourceType, targetType)) {
                    if (!result.contains(binding.outputType)) {
                        result.add(binding.outputType);
                    }
                }
            }
        }
        return result;
    }

    /**
     * The same key returns the same live list each time and is added to keys only once, which
     * keeps bucket order stable.
     */
    public final synchronized List<TypeBinding<?, ?>> getOrCreateBucket(String key) {
        if (!keys.contains(key)) {
            keys.add(key);
        }
        List<TypeBinding<?, ?>> bucket = valuesByKey.get(key);
        if (bucket == null) {
            bucket = new ArrayList<>();
            valuesByKey.put(key, bucket);
        }
        return bucket;
    }

    public static class TypeBinding<T, R> {
        public final Class<T> inputType;
        public final Class<R> outputType;
        public final ResourceDecoder<T, R> converter;

        public TypeBinding(Class<T> inputType, Class<R> outputType, ResourceDecoder<T, R> converter) {
            this.inputType = inputType;
            this.outputType = outputType;
            this.converter = converter;
        }

        /**
         * The queried input may be a subclass of the bound input. The bound output must be a
         * subclass of the requested output.
         */
        public boolean matches(Class<?> inputType, Class<?> outputType) {
            return this.inputType.isAssignableFrom(inputType) && outputType.isAssignableFrom(this.outputType);
        }
    }
}
