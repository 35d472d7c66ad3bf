/*
 * Handles one decoded method call and answers through the MethodResult it is given.
 */
package messaging

interface MethodCallHandler {
    fun onMethodCall(call: MethodCall, result: MethodResult)
}
