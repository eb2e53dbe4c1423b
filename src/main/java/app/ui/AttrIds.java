/*
 * Integer constants for attribute resource ids, kept as static final fields. Most are assigned
 * inline, so they are compile-time constants that get copied into any code that reads them.
 * coordinatorLayoutStyle is assigned in the static block instead, so its value is read from this
 * class at run time.
 */
package app.ui;

public final class AttrIds {

    public static final int coordinatorLayoutStyle;
    public static final int alpha = 2130968624;
    public static final int font = 2130969043;
    public static final int fontProviderAuthority = 2130969045;
    public static final int fontProviderCerts = 2130969046;
    public static final int fontProviderFetchStrategy = 2130969047;
    public static final int fontProviderFetchTimeout = 2130969048;
    public static final int fontProviderPackage = 2130969049;
    public static final int fontProviderQuery = 2130969050;
    public static final int fontStyle = 2130969052;
    public static final int fontVariationSettings = 2130969053;
    public static final int fontWeight = 2130969054;
    public static final int keylines = 2130969141;
    public static final int layout_anchor = 2130969155;
    public static final int layout_anchorGravity = 2130969156;
    public static final int layout_behavior = 2130969157;
    public static final int layout_dodgeInsetEdges = 2130969206;
    public static final int layout_insetEdge = 2130969216;
    public static final int layout_keyline = 2130969217;
    public static final int statusBarBackground = 2130969497;
    public static final int ttcIndex = 2130969661;

    static {
        // Because this is assigned here rather than inline, the field is not a constant expression
        // and cannot serve as a switch case label.
        coordinatorLayoutStyle = 2130968843;
    }

}
