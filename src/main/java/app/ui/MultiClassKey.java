/*
 * Hash key built from up to three classes and compared by value, so equal triples match the same
 * map entry. first and second are required by equals and hashCode, while third may be null.
 */
package app.ui;

import com.bumptech.glide.util.Util;

public class MultiClassKey {
    public Class<?> first;
    public Class<?> second;
    public Class<?> third;

    public MultiClassKey(Class<?> first, Class<?> second, Class<?> third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Creates a key with no classes set.
     */
    public MultiClassKey() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || MultiClassKey.class != o.getClass()) {
            return false;
        } else {
            MultiClassKey that = MultiClassKey.class.cast(o);
            // A null first or second here throws NullPointerException, so the no-argument
            // constructor needs its fields set before use. third is compared null-safely.
            return first.equals(that.first)
                    && second.equals(that.second)
                    && Util.bothNullOrEqual(third, that.third);
        }
    }

    @Override
    public int hashCode() {
        int result = first.hashCode();
        result = 31 * result + second.hashCode();
        result = 31 * result + (third != null ? third.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // third is left out of this text.
        return new StringBuilder("MultiClassKey{first=").append(first)
                .append(", second=")
                .append(second)
                .append('}')
                .toString();
    }
}
