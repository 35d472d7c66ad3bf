// Stand-in for the engine's editable state, outside code that no reachable registry serves:
// only the members DispatchHolder uses, written from its calls.
package io.flutter.plugin.editing

import android.view.View
import channels.EditingState

/** The editable of a view, seeded from a state or empty, with the plugins that listen to it. */
class ListenableEditingState(state: EditingState?, val view: View) {
    var state = state ?: EditingState("", -1, -1)
        private set
    val listeners = ArrayList<TextInputPlugin>()

    fun addListener(listener: TextInputPlugin) {
        listeners.add(listener)
    }

    fun removeListener(listener: TextInputPlugin) {
        listeners.remove(listener)
    }

    fun setEditingState(state: EditingState) {
        this.state = state
    }
}
