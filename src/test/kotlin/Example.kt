/*
 * Builds a holder on an executor with a handler that answers each call with the cursor kind it was
 * given. It then feeds the executor one encoded activateSystemCursor call on the
 * flutter/mousecursor channel and decodes the reply envelope into a printed line.
 */
import engine.DartExecutor
import messaging.MethodCall
import messaging.MethodCallHandler
import messaging.MethodResult
import messaging.StandardMethodCodec
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import platform.bridge.DispatchHolder

/** The caller's part: bind a holder to the mouse cursor channel and deliver one call as the engine would. */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun main() {
        val executor = DartExecutor()
        val holder = DispatchHolder(executor, 4)
        holder.target = object : MethodCallHandler {
            // For the call built below, the reply is success with "cursor is now click"; the cast
            // assumes the arguments arrive as a map.
            override fun onMethodCall(call: MethodCall, result: MethodResult) =
                result.success("cursor is now ${(call.arguments as Map<*, *>)["kind"]}")
        }
        val codec = StandardMethodCodec.INSTANCE
        val message = codec.encodeMethodCall(MethodCall("activateSystemCursor", mapOf("device" to 0, "kind" to "click")))
        // reply!! fails the test if the executor passes a null reply.
        executor.handleMessageFromDart("flutter/mousecursor", message) { reply ->
            codec.decodeEnvelope(reply!!, object : MethodResult {
                override fun success(result: Any?) = println("reply: $result")
                override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) = println("error: $errorCode")
                override fun notImplemented() = println("not implemented")
            })
        }
    }
}
