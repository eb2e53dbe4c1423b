/*
 * Holds a list of locales behind LocaleListImpl. On API 24 and above it uses the platform
 * LocaleList, and below that it uses LocaleListLegacy built from the same array. Text, equality
 * and hashing all delegate to the wrapped implementation.
 */
package app.ui;

import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

public final class LocaleListWrapper {
    static {
        // Runs the factory once with no locales when the class loads and discards the result.
        forLocales();
    }

    public static LocaleListWrapper forLocales(Locale... locales) {
        if (Build.VERSION.SDK_INT >= 24) {
            LocaleList list = new LocaleList(locales);
            return new LocaleListWrapper(new LocaleListApi24(list));
        }
        return new LocaleListWrapper(new LocaleListLegacy(locales));
    }

    public static final int DEFAULT_INDEX = 0;

    public LocaleListImpl impl;

    public LocaleListWrapper(LocaleListImpl impl) {
        this.impl = impl;
    }

    @Override
    public String toString() {
        return impl.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof LocaleListWrapper)) {
            return false;
        }
        // Two wrappers are equal exactly when their wrapped implementations are equal.
        return impl.equals(((LocaleListWrapper) o).impl);
    }

    @Override
    public int hashCode() {
        return impl.hashCode();
    }
}
