/*
 * Gson maps the JSON keys name and description onto startName and finishName. getCode and
 * getCountryCode both return countryCode.
 */
package app.ui;

import com.google.gson.annotations.SerializedName;

/**
 * Address of an order stage: its name, description and country.
 */
public class CountryInfo2 {
    /**
     * The Java names differ from the JSON keys, so changing an annotation value changes which key
     * is read.
     */
    @SerializedName("name")
    public String startName;
    @SerializedName("description")
    public String finishName;
    public String countryName;
    public String countryCode;

    public String getStartName() {
        return startName;
    }

    public String getFinishName() {
        return finishName;
    }

    public String getCode() {
        return countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
