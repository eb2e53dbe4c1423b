/* Stand-in for the Google Maps SDK's SupportMapFragment: an androidx Fragment showing a plain View, whose
   GoogleMap stand-in it hands to the callbacks of getMapAsync on the main thread. */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map.view = new View(inflater.getContext());
        return map.view;
    }

    /**
     * Callable from any thread here; the SDK throws IllegalStateException when called off the main
     * thread.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
