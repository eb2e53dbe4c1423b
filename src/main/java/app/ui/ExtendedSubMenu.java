/*
 * Merges the support library's menu interface with the platform SubMenu type.
 */
package app.ui;

import android.view.SubMenu;
import androidx.core.internal.view.SupportMenu;

public interface ExtendedSubMenu extends SupportMenu, SubMenu {
}
