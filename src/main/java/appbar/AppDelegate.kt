package appbar

import menu.MenuModel

/** The window an app delegate serves, with the activity's callback when it has one. */
class AppWindow(var callback: WindowCallback?)

class AppDelegate(val window: AppWindow) {
    /** Closing the action menu closes panel 108 for the window callback. */
    fun closeActionMenu(menu: MenuModel) {
        // With no callback, the close goes unreported; the menu itself is not touched.
        window.callback?.onPanelClosed(108, menu)
    }
}
