package appbar

import android.widget.Toolbar

/** The decor that holds the app bar's platform toolbar. */
class ToolbarDecor(val toolbar: Toolbar)

/** An app bar shown by a toolbar, with the activity's window callback. */
class ToolbarBar(val windowCallback: WindowCallback, val decor: ToolbarDecor)
