/* Stand-in for the Google Places SDK's AutocompleteActivity: the plain activity the autocomplete intent names;
   whoever answers it returns RESULT_OK with a Place, or RESULT_ERROR with a Status (see Autocomplete). */
package com.google.android.libraries.places.widget;

import android.app.Activity;

/**
 * The body is empty, so unlike the SDK's activity it shows no search and sets no result.
 */
public class AutocompleteActivity extends Activity {
    public static final int RESULT_ERROR = 2;
}
