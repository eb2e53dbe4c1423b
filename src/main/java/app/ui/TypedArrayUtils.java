/*
 * Static, stateless helpers for reading styled attributes during XML inflation. Some first ask the
 * raw parser whether an attribute in the android namespace is written at all and return a default
 * when it is not, so the TypedArray is only read for attributes present in the tag. Others read a
 * primary index, fall back to a secondary index, then to a default.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import org.xmlpull.v1.XmlPullParser;

public class TypedArrayUtils {
    private static final String NAMESPACE = "http://schemas.android.com/apk/res/android";

    /**
     * Example: if attrName is absent from the tag, defaultValue is returned without reading the
     * array; if present but the index holds no value, getInt still yields defaultValue.
     */
    public static int getIntWithFallback(TypedArray a, XmlPullParser parser, String attrName, int index, int defaultValue) {
        boolean isAttrExists = hasAttribute(parser, attrName);
        return isAttrExists ? a.getInt(index, defaultValue) : defaultValue;
    }

    public static String getNamedString(TypedArray a, XmlPullParser parser, String attrName, int index) {
        boolean isAttrExists = hasAttribute(parser, attrName);
        if (!isAttrExists) {
            return null;
        } else {
            return a.getString(index);
        }
    }

    public static boolean getBooleanWithFallback(TypedArray a, int index, int fallbackIndex, boolean defaultValue) {
        // The fallback index's value becomes the default for the primary read, giving the order
        // primary, then fallback, then defaultValue.
        boolean value = a.getBoolean(fallbackIndex, defaultValue);
        return a.getBoolean(index, value);
    }

    public static CharSequence[] getTextArrayWithFallback(TypedArray a, int index, int fallbackIndex) {
        // A null primary triggers the fallback, which can itself be null.
        CharSequence[] val = a.getTextArray(index);
        return val == null ? a.getTextArray(fallbackIndex) : val;
    }

    public static int getThemeAttributeValue(Context context, int attr, int defaultValue) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        // A new TypedValue starts with resourceId 0, so an unresolved attribute gives
        // defaultValue; a resolved one returns attr itself.
        return value.resourceId != 0 ? attr : defaultValue;
    }

    public static int getResourceIdWithFallback(TypedArray a, int index, int fallbackIndex, int defaultValue) {
        // Same priority as the boolean variant: primary, fallback, then defaultValue.
        return a.getResourceId(index, a.getResourceId(fallbackIndex, defaultValue));
    }

    public static String getStringWithFallback(TypedArray a, int index, int fallbackIndex) {
        String val = a.getString(index);
        return val == null ? a.getString(fallbackIndex) : val;
    }

    public static TypedArray obtainStyledAttributes(Resources res, Resources.Theme theme, AttributeSet set, int[] attrs) {
        // Without a theme, theme references in the set stay unresolved; with one, no default style
        // attribute or style resource is applied.
        return theme == null ? res.obtainAttributes(set, attrs) : theme.obtainStyledAttributes(set, attrs, 0, 0);
    }

    public static boolean hasAttribute(XmlPullParser parser, String attrName) {
        // The same name under any other namespace counts as absent.
        return parser.getAttributeValue(NAMESPACE, attrName) != null;
    }

    public static ComplexColor getComplexColorWithFallback(TypedArray a, XmlPullParser parser, Resources.Theme theme, String attrName, int index, int defaultValue) {
        boolean isAttrDefined = hasAttribute(parser, attrName);
        ComplexColor result;
        if (!isAttrDefined) {
            result = new ComplexColor(null, null, defaultValue);
        } else {
            TypedValue value = new TypedValue();
            a.getValue(index, value);
            int type = value.type;
            // Color literal types: the value holds the color directly
            if (type >= 28 && type <= 31) {
                // For these types data holds the packed ARGB color.
                result = new ComplexColor(null, null, value.data);
            } else {
                result = null;
                Resources resources = a.getResources();
                // Yields 0 when the index holds no resource reference.
                int resourceId = a.getResourceId(index, 0);

                try {
                    // Any exception while loading from the resource leaves result null, so the
                    // code below falls back to defaultValue.
                    result = ComplexColor.createFromResource(resources, resourceId, theme);
                } catch (Exception exc) {
                }
                if (result != null) {
                    return result;
                } else {
                    result = new ComplexColor(null, null, defaultValue);
                }
            }
        }

        return result;
    }
}
