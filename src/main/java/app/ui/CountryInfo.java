/*
 * Holds a country's flag resource id, name, code and dial code; only the flag id can be set here,
 * and the text form is the dial code alone.
 */
package app.ui;

public class CountryInfo {

    private int flagResId;
    private String name;

    public int getFlagResId() {
        return flagResId;
    }

    public String getName() {
        return name;
    }

    public void setFlagResId(int resId) {
        this.flagResId = resId;
    }

    private String code;
    private String dial_code;

    public String getDialCode() {
        return dial_code;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        // Returns null when the dial code was never filled in.
        return dial_code;
    }
}
