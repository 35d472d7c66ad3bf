package wrappers

import android.view.View

/** Wraps the object a role hands on: a sensitivity handler, or a built ContentInfo. */
class Wrapper(val delegate: Any?) {
    companion object {
        /** The other side's 0, 1 and 2 as the platform's content sensitivity. */
        fun toSensitivity(wrapper: Wrapper, value: Int): Int = when (value) {
            // The two numberings are mapped explicitly. Any other value throws
            // IllegalArgumentException, which the sensitive content channel answers as an error.
            0 -> View.CONTENT_SENSITIVITY_AUTO
            1 -> View.CONTENT_SENSITIVITY_SENSITIVE
            2 -> View.CONTENT_SENSITIVITY_NOT_SENSITIVE
            else -> throw IllegalArgumentException("Unknown content sensitivity: $value")
        }
    }
}
