/*
 * A menu nested in another; its root is found by climbing its parents.
 */
package menu

class SubMenu(val parentMenu: MenuModel) : MenuModel() {
    override fun getRootMenu(): MenuModel = parentMenu.getRootMenu()
}
