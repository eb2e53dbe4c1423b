/*
 * All work happens in the constructor. It walks every supported region in sorted order and writes
 * one JSON object per region, filling countryCodes in the same loop. It then converts the array to
 * CountryInfo objects with Gson and resolves each flag drawable by name.
 */
package app.ui;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

/**
 * The countries with their dial codes, from libphonenumber's regions: as list items for the dial
 * code drop-down and as a map from dial code to region.
 */
public class CountryLoader {
    public final List<CountryInfo> countries;
    public final HashMap<String, String> countryCodes = new HashMap<>();

    public CountryLoader(Context context) {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        JsonArray array = new JsonArray();
        // TreeSet sorts the region codes alphabetically, so the list is ordered by code, not by
        // display name.
        for (String region : new TreeSet<>(util.getSupportedRegions())) {
            String dialCode = "+" + util.getCountryCodeForRegion(region);
            JsonObject country = new JsonObject();
            country.addProperty("name", new Locale("", region).getDisplayCountry());
            country.addProperty("code", region);
            country.addProperty("dial_code", dialCode);
            array.add(country);
            // Regions that share a dial code all map to the one main region for that code, so
            // every +1 region yields the same value.
            countryCodes.put(dialCode, util.getRegionCodeForCountryCode(util.getCountryCodeForRegion(region)));
        }
        countries = new Gson().fromJson(array, new TypeToken<List<CountryInfo>>() {}.getType());
        for (CountryInfo country : countries) {
            // getIdentifier returns 0 when no flag_ drawable matches the lowercased code.
            country.setFlagResId(context.getResources().getIdentifier("flag_" + country.getCode().toLowerCase(), "drawable", context.getPackageName()));
        }
    }
}
