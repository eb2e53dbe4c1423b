package app.ui;

public class ResultSet {
    public final int code;
    public final ResultEntry[] items;
    /**
     * Stores the given array directly, so later changes to it show through items.
     */
    @Deprecated
    public ResultSet(int code, ResultEntry[] results) {
        this.code  = code;
        this.items = results;
    }
}
