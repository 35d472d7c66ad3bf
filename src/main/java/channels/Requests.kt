package channels

import java.nio.ByteBuffer

/** A view to create; displayMode is 1 for a texture, 2 for a texture that may fall back, 3 hybrid. */
data class CreationRequest(
    val viewId: Int,
    val viewType: String?,
    val top: Double,
    val left: Double,
    val width: Double,
    val height: Double,
    val direction: Int,
    val displayMode: Int,
    val params: ByteBuffer?
)

/**
 * Every field may be null. A full resize passes through as sent, for example ResizeRequest(1, 4.0,
 * 5.0).
 */
data class ResizeRequest(val viewId: Int?, val width: Double?, val height: Double?)

/** A motion event for a view, in the order the channel sends its values. */
data class TouchEvent(
    val viewId: Int,
    val downTime: Number,
    val eventTime: Number,
    val action: Int,
    val pointerCount: Int,
    val rawPointerPropertiesList: Any?,
    val rawPointerCoords: Any?,
    val metaState: Int,
    val buttonState: Int,
    val xPrecision: Float,
    val yPrecision: Float,
    val deviceId: Int,
    val edgeFlags: Int,
    val source: Int,
    val flags: Int,
    val motionEventId: Long
)

/** Answers a resize call with the view's new size. */
class ResizeCallback(val id: Int, private val reply: Reply) {
    /**
     * For a 4.0 by 5.0 resize, the other side gets {"width": 4.0, "height": 5.0}.
     */
    fun run(width: Double, height: Double) = reply.success(mapOf("width" to width, "height" to height))
}
