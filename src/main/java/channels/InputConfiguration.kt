package channels

/** A text input client's configuration; autofill carries the state to start the editable from. */
class InputConfiguration(val autofill: Autofill?)

/**
 * A null editState leaves nothing to start the editable from.
 */
class Autofill(val editState: EditingState?)

/** The text of an editable and its composing region; -1 when there is none. */
class EditingState(val text: String, val composingStart: Int, val composingEnd: Int)
