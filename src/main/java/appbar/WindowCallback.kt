package appbar

import android.view.View
import menu.MenuModel

/** The activity's side of a window's panels, such as the action bar's menu (panel 108). */
interface WindowCallback {
    fun onMenuOpened(featureId: Int, menu: MenuModel)

    fun onPanelClosed(featureId: Int, menu: MenuModel)

    /**
     * Returns whether the panel is to be shown, as in Window.Callback.
     */
    fun onPreparePanel(featureId: Int, view: View?, menu: MenuModel): Boolean
}
