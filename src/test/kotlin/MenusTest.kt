/*
 * Checks three menu roles driven through DispatchHolder: an app delegate that opens and closes
 * panel 108, an action presenter that hands submenus on to its callback, and a toolbar bar that
 * reports panel 108 to its window as the toolbar's overflow shows. Window records each callback as
 * text, so a test can compare the exact order.
 */
import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.Toolbar
import appbar.AppDelegate
import appbar.AppWindow
import appbar.ToolbarBar
import appbar.ToolbarDecor
import appbar.WindowCallback
import menu.MenuModel
import menu.PresenterCallback
import menu.SubMenu
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import platform.bridge.DispatchHolder
import widget.ActionPresenter

/** The activity's window callback: it records the panels it hears of and agrees as told. */
class Window(private val prepares: Boolean = true) : WindowCallback {
    val heard = ArrayList<String>()

    override fun onMenuOpened(featureId: Int, menu: MenuModel) {
        heard.add("opened $featureId")
    }

    override fun onPanelClosed(featureId: Int, menu: MenuModel) {
        heard.add("closed $featureId")
    }

    /**
     * Returning false lets a test show that no panel is opened when the window declines to prepare
     * it.
     */
    override fun onPreparePanel(featureId: Int, view: View?, menu: MenuModel) = prepares
}

@RunWith(RobolectricTestRunner::class)
class MenusTest {
    private val menu = MenuModel()

    @Test
    fun appDelegateOpensAndClosesPanel108() {
        val window = Window()
        val holder = DispatchHolder(25, AppDelegate(AppWindow(window)))
        assertTrue(holder.onSubMenuSelected(menu))
        holder.onMenuModeChanged(menu, true)
        assertEquals(listOf("opened 108", "closed 108"), window.heard)
        // A window with a null callback still reports the submenu as handled.
        assertTrue(DispatchHolder(25, AppDelegate(AppWindow(null))).onSubMenuSelected(menu))
    }

    @Test
    fun actionPresenterForwardsSubmenusAndClosesTheRootFirst() {
        val heard = ArrayList<Any>()
        val callback = object : PresenterCallback {
            override fun onSubMenuSelected(menu: MenuModel) = heard.add(menu)

            override fun onMenuModeChanged(menu: MenuModel, allClosing: Boolean) {
                // Reads the root's state at the moment of the callback, so the expected "true"
                // proves the root was closed before the callback ran.
                heard.add("mode changed, root closed: ${this@MenusTest.menu.isClosed}")
            }
        }
        val holder = DispatchHolder(1, ActionPresenter(menu, callback))
        val submenu = SubMenu(SubMenu(menu))
        // Passing the root menu itself is not forwarded and yields false.
        assertFalse(holder.onSubMenuSelected(menu))
        assertTrue(holder.onSubMenuSelected(submenu))
        holder.onMenuModeChanged(submenu, false)
        assertEquals(listOf(submenu, "mode changed, root closed: true"), heard)
    }

    @Test
    fun toolbarClosesPanel108WhileItsOverflowShowsAndOpensItWhenPrepared() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val toolbar = Toolbar(activity)
        activity.setContentView(toolbar)
        val window = Window()
        val refusing = Window(prepares = false)
        DispatchHolder(26, ToolbarBar(refusing, ToolbarDecor(toolbar))).onPrepareMenu(menu)
        val holder = DispatchHolder(26, ToolbarBar(window, ToolbarDecor(toolbar)))
        holder.onPrepareMenu(menu)
        toolbar.menu.add("a")
        toolbar.menu.add("b")
        toolbar.showOverflowMenu()
        // Runs the main looper's pending work so the overflow is showing before the next prepare.
        shadowOf(Looper.getMainLooper()).idle()
        holder.onPrepareMenu(menu)
        // The refusing window, which declined to prepare, heard neither an open nor a close.
        assertEquals(listOf<String>(), refusing.heard)
        // The first prepare, before the overflow showed, opened panel 108; the second, while it
        // showed, closed it.
        assertEquals(listOf("opened 108", "closed 108"), window.heard)
        assertFalse(holder.onMenuItemSelected(menu, null))
    }
}
