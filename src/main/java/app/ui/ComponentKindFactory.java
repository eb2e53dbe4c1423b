/*
 * Acts as a Firebase ComponentFactory whose create call is routed by the int kind: the stored
 * value and the supplied container go to one of three static Component methods, so one class
 * serves three creation routes.
 */
package app.ui;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

public final class ComponentKindFactory
implements ComponentFactory {
    public final int kind;
    public final Object value;

    @Override
    public final Object create(ComponentContainer componentContainer) {
        // Kinds 0 and 1 each have a case; any other kind, including negatives, falls out of the
        // switch to the final return.
        switch (this.kind) {
            case 0: {
                return Component.n8EMnIx1XgLMHkCCf0J0gZmuiqzABz7ZgUrMHIhj6W9mDb5cABbETuH6y6hO(this.value, componentContainer);
            }
            case 1: {
                return Component.bFnKpuKAYnvpW0CDUZ3n2gpxTii7bsGtHy3rkMTH3FZqRYq4PylVNXv5Dkfl(this.value, componentContainer);
            }
            default: 
        }
        return Component.Azqe0Kg82Ks4alzE8QowgG1kr2eGXj5kThvAYRGbuYH4jD0f57f2tIupl0fn(this.value, componentContainer);
    }

    public ComponentKindFactory(Object object, int n) {
        this.kind = n;
        if (n != 1) {
            this.value = object;
            return;
        }
        this.value = object;
    }
}
