/*
 * Converts method calls and reply envelopes to ByteBuffers and back. Every encoder goes through
 * encode, which gathers DataOutputStream writes into one byte array. Every decoder goes through
 * readValue, which reads from the buffer's current position and advances it, so values must be
 * read in exactly the order they were written. The constructor is private, so INSTANCE is the one
 * codec, and it holds no state between calls.
 */
package messaging

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.nio.ByteBuffer

/**
 * Encodes method calls and their reply envelopes as bytes. Each value is a type byte followed by
 * its data: null, Boolean, Int, Long, Double, String, ByteArray, List and Map; anything else is an
 * IllegalArgumentException. A reply envelope is 0 and the value, or 1 and code, message, details.
 */
class StandardMethodCodec private constructor() {

    /**
     * The name comes first, then the arguments, which is the order decodeMethodCall reads them
     * back.
     */
    fun encodeMethodCall(call: MethodCall): ByteBuffer = encode { writeValue(it, call.method); writeValue(it, call.arguments) }

    fun decodeMethodCall(message: ByteBuffer): MethodCall {
        // A null or non-String first value becomes this exception instead of a cast failure.
        val method = readValue(message) as? String ?: throw IllegalArgumentException("Method call corrupted")
        return MethodCall(method, readValue(message))
    }

    fun encodeSuccessEnvelope(result: Any?): ByteBuffer = encode { it.writeByte(0); writeValue(it, result) }

    fun encodeErrorEnvelope(errorCode: String, errorMessage: String?, errorDetails: Any?): ByteBuffer = encode {
        it.writeByte(1)
        writeValue(it, errorCode)
        writeValue(it, errorMessage)
        writeValue(it, errorDetails)
    }

    /** Hands a reply envelope to the result it answers. */
    fun decodeEnvelope(envelope: ByteBuffer, result: MethodResult) {
        // This get consumes the tag byte, so readValue starts at the payload.
        when (envelope.get().toInt()) {
            0 -> result.success(readValue(envelope))
            // Arguments evaluate left to right, which matches code, message and details as they
            // were written; a null or non-String code makes the cast throw.
            1 -> result.error(readValue(envelope) as String, readValue(envelope) as String?, readValue(envelope))
            else -> throw IllegalArgumentException("Envelope corrupted")
        }
    }

    private fun encode(write: (DataOutputStream) -> Unit): ByteBuffer {
        val bytes = ByteArrayOutputStream()
        write(DataOutputStream(bytes))
        return ByteBuffer.wrap(bytes.toByteArray())
    }

    private fun writeValue(out: DataOutputStream, value: Any?) {
        when (value) {
            null -> out.writeByte(NULL)
            // Booleans are matched by value and carry no data beyond the type byte.
            true -> out.writeByte(TRUE)
            false -> out.writeByte(FALSE)
            is Int -> { out.writeByte(INT); out.writeInt(value) }
            is Long -> { out.writeByte(LONG); out.writeLong(value) }
            is Double -> { out.writeByte(DOUBLE); out.writeDouble(value) }
            is String -> { out.writeByte(STRING); writeBytes(out, value.toByteArray()) }
            is ByteArray -> { out.writeByte(BYTES); writeBytes(out, value) }
            is List<*> -> { out.writeByte(LIST); out.writeInt(value.size); value.forEach { writeValue(out, it) } }
            is Map<*, *> -> {
                out.writeByte(MAP)
                out.writeInt(value.size)
                value.forEach { (key, item) -> writeValue(out, key); writeValue(out, item) }
            }
            else -> throw IllegalArgumentException("Unsupported value: $value of type ${value.javaClass}")
        }
    }

    /**
     * DataOutputStream writes the count big-endian, which is the ByteBuffer default order that
     * readBytes reads it back with.
     */
    private fun writeBytes(out: DataOutputStream, bytes: ByteArray) {
        out.writeInt(bytes.size)
        out.write(bytes)
    }

    private fun readBytes(buffer: ByteBuffer): ByteArray = ByteArray(buffer.getInt()).also { buffer.get(it) }

    private fun readValue(buffer: ByteBuffer): Any? = when (val type = buffer.get().toInt()) {
        NULL -> null
        TRUE -> true
        FALSE -> false
        INT -> buffer.getInt()
        LONG -> buffer.getLong()
        DOUBLE -> buffer.getDouble()
        // Strings are written as the UTF-8 bytes of toByteArray and rebuilt with the UTF-8 default
        // of String; the prefix counts bytes, so "é" has length 2.
        STRING -> String(readBytes(buffer))
        BYTES -> readBytes(buffer)
        LIST -> List(buffer.getInt()) { readValue(buffer) }
        // In an indexed assignment the key is read before the value; a repeated key keeps the
        // later value.
        MAP -> HashMap<Any?, Any?>().also { map -> repeat(buffer.getInt()) { map[readValue(buffer)] = readValue(buffer) } }
        else -> throw IllegalArgumentException("Message corrupted: type $type")
    }

    companion object {
        @JvmField
        val INSTANCE = StandardMethodCodec()

        /**
         * Type bytes 5 and 9 to 11 have no case here, so readValue rejects them as corruption.
         */
        private const val NULL = 0
        private const val TRUE = 1
        private const val FALSE = 2
        private const val INT = 3
        private const val LONG = 4
        private const val DOUBLE = 6
        private const val STRING = 7
        private const val BYTES = 8
        private const val LIST = 12
        private const val MAP = 13
    }
}
