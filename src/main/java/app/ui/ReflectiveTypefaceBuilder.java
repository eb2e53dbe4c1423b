/*
 * Extends the AndroidX API 26 typeface helper to reach Typeface's non-public
 * createFromFamiliesWithDefault through reflection. The first override finds and unlocks that
 * method. The second wraps one font family in an array and invokes the stored
 * mCreateFromFamiliesWithDefault with a sans-serif default.
 */
package app.ui;

import android.graphics.Typeface;
import androidx.core.graphics.TypefaceCompatApi26Impl;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectiveTypefaceBuilder extends TypefaceCompatApi26Impl {

    // Non-public Typeface factory, looked up by reflection
    @Override
    public Method obtainCreateFromFamiliesWithDefaultMethod(Class<?> familyClass) throws NoSuchMethodException {

        // A one-element array is built only to obtain the array class of familyClass, which is the
        // method's first parameter type.
        Object families = Array.newInstance(familyClass, 1);
        Method method = Typeface.class.getDeclaredMethod("createFromFamiliesWithDefault", new Class[]{families.getClass(), String.class, int.class, int.class});
        method.setAccessible(true);

        return method;
    }

    @Override
    public Typeface createFromFamiliesWithDefault(Object family) {
        try {
            Object families = Array.newInstance(mFontFamily, 1);
            Array.set(families, 0, family);
            // The method is static, so the receiver is null.
            return (Typeface) this.mCreateFromFamiliesWithDefault.invoke(null, new Object[]{families, "sans-serif", Integer.valueOf(-1), Integer.valueOf(-1)});
        } catch (IllegalAccessException  | InvocationTargetException e) {
            // Reflective access and invocation failures surface as unchecked exceptions.
            throw new RuntimeException(e);
        }
    }

}
