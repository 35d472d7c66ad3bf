package messaging

import java.nio.ByteBuffer

/** Carries binary messages between this side and the other, one handler per channel name. */
interface BinaryMessenger {
    /** Answers one message; null means that nothing handled it. */
    fun interface BinaryReply {
        /**
         * A null reply means nothing handled the message.
         */
        fun reply(reply: ByteBuffer?)
    }

    fun interface BinaryMessageHandler {
        /**
         * The handler answers through reply; the message itself may be null.
         */
        fun onMessage(message: ByteBuffer?, reply: BinaryReply)
    }

    /** A null handler unregisters the channel. */
    fun setMessageHandler(channel: String, handler: BinaryMessageHandler?)
}
