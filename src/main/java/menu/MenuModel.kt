package menu

/** A menu that can be closed; a menu with no parent is its own root. */
open class MenuModel {
    var isClosed = false
        private set

    open fun getRootMenu(): MenuModel = this

    /**
     * Only marks this menu closed; allMenusAreClosing does not change the result.
     */
    fun close(allMenusAreClosing: Boolean) {
        isClosed = true
    }
}
