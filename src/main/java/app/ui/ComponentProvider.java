/*
 * Implements Firebase's injection Provider by deferring a call to one of two static helpers,
 * chosen by which constructor built the instance. Kind 0 pairs a FirebaseApp with a Context, and
 * kind 1 pairs a ComponentRuntime with a Component. get() casts both fields back and calls the
 * helper again on each call, with no caching here.
 */
package app.ui;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;
import com.google.firebase.inject.Provider;

public final class ComponentProvider implements Provider {
    public final Object owner;
    public final Object extra;
    public final int kind;

    @Override
    public final Object get() {
        // Any other kind, which only the ComponentRuntime constructor sets as 1, takes the second
        // branch.
        if (this.kind == 0) {
            return FirebaseApp.n8EMnIx1XgLMHkCCf0J0gZmuiqzABz7ZgUrMHIhj6W9mDb5cABbETuH6y6hO((FirebaseApp)this.owner, (Context)this.extra);
        }
        return ComponentRuntime.n8EMnIx1XgLMHkCCf0J0gZmuiqzABz7ZgUrMHIhj6W9mDb5cABbETuH6y6hO((ComponentRuntime)this.owner, (Component)this.extra);
    }

    public ComponentProvider(ComponentRuntime owner, Component extra) {
        kind = 1;
        this.owner = owner;
        this.extra = extra;
    }

    public ComponentProvider(FirebaseApp owner, Context extra) {
        kind = 0;
        this.owner = owner;
        this.extra = extra;
    }
}
