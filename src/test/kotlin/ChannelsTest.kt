/*
 * Robolectric tests that drive the channel glue the way the engine does. deliver encodes a call
 * with the standard codec, hands it to DartExecutor.handleMessageFromDart and decodes whatever
 * reply comes back into a list of answers. bind registers a handler on a MethodChannel of that
 * executor. Host records each platform-view call, so the decoded requests can be compared, and it
 * can be made to fail. The tests cover the holders that register channels when built,
 * platform-view dispatch through ChannelRouter, restoration data with a deferred get, and content
 * sensitivity.
 */
import channels.CreationRequest
import channels.PlatformViewsHandler
import channels.ResizeCallback
import channels.ResizeRequest
import channels.RestorationStore
import channels.TouchEvent
import engine.DartExecutor
import messaging.MethodCall
import messaging.MethodCallHandler
import messaging.MethodChannel
import messaging.MethodResult
import messaging.StandardMethodCodec
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import platform.bridge.DispatchHolder
import routing.ChannelRouter
import sensitive.SensitivityHandler
import wrappers.Wrapper
import android.view.View
import java.nio.ByteBuffer

/** Delivers an encoded call as the engine does; the answers it got: values, "notImplemented" or "error:<code>". */
fun deliver(executor: DartExecutor, channel: String, method: String, arguments: Any? = null): MutableList<Any?> {
    // An empty list means no reply has come yet; a later reply, such as a deferred restoration
    // get, still lands in this returned list.
    val answers = ArrayList<Any?>()
    val codec = StandardMethodCodec.INSTANCE
    // The lambda is the BinaryReply that the handler's Reply invokes with the encoded envelope, or
    // with null for notImplemented.
    executor.handleMessageFromDart(channel, codec.encodeMethodCall(MethodCall(method, arguments))) { reply ->
        if (reply == null) answers.add("notImplemented") else codec.decodeEnvelope(reply, object : MethodResult {
            // Values are kept as decoded, so an Int stays an Int and a Long stays a Long, which
            // the equality checks rely on.
            override fun success(result: Any?) {
                answers.add(result)
            }

            // Only the code is kept, so error answers compare as "error:<code>".
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                answers.add("error:$errorCode")
            }

            // decodeEnvelope calls only success or error, so "unexpected" would show that this
            // path was somehow reached.
            override fun notImplemented() {
                answers.add("unexpected")
            }
        })
    }
    return answers
}

/**
 * Goes through MethodChannel, so the handler gets decoded calls and answers through Reply.
 */
fun bind(executor: DartExecutor, channel: String, handler: MethodCallHandler) =
    MethodChannel(executor, channel, StandardMethodCodec.INSTANCE).setMethodCallHandler(handler)

/** A view host that records each call, answers createView with textureId and can fail. */
class Host : PlatformViewsHandler {
    val calls = ArrayList<Any?>()
    // This is what createView returns; -2 is the hybrid fallback answer that PlatformViewsHandler
    // describes.
    var textureId = 7L
    var failure: IllegalStateException? = null

    private fun record(vararg call: Any?) {
        // A set failure is thrown before recording, so a failing call leaves calls unchanged.
        failure?.let { throw it }
        // Each call is stored as a List, which compares by content with listOf in the assertions.
        calls.add(call.toList())
    }

    override fun createHybridView(request: CreationRequest) = record("hybrid", request)
    // When a failure is set, record throws before the texture id is returned.
    override fun createView(request: CreationRequest): Long = textureId.also { record("create", request) }
    override fun offset(viewId: Int?, top: Double?, left: Double?) = record("offset", viewId, top, left)
    override fun resize(request: ResizeRequest, callback: ResizeCallback) {
        record("resize", request)
        // Answers at once with the requested size; the !! fail on a request without a width or
        // height.
        callback.run(request.width!!, request.height!!)
    }
    override fun clearFocus(viewId: Int) = record("clearFocus", viewId)
    override fun synchronizeToNativeViewHierarchy(yes: Boolean) = record("synchronize", yes)
    override fun onTouch(event: TouchEvent) = record("touch", event)
    override fun setDirection(viewId: Int, direction: Int) = record("setDirection", viewId, direction)
    override fun dispose(viewId: Int) = record("dispose", viewId)
}

@RunWith(RobolectricTestRunner::class)
class ChannelsTest {
    /**
     * A fresh executor per test keeps channel handlers from carrying over between tests.
     */
    private val executor = DartExecutor()
    private val views = "flutter/platform_views"

