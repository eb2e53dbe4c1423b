package app.ui;

/**
 * Address of an order stage: start and finish names and the country.
 */
public class CountryInfo2 {
    public String startName;
    public String finishName;
    public String code;
    public String countryName;
    public String countryCode;

    public String getStartName() {
        return startName;
    }

    public String getFinishName() {
        return finishName;
    }

    public String getCode() {
        return code;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
