package handlers

import messaging.MethodCall
import messaging.MethodCallHandler
import messaging.MethodResult
import platform.bridge.DispatchHolder

/**
 * Serves a channel whose handler the caller sets later as the holder's target. While the target
 * is no MethodCallHandler, no reply is sent.
 */
class ChannelHandler(val id: Int, private val holder: DispatchHolder) : MethodCallHandler {
    /**
     * The target is read at each call, so setting it later takes effect at once.
     */
    override fun onMethodCall(call: MethodCall, result: MethodResult) {
        (holder.target as? MethodCallHandler)?.onMethodCall(call, result)
    }
}
