package gesture

import messaging.MethodCall
import messaging.MethodCallHandler
import messaging.MethodResult

/** The back-gesture channel only sends; every call from the other side is not implemented. */
class GestureHandler(val id: Int) : MethodCallHandler {
    /**
     * Replies null to every call, so the sender never waits.
     */
    override fun onMethodCall(call: MethodCall, result: MethodResult) = result.notImplemented()
}
