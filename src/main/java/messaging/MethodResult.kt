package messaging

/** The answer to one MethodCall: exactly one of these is called, or none. */
interface MethodResult {
    fun success(result: Any?)

    fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)

    /**
     * Reply sends no envelope for this, which differs from success(null).
     */
    fun notImplemented()
}
