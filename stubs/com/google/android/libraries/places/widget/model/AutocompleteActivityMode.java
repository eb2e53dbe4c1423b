/* Stand-in for the Google Places SDK's AutocompleteActivityMode. */
package com.google.android.libraries.places.widget.model;

/**
 * Holds only OVERLAY; the Places SDK's enum also has FULLSCREEN.
 */
public enum AutocompleteActivityMode { OVERLAY }
