// Stand-in for the engine's text input target, outside code that no reachable registry serves.
package io.flutter.plugin.editing

/** An input target: its type (2 is a framework client) and the client id. */
class InputTarget(val type: Int, val id: Int)
