package routing

import messaging.MethodCall
import messaging.MethodCallHandler
import messaging.MethodResult
import platform.bridge.DispatchHolder

/**
 * Holds a channel's handler. Registered on a channel, it passes each call on to the target of the
 * holder it was given, when that target is a MethodCallHandler; otherwise no reply is sent.
 */
class ChannelRouter(val handler: Any?) : MethodCallHandler {
    /**
     * Cast at each call. A handler that is not a holder, or a holder whose target is no
     * MethodCallHandler, sends no reply.
     */
    override fun onMethodCall(call: MethodCall, result: MethodResult) {
        ((handler as? DispatchHolder)?.target as? MethodCallHandler)?.onMethodCall(call, result)
    }
}
