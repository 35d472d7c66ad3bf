// Stand-in for the engine's text input plugin, outside code that no reachable registry serves:
// only the members DispatchHolder uses, written from its calls.
package io.flutter.plugin.editing

import android.graphics.Rect
import android.view.View
import android.view.inputmethod.InputMethodManager
import channels.EditingState
import channels.InputConfiguration

class k_2(val a: View) {
    /** The platform's input method manager, which restarts input for the view. */
    val b: InputMethodManager = a.context.getSystemService(InputMethodManager::class.java)!!

    /** The input target; type 0 is none. */
    var e = j_2(0, 0)

    /** The current client's configuration. */
    var f: InputConfiguration? = null

    /** The editable state; this plugin listens to it. */
    var h = f_2(null, a)

    /** An input restart is pending. */
    var i = false

    /** Cleared when the input target is of type 3. */
    var p = false

    /** The edit box in pixels. */
    var m: Rect? = null

    /** The last editing state set, which the next one is compared against. */
    var o: EditingState? = null

    /** Ends the previous client's input: its last state is forgotten. */
    fun d() {
        o = null
    }

    /** The configuration's autofill state, when it has one, is the new client's last state. */
    fun e(configuration: InputConfiguration) {
        configuration.autofill?.editState?.let { o = it }
    }
}
