/*
 * Callback for a click or long press on a menu item, given both menu and item.
 */
package app.ui;

import android.view.MenuItem;

public interface MenuActionListener {
    void onMenuItemClicked(androidx.appcompat.view.menu.MenuBuilder menu, MenuItem item);
    void onMenuItemLongPressed(androidx.appcompat.view.menu.MenuBuilder menu, MenuItem item);
}
