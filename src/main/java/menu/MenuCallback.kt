/*
 * Hears a menu's item selections, answering with a Boolean, and menu preparation.
 */
package menu

import android.view.MenuItem

interface MenuCallback {
    fun onMenuItemSelected(menu: MenuModel, menuItem: MenuItem?): Boolean

    fun onPrepareMenu(menu: MenuModel)
}
