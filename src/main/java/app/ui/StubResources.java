/*
 * Resources subclass built by passing null to its superclass constructor.
 */
package app.ui;

import android.content.res.Resources;

public class StubResources extends Resources {
    protected StubResources() {super(null);}

    public static final int PLACEHOLDER_ID = 0;
}
