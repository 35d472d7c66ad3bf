package channels

import messaging.BinaryMessenger
import messaging.MethodResult
import messaging.StandardMethodCodec

/** The result handed to a channel's handler: it answers the message through the codec. */
class Reply(private val codec: StandardMethodCodec, private val reply: BinaryMessenger.BinaryReply) : MethodResult {
    /**
     * Each answer writes one envelope to the messenger. The success envelope carries only the
     * result.
     */
    override fun success(result: Any?) = reply.reply(codec.encodeSuccessEnvelope(result))

    /**
     * An error envelope carries code, message and details, in that order.
     */
    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
        reply.reply(codec.encodeErrorEnvelope(errorCode, errorMessage, errorDetails))

    /** An unanswered call: no message at all. */
    override fun notImplemented() = reply.reply(null)
}
