/*
 * A Menu subtype that adds no members of its own.
 */
package app.ui;

import android.view.Menu;

public interface ActionMenu extends Menu {
}
