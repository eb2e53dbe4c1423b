/*
 * Integer attribute IDs for font settings, font-provider settings, ttcIndex and alpha, held as
 * static constants.
 */
package app.ui;

    public final class AttrIds2 {
        public static final int font = 2130969043;
        public static final int fontProviderAuthority = 2130969045;
        public static final int fontProviderCerts = 2130969046;
        public static final int fontProviderFetchStrategy = 2130969047;
        public static final int fontProviderFetchTimeout = 2130969048;
        public static final int fontProviderPackage = 2130969049;
        public static final int fontProviderQuery = 2130969050;
        public static final int fontProviderSystemFontFamily = 2130969051;
        public static final int fontStyle = 2130969052;
        public static final int fontVariationSettings = 2130969053;
        public static final int fontWeight = 2130969054;
        public static final int ttcIndex = 2130969661;
        /**
         * Because alpha is assigned in the static block, it is not a compile-time constant, so
         * other classes read it at run time instead of copying its value.
         */
        public static final int alpha;

        static {
            alpha = 2130968624;
        }
    }
