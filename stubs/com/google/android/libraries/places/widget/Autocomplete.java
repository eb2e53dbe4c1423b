/* Stand-in for the Google Places SDK's Autocomplete: the intent that opens AutocompleteActivity, and the place or
   status its result intent carries. */
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.ArrayList;
import java.util.List;

public final class Autocomplete {
    /** Extras of the result intent. */
    public static final String EXTRA_PLACE = "places/selected_place", EXTRA_STATUS = "places/status";

    public static Place getPlaceFromIntent(Intent intent) {
        return intent.getParcelableExtra(EXTRA_PLACE);
    }

    public static Status getStatusFromIntent(Intent intent) {
        return intent.getParcelableExtra(EXTRA_STATUS);
    }

    /**
     * Takes only a mode and fields; the SDK builder's setters, such as setCountry or
     * setInitialQuery, are absent here.
     */
    public static class IntentBuilder {
        private final AutocompleteActivityMode mode;
        private final List<Place.Field> fields;

        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
            this.mode = mode;
            this.fields = fields;
        }

        public Intent build(Context context) {
            return new Intent(context, AutocompleteActivity.class).putExtra("places/mode", mode)
                    .putExtra("places/fields", new ArrayList<>(fields));
        }
    }
}
