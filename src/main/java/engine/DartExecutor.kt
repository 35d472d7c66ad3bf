package engine

import messaging.BinaryMessenger
import java.nio.ByteBuffer

/** The engine's messenger: it hands each message from the other side to its channel's handler. */
class DartExecutor : BinaryMessenger {
    private val handlers = HashMap<String, BinaryMessenger.BinaryMessageHandler>()

    override fun setMessageHandler(channel: String, handler: BinaryMessenger.BinaryMessageHandler?) {
        // A later handler for the same channel replaces the earlier one.
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    /**
     * The engine calls this for every message that arrives. A channel with no handler is answered
     * with null.
     */
    fun handleMessageFromDart(channel: String, message: ByteBuffer?, reply: BinaryMessenger.BinaryReply) {
        // Looked up at delivery, so a handler set after startup still gets later messages.
        val handler = handlers[channel]
        if (handler == null) {
            // A null reply keeps the sender from waiting; the other side reads it as not
            // implemented.
            reply.reply(null)
            return
        }
        handler.onMessage(message, reply)
    }
}
