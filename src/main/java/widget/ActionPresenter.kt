package widget

import menu.MenuModel
import menu.PresenterCallback

/** Presents a menu as actions; its callback hears about the submenus. */
class ActionPresenter(val menu: MenuModel, val callback: PresenterCallback?)