    @Test
    fun channelBindingsReachTheHandlerTheTargetHolds() {
        // Building these holders is expected to register their channels on the executor; mouse,
        // spelling and keyboard pair in order with the channel list below.
        val mouse = DispatchHolder(executor, 4)
        val spelling = DispatchHolder(executor, 8)
        val keyboard = DispatchHolder(executor as messaging.BinaryMessenger)
        val gesture = DispatchHolder(executor, 1)
        val channels = listOf("flutter/mousecursor", "flutter/spellcheck", "flutter/keyboard")
        // Before a target is set, no reply is sent at all, so each answer list stays empty.
        for (channel in channels) assertEquals(listOf<Any?>(), deliver(executor, channel, "m"))

        val echo = object : MethodCallHandler {
            override fun onMethodCall(call: MethodCall, result: MethodResult) = result.success(listOf(call.method, call.arguments))
        }
        listOf(mouse, spelling, keyboard).forEach { it.target = echo }
        // Mixed value types, including a Long, a Double, a null and a non-ASCII string, check that
        // each one round-trips with its type.
        val arguments = mapOf("kind" to "click", "ids" to listOf(1, 2L, 0.5, true, null), "raw" to "é")
        for (channel in channels) assertEquals(listOf(listOf("m", arguments)), deliver(executor, channel, "m", arguments))
        // Every back-gesture call is expected to be answered as not implemented, and that holder's
        // target is expected to be its MethodChannel.
        assertEquals(listOf("notImplemented"), deliver(executor, "flutter/backgesture", "startBackGesture"))
        assertTrue(gesture.target is MethodChannel)
        // A plain Any has no type byte, so encodeMethodCall throws before anything is delivered.
        assertThrows(IllegalArgumentException::class.java) { deliver(executor, channels[0], "m", Any()) }
    }

    @Test
    fun platformViewCallsReachTheHost() {
        val host = Host()
        // The holder, given a ChannelRouter around the host, is the channel's handler, and calls
        // are expected to reach the host's methods.
        bind(executor, views, DispatchHolder(5, ChannelRouter(host)))
        val params = byteArrayOf(1, 2)
        // With no top, left or hybrid keys, this is expected to become a texture view at 0,0 with
        // displayMode 1 and its params wrapped in a ByteBuffer.
        val texture = mapOf("id" to 1, "viewType" to "map", "width" to 10.0, "height" to 20.0, "direction" to 0, "params" to params)
        // hybrid true is expected to go to createHybridView with displayMode 3, zero size and no
        // params.
        val hybrid = mapOf("id" to 2, "viewType" to "web", "hybrid" to true, "direction" to 1)
        // The values are positional, in TouchEvent's order; 10 and 20L check that Int and Long
        // times both survive, and 1.0 and 2.0 come back as Floats.
        val touch = listOf(3, 10, 20L, 0, 1, listOf<Any>(), listOf<Any>(), 0, 0, 1.0, 2.0, 4, 0, 5, 0, 6)
        val answers = listOf(
            deliver(executor, views, "create", texture),
            deliver(executor, views, "create", hybrid),
            deliver(executor, views, "offset", mapOf("id" to 1, "top" to 2.0, "left" to 3.0)),
            deliver(executor, views, "resize", mapOf("id" to 1, "width" to 4.0, "height" to 5.0)),
            deliver(executor, views, "clearFocus", 1),
            deliver(executor, views, "synchronizeToNativeViewHierarchy", false),
            deliver(executor, views, "touch", touch),
            deliver(executor, views, "setDirection", mapOf("id" to 1, "direction" to 1)),
            deliver(executor, views, "dispose", mapOf("id" to 1)),
            deliver(executor, views, "unknown")
        )
        val resized = mapOf("width" to 4.0, "height" to 5.0)
        // Only create answers with its texture id and resize with the new size; the other handled
        // calls answer null, and an unknown method is not implemented.
        val expected = listOf<Any?>(7L, null, null, resized, null, null, null, null, null, "notImplemented")
        assertEquals(expected.map { listOf(it) }, answers)
        assertEquals(
            listOf(
                listOf("create", CreationRequest(1, "map", 0.0, 0.0, 10.0, 20.0, 0, 1, ByteBuffer.wrap(params))),
                listOf("hybrid", CreationRequest(2, "web", 0.0, 0.0, 0.0, 0.0, 1, 3, null)),
                listOf("offset", 1, 2.0, 3.0),
                listOf("resize", ResizeRequest(1, 4.0, 5.0)),
                listOf("clearFocus", 1),
                listOf("synchronize", false),
                listOf("touch", TouchEvent(3, 10, 20L, 0, 1, listOf<Any>(), listOf<Any>(), 0, 0, 1f, 2f, 4, 0, 5, 0, 6L)),
                listOf("setDirection", 1, 1),
                listOf("dispose", 1)
            ),
            host.calls
        )
    }

