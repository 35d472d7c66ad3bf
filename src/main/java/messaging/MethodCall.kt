package messaging

/** A call from the other side of a channel: the method's name and its decoded arguments. */
class MethodCall(val method: String, val arguments: Any?)
