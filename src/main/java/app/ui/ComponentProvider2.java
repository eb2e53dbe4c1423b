/*
 * Lazily produces a value from a Firebase component registrar or a string. The int chosen at
 * construction picks which static ComponentRuntime, ComponentRuntime.Builder or ComponentDiscovery
 * method get() calls with the stored input.
 */
package app.ui;

import com.google.firebase.components.ComponentDiscovery;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRuntime;
import com.google.firebase.inject.Provider;

public final class ComponentProvider2 implements Provider {
    public final int type;
    /**
     * Holds either a ComponentRegistrar or a String, matching the constructor used.
     */
    public final Object input;

    public ComponentProvider2(ComponentRegistrar componentRegistrar, int i) {
        this.type = i;
        this.input = componentRegistrar;
    }

    /**
     * The String form always uses type 2, which get() routes to its default branch.
     */
    public ComponentProvider2(String str) {
        this.type = 2;
        this.input = str;
    }

    @Override
    public final Object get() {
        switch (type) {
            case 0: return ComponentRuntime.bFnKpuKAYnvpW0CDUZ3n2gpxTii7bsGtHy3rkMTH3FZqRYq4PylVNXv5Dkfl((ComponentRegistrar)input);
            case 1: return ComponentRuntime.Builder.n8EMnIx1XgLMHkCCf0J0gZmuiqzABz7ZgUrMHIhj6W9mDb5cABbETuH6y6hO((ComponentRegistrar)input);
            // Any type other than 0 or 1 lands here and casts the input to String.
            default: return ComponentDiscovery.n8EMnIx1XgLMHkCCf0J0gZmuiqzABz7ZgUrMHIhj6W9mDb5cABbETuH6y6hO((String)input);
        }
    }
}
