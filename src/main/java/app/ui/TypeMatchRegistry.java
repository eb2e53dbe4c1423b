/*
 * Answers which target class a source class can reach. A direct assignable match wins outright.
 * Otherwise each registered ClassPairMatcher that accepts the pair adds the target class once.
 */
package app.ui;

import java.util.ArrayList;
import java.util.List;

public class TypeMatchRegistry {

    public final List<ClassPairMatcher<?, ?>> matchers = new ArrayList<>();

    public synchronized <Z, R > List<Class<R>> findMatches(Class<Z> sourceClass, Class<R> targetClass) {
        List<Class<R>> rs = new ArrayList<>();
        // A direct subtype returns at once with exactly one entry, and the matchers are not
        // consulted.
        if (targetClass.isAssignableFrom(sourceClass)) {
            rs.add(targetClass);
            return rs;
        }
        for (ClassPairMatcher<?, ?> matcher : matchers) {
            if (matcher.matches(sourceClass, targetClass)) {
                // Each accepting matcher adds targetClass again; two matchers accepting (Integer,
                // Number) yield [Number, Number], and none yields an empty list.
                rs.add(targetClass);
            }
        }
        return rs;
    }

    public static final class ClassPairMatcher<Z, R> {

        public final Class<Z> sourceType;
        public final Class<R> targetType;
        /**
         * Not used by matches.
         */
        public final Transcoder2<Z, R> mapper;


        public ClassPairMatcher(Class<Z> sourceType, Class<R> targetType, Transcoder2<Z, R> mapper) {
            this.sourceType = sourceType;
            this.targetType = targetType;
            this.mapper = mapper;
        }

        // True when the source is a subtype of sourceType and targetType is a subtype of the target
        public boolean matches(Class<?> sourceClass, Class<?> targetClass) {
            return sourceType.isAssignableFrom(sourceClass) && targetClass.isAssignableFrom(targetType);
        }

    }

}
