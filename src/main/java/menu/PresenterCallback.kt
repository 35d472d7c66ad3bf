/*
 * Hears submenu selections, answering with a Boolean, and menu mode changes with a closing flag.
 */
package menu

interface PresenterCallback {
    fun onSubMenuSelected(menu: MenuModel): Boolean

    fun onMenuModeChanged(menu: MenuModel, allClosing: Boolean)
}
