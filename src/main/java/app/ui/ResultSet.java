/*
 * Holds a status code together with the font entries it came with; the array reference is stored
 * as given.
 */
package app.ui;

import androidx.core.provider.FontsContractCompat.FontInfo;

public class ResultSet {
    public final int code;
    public final FontInfo[] items;
    @Deprecated
    public ResultSet(int code, FontInfo[] results) {
        this.code  = code;
        this.items = results;
    }
}
