package app.ui;

import android.view.SubMenu;

/**
 * Combines the platform submenu with the extended menu operations.
 */
public interface ExtendedSubMenu extends ExtendedMenu, SubMenu {
}
