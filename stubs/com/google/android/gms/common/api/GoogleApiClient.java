/* Stand-in for Google Play services' GoogleApiClient: with no Google Play services app to bind to, connect()
   reports the client connected at once to its callbacks; it also holds the location updates asked through it,
   which disconnect() stops. */
package com.google.android.gms.common.api;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public final Context context;
    public final List<ConnectionCallbacks> callbacks = new ArrayList<>();
    /** Platform listeners serving the location updates asked through this client, by the app's listener. */
    public final Map<Object, LocationListener> locationUpdates = new HashMap<>();
    public boolean connected;

    GoogleApiClient(Context context) {
        this.context = context;
    }

    public void connect() {
        if (connected) return;
        connected = true;
        // Callbacks run at once inside connect(), before it returns, while the library's client
        // calls onConnected later.
        for (ConnectionCallbacks c : new ArrayList<>(callbacks)) c.onConnected(null);
    }

    public void disconnect() {
        connected = false;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (LocationListener l : locationUpdates.values()) lm.removeUpdates(l);
        locationUpdates.clear();
    }

    public static final class Builder {
        private final GoogleApiClient client;

        public Builder(Context context) {
            client = new GoogleApiClient(context);
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            client.callbacks.add(callbacks);
            return this;
        }

        /** Connecting cannot fail here, so the listener is never called. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        /**
         * The api is ignored; the library's client only serves APIs added here.
         */
        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return client;
        }
    }
}
