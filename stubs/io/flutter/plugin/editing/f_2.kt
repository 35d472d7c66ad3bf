// Stand-in for the engine's editable state, outside code that no reachable registry serves:
// only the members DispatchHolder uses, written from its calls.
package io.flutter.plugin.editing

import android.view.View
import channels.EditingState

/** The editable of a view, seeded from a state or empty, with the plugins that listen to it. */
class f_2(state: EditingState?, val view: View) {
    var state = state ?: EditingState("", -1, -1)
        private set
    val listeners = ArrayList<k_2>()

    fun a(listener: k_2) {
        listeners.add(listener)
    }

    fun e(listener: k_2) {
        listeners.remove(listener)
    }

    fun f(state: EditingState) {
        this.state = state
    }
}