    @Test
    fun platformViewFallbackFailuresAndMissingHost() {
        // -2 from createView is the fallback answer, and it is expected to be replied as null.
        val host = Host().apply { textureId = -2L }
        bind(executor, views, DispatchHolder(5, ChannelRouter(host)))
        val request = mapOf("id" to 1, "width" to 1.0, "height" to 1.0, "direction" to 0, "hybridFallback" to true)
        assertEquals(listOf(null), deliver(executor, views, "create", request))
        // With hybridFallback set, the request is expected to carry displayMode 2.
        assertEquals(2, ((host.calls[0] as List<*>)[1] as CreationRequest).displayMode)
        // Without hybridFallback, a -2 answer is expected to fail an assertion, which propagates
        // out of deliver.
        assertThrows(AssertionError::class.java) { deliver(executor, views, "create", request - "hybridFallback") }
        // An IllegalStateException from the host is expected to come back as an error with code
        // "error".
        host.failure = IllegalStateException("no view")
        assertEquals(listOf("error:error"), deliver(executor, views, "dispose", mapOf("id" to 1)))

        // Rebinding replaces the channel's handler; with no host, the router sends no reply.
        bind(executor, views, DispatchHolder(5, ChannelRouter(null)))
        assertEquals(listOf<Any?>(), deliver(executor, views, "dispose", mapOf("id" to 1)))
    }

    @Test
    fun restorationDataIsStoredAndADeferredGetIsAnswered() {
        val store = RestorationStore(waitForData = true)
        bind(executor, "flutter/restoration", DispatchHolder(6, store))
        // With waitForData, a get that comes before provideData gets no reply yet and only marks
        // dataRequested.
        val deferred = deliver(executor, "flutter/restoration", "get")
        assertEquals(listOf<Any?>(), deferred)
        assertTrue(store.dataRequested)
        // provideData answers the pending reply, which adds the packed map to the same deferred
        // list.
        store.provideData(byteArrayOf(1))
        assertArrayEquals(byteArrayOf(1), (deferred.single() as Map<*, *>)["data"] as ByteArray)

        // A put stores the bytes and answers null, and the next get is then answered at once with
        // them.
        assertEquals(listOf(null), deliver(executor, "flutter/restoration", "put", byteArrayOf(2)))
        val answer = deliver(executor, "flutter/restoration", "get").single() as Map<*, *>
        assertArrayEquals(byteArrayOf(2), answer["data"] as ByteArray)
    }

    @Test
    fun sensitiveContentIsReadAndSet() {
        // A fake view that keeps whatever sensitivity is set.
        val view = object : SensitivityHandler {
            var sensitivity = 0
            override fun getContentSensitivity() = sensitivity
            override fun setContentSensitivity(sensitivity: Int) {
                this.sensitivity = sensitivity
            }
        }
        val channel = "flutter/sensitivecontent"
        bind(executor, channel, DispatchHolder(2, Wrapper(view)))
        // Each pair is a platform value and the value expected back; the unlisted platform value 9
        // is expected to come back as 3.
        for ((platform, sent) in listOf(0 to 0, 1 to 1, 2 to 2, 9 to 3)) {
            view.sensitivity = platform
            assertEquals(listOf(sent), deliver(executor, channel, "SensitiveContent.getContentSensitivity"))
        }
        // 2 is expected to map through toSensitivity to CONTENT_SENSITIVITY_NOT_SENSITIVE.
        assertEquals(listOf(null), deliver(executor, channel, "SensitiveContent.setContentSensitivity", 2))
        assertEquals(View.CONTENT_SENSITIVITY_NOT_SENSITIVE, view.sensitivity)
        // 3 has no case in toSensitivity, and its IllegalArgumentException is expected to come
        // back as an error reply.
        assertEquals(listOf("error:error"), deliver(executor, channel, "SensitiveContent.setContentSensitivity", 3))
        assertEquals(listOf(true), deliver(executor, channel, "SensitiveContent.isSupported"))

        // A wrapper around no view is expected to send no reply at all.
        bind(executor, channel, DispatchHolder(2, Wrapper(null)))
        assertEquals(listOf<Any?>(), deliver(executor, channel, "SensitiveContent.isSupported"))
    }
}
