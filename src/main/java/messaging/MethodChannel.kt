package messaging

import channels.Reply

/** A named channel on a messenger whose messages are method calls in the codec's encoding. */
class MethodChannel(
    private val messenger: BinaryMessenger,
    private val name: String,
    private val codec: StandardMethodCodec
) {

    /** Each incoming call goes to the handler with a Reply that answers it; null unregisters. */
    fun setMethodCallHandler(handler: MethodCallHandler?) {
        // Each message is decoded before the handler sees it. A null message throws
        // NullPointerException. A message that fails to decode throws IllegalArgumentException out
        // of onMessage, and no reply is sent.
        messenger.setMessageHandler(name, handler?.let {
            BinaryMessenger.BinaryMessageHandler { message, reply ->
                it.onMethodCall(codec.decodeMethodCall(message!!), Reply(codec, reply))
            }
        })
    }
}
