// Stand-in for the engine's text input plugin, outside code that no reachable registry serves:
// only the members DispatchHolder uses, written from its calls.
package io.flutter.plugin.editing

import android.graphics.Rect
import android.view.View
import android.view.inputmethod.InputMethodManager
import channels.EditingState
import channels.InputConfiguration

class TextInputPlugin(val view: View) {
    /** The platform's input method manager, which restarts input for the view. */
    val inputMethodManager: InputMethodManager = view.context.getSystemService(InputMethodManager::class.java)!!

    /** The input target; type 0 is none. */
    var inputTarget = InputTarget(0, 0)

    /** The current client's configuration. */
    var configuration: InputConfiguration? = null

    /** The editable state; this plugin listens to it. */
    var editable = ListenableEditingState(null, view)

    /** An input restart is pending. */
    var restartInputPending = false

    /** Cleared when the input target is of type 3. */
    var p = false

    /** The edit box in pixels. */
    var editableRect: Rect? = null

    /** The last editing state set, which the next one is compared against. */
    var lastEditingState: EditingState? = null

    /** Ends the previous client's input: its last state is forgotten. */
    fun clearTextInputClient() {
        lastEditingState = null
    }

    /** The configuration's autofill state, when it has one, is the new client's last state. */
    fun applyAutofill(configuration: InputConfiguration) {
        configuration.autofill?.editState?.let { lastEditingState = it }
    }
}
