/*
 * Collects many unrelated platform callbacks in one class. Each instance carries an integer kind
 * and an untyped target, and every method casts the target to the type its role needs. Each
 * constructor fixes the kind and either stores a target or registers a method channel, so it
 * decides which methods can be called on the instance. Methods that serve several roles, such as
 * onMethodCall, onSubMenuSelected and onEvent, branch on kind first. Calling a method whose
 * expected target type does not match what the constructor stored fails with a ClassCastException.
 */
package platform.bridge

import activity.ActivityResult
import activity.ResultCallback

import analytics.AnalyticsClient
import analytics.AnalyticsService
import analytics.ComponentBase
import analytics.ConsentCodes
import analytics.ConsentStatus
import analytics.EventLogger
import analytics.EventTask
import analytics.Flags
import analytics.LogChannel
import analytics.ServiceComponent

import android.content.ClipData
import android.content.ClipDescription
import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.ContentInfo
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.window.BackEvent

import androidx.fragment.app.FragmentManager

import appbar.AppDelegate
import appbar.ToolbarBar

import channels.ContentDescriptor
import channels.CreationRequest
import channels.EditingState
import channels.InputConfiguration
import channels.PlatformViewsHandler
import channels.Reply
import channels.ResizeCallback
import channels.ResizeRequest
import channels.RestorationStore
import channels.TouchEvent

import client.Checks
import client.ProgressCallback
import client.ServiceClient

import collector.SafeCollector

import connection.ConnectionResult

import content.ContentBuilder
import content.ContentInfoApi
import content.ContentPayload

import engine.DartExecutor

import flow.Collector
import flow.Source

import gesture.GestureHandler

import handlers.ChannelHandler

import inputcontent.PlatformContentInfo

import io.flutter.plugin.editing.BoundsTransformer
import io.flutter.plugin.editing.InputTarget
import io.flutter.plugin.editing.ListenableEditingState
import io.flutter.plugin.editing.TextInputPlugin

import java.nio.ByteBuffer
import java.util.Arrays
import java.util.HashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger

import kotlin.coroutines.coroutineContext

import localization.LocalizationHelper

import menu.MenuCallback
import menu.MenuModel
import menu.PresenterCallback
import menu.SubMenu

import messaging.BinaryMessenger
import messaging.MethodCall
import messaging.MethodCallHandler
import messaging.MethodChannel
import messaging.MethodResult
import messaging.StandardMethodCodec

import routing.ChannelRouter

import sensitive.SensitivityHandler

import sync.Latch

import widget.ActionPresenter

import wrappers.Wrapper

class DispatchHolder : Handle, MethodCallHandler, ProgressCallback, ContentBuilder, Latch, ResultCallback, Source,
    PresenterCallback, MenuCallback {

    /**
     * Fixed by each constructor and read by the kind-switching methods. Values assigned here
     * include 0, 3, 11, 12 and 24, plus whatever callers pass to the general constructors. A kind
     * not matched by a when falls to that method's else branch.
     */
    val kind: Int
    /**
     * Holds the object each method casts to. It is null for the messenger constructor and for
     * kinds 4 and 8 of the executor constructor, because those constructors only register
     * channels; any method that casts it will then fail.
     */
    var target: Any? = null

    /**
     * Stores the caller's kind and target pair as given, so the caller must make the target's type
     * match the branches that kind selects.
     */
    constructor(kind: Int, value: Any?) {
        this.kind = kind
        target = value
    }

    /**
     * For kind 25 the target is an AppDelegate, and the menu is forwarded to its window callback's
     * onMenuOpened. The result is true whether or not a callback exists. Every other kind expects
     * an ActionPresenter and returns the callback's answer, or false when there is no callback. It
     * also returns false when the menu is the presenter's own menu, which is never forwarded.
     */
    override fun onSubMenuSelected(menu: MenuModel): Boolean {
        when (kind) {
            25 -> {
                val callback = (target as AppDelegate).window.callback
                if (callback != null) {
                    callback.onMenuOpened(108, menu)
                    return true
                }
                return true
            }
            else -> {
                val presenter = target as ActionPresenter
                var handled = false
                if (menu !== presenter.menu) {
                    val callback = presenter.callback
                    if (callback != null) {
                        handled = callback.onSubMenuSelected(menu)
                    }
                }
                return handled
            }
        }
    }

    /**
     * Ignores kind and needs a ToolbarBar target. While the overflow menu shows, the panel is
     * reported closed. Otherwise the menu is opened only when onPreparePanel, called with a null
     * view, returns true.
     */
    override fun onPrepareMenu(menu: MenuModel) {
        val toolbarBar = target as ToolbarBar
        val callback = toolbarBar.windowCallback
        if (toolbarBar.decor.toolbar.isOverflowMenuShowing()) {
            callback.onPanelClosed(108, menu)
        } else if (callback.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu)) {
            callback.onMenuOpened(108, menu)
        }
    }

    override fun onMenuModeChanged(menu: MenuModel, allClosing: Boolean) {
        when (kind) {
            25 -> (target as AppDelegate).closeActionMenu(menu)
            else -> {
                // A submenu closes its whole root menu, with false as the argument, before the
                // presenter's callback is told. That callback may be null, in which case nothing
                // more happens.
                if (menu is SubMenu) {
                    val rootMenu = menu.parentMenu.getRootMenu()
                    rootMenu.close(false)
                }
                val callback = (target as ActionPresenter).callback
                callback?.onMenuModeChanged(menu, allClosing)
            }
        }
    }

    /**
     * Reports every selection as unhandled, so callers must fall back to their own handling.
     */
    override fun onMenuItemSelected(menu: MenuModel, menuItem: MenuItem?): Boolean {
        return false
    }

    /**
     * A status code of 0 asks the client for its remote service with a null first argument and the
     * client's scopes, and no failure listener is notified. Any other code goes to the failed
     * listener, or is dropped when none is set.
     */
    override fun onNavigationChange(result: ConnectionResult) {
        val client = target as ServiceClient
        if (result.statusCode == 0) {
            client.getRemoteService(null, client.getScopes())
            return
        }
        val listener = client.failedListener ?: return
        listener.onConnectionFailed(result)
    }

    override fun onActivityResult(value: Any?) {
        val activityResult = value as ActivityResult
        val manager = target as FragmentManager
        // pollLast takes the most recently launched entry and removes it, so results are matched
        // in last-in, first-out order. The entry is consumed even when its fragment is no longer
        // found.
        val info = manager.launchedFragments.pollLast()
        if (info == null) {
            Log.w("FragmentManager", "No Activities were started for result for $this")
            return
        }
        val who = info.who
        val requestCode = info.requestCode
        val fragment = manager.fragmentStore.findFragmentByWho(who)
        if (fragment == null) {
            Log.w("FragmentManager", "Activity result delivered for unknown Fragment $who")
            return
        }
        // The request code comes from the popped entry, not from the result, so an entry pushed
        // out of order would route the result to the wrong fragment.
        fragment.onActivityResult(requestCode, activityResult.resultCode, activityResult.data)
    }

    /**
     * Kind 13 gets a counter starting at 0. Kind 21 gets a latch with count 1, so a single
     * countDown releases its waiters. Other kinds keep a null target.
     */
    constructor(kind: Int) {
        this.kind = kind
        target = when (kind) {
            13 -> AtomicInteger(0)
            21 -> CountDownLatch(1)
            else -> null
        }
    }

    /**
     * Uses kind 0 and stores the other holder itself as the target, so any method later run on
     * this instance casts that holder.
     */
    constructor(other: DispatchHolder) {
        kind = 0
        Checks.checkNotNull(other)
        target = other
    }

    /**
     * Needs a CountDownLatch target, such as the one the kind 21 constructor creates.
     */
    override fun countDown() {
        (target as CountDownLatch).countDown()
    }

    /**
     * Needs the ContentInfo.Builder that the ClipData constructor stores. The setters below must
     * run before this call, because build takes a ContentInfo from the builder's state at that
     * moment.
     */
    override fun build(): ContentPayload {
        return ContentPayload(Wrapper((target as ContentInfo.Builder).build()))
    }

    /**
     * Each setter writes into the same shared builder, so later builds include every change made
     * earlier.
     */
    override fun setSourceFlags(flags: Int) {
        ContentInfoApi.setFlags(target as ContentInfo.Builder, flags)
    }

    override fun setExtras(bundle: Bundle?) {
        ContentInfoApi.setExtras(target as ContentInfo.Builder, bundle)
    }

    /**
     * The given URI goes to the builder's link URI field.
     */
    override fun setContentUri(uri: Uri?) {
        ContentInfoApi.setLinkUri(target as ContentInfo.Builder, uri)
    }

    companion object {
        /**
         * Volatile makes an assignment from one thread visible to readers on other threads. No
         * code here assigns it.
         */
        @Volatile
        var instance: DispatchHolder? = null

        /**
         * Maps a single-character code to a consent status and wraps it in a kind 16 holder.
         * TextUtils.isEmpty is true for null, so the !! only runs on a non-null string. A null,
         * empty or longer text gives UNINITIALIZED; for example, "ab" has length 2 and yields
         * UNINITIALIZED without consulting ConsentCodes.
         */
        fun fromText(text: String?): DispatchHolder {
            val status =
                if (TextUtils.isEmpty(text) || text!!.length > 1) ConsentStatus.UNINITIALIZED else ConsentCodes.fromCode(text[0])
            return DispatchHolder(16, status)
        }

        /**
         * Turns a back gesture into a three-entry map. touchOffset is null when either coordinate
         * is NaN, and otherwise a two-element list of x and y. For example, touch (NaN, 5.0) gives
         * a null touchOffset. Progress and swipeEdge are copied unchanged.
         */
        fun backEventToMap(event: BackEvent): HashMap<String, Any?> {
            val hashMap = HashMap<String, Any?>(3)
            val touchX = event.getTouchX()
            val touchY = event.getTouchY()
            hashMap.put(
                "touchOffset",
                if (java.lang.Float.isNaN(touchX) || java.lang.Float.isNaN(touchY)) null
                else Arrays.asList(touchX, touchY)
            )
            hashMap.put("progress", event.getProgress())
            hashMap.put("swipeEdge", event.getSwipeEdge())
            return hashMap
        }
    }

    /**
     * Needs a LocalizationHelper target. With a locale, it looks the string up in a context built
     * from a copy of the current configuration, so the helper's own context keeps its locale. The
     * package name always comes from the base context. getIdentifier returns 0 when no string
     * resource matches the key, and that case yields null.
     */
    fun getLocalizedString(key: String?, locale: String?): String? {
        val helper = target as LocalizationHelper
        var context: Context = helper.context
        if (locale != null) {
            val parsedLocale = LocalizationHelper.localeFromString(locale)
            val configuration = Configuration(helper.context.resources.configuration)
            configuration.setLocale(parsedLocale)
            context = helper.context.createConfigurationContext(configuration)
        }
        val packageName = helper.context.packageName
        val identifier = context.resources.getIdentifier(key, "string", packageName)
        if (identifier != 0) {
            return context.resources.getString(identifier)
        }
        return null
    }

    /**
     * Must run on the scheduler's worker thread, as checkOnWorkerThread enforces. It returns
     * without side effects when the service is disabled or the bundle is empty.
     */
    fun handleEventBundle(origin: String?, bundle: Bundle) {
        var str: String? = null
        val service = target as AnalyticsService

        val scheduler = service.scheduler
        val preferences = service.preferences
        AnalyticsService.checkComponent(scheduler)
        scheduler.checkOnWorkerThread()
        if (service.isDisabled()) {
            return
        }
        if (!bundle.isEmpty()) {
            var path = origin
            // origin must be non-null whenever the bundle has entries, because of the !!. An empty
            // origin becomes the path "auto".
            if (origin!!.isEmpty()) {
                path = "auto"
            }
            val builder = Uri.Builder()
            builder.path(path)
            // Every key is read with getString, so each bundle value becomes a query parameter.
            // For example, origin "" with {a="1"} builds "auto?a=1".
            bundle.keySet().forEach { key -> builder.appendQueryParameter(key, bundle.getString(key)) }
            str = builder.build().toString()
        }
        if (TextUtils.isEmpty(str)) {
            return
        }
        AnalyticsService.checkPreferences(preferences)
        // The stored URI and the timestamp written next are what isFirstOpenRecorded and
        // isSessionExpired read later.
        preferences.pendingEventUri.set(str)
        preferences.recordedAt.set(System.currentTimeMillis())
    }

    /**
     * True once recordedAt holds a positive time, such as the one handleEventBundle writes. The
     * initial value of 0 reads as false.
     */
    fun isFirstOpenRecorded(): Boolean {
        val service = target as AnalyticsService
        val preferences = service.preferences
        AnalyticsService.checkPreferences(preferences)
        return preferences.recordedAt.get() > 0
    }

    /**
     * False when nothing has been recorded. Otherwise the elapsed time must strictly exceed the
     * sessionTimeout flag. For example, recorded at 1000, now 5000 and a timeout of 3000 gives
     * 4000 > 3000, which is true, while a timeout of exactly 4000 gives false.
     */
    fun isSessionExpired(): Boolean {
        if (isFirstOpenRecorded()) {
            val service = target as AnalyticsService

            val currentTimeMillis = System.currentTimeMillis()
            val preferences = service.preferences
            AnalyticsService.checkPreferences(preferences)
            if (currentTimeMillis - preferences.recordedAt.get() > service.config.getLong(null, Flags.sessionTimeout)) {
                return true
            }
        }
        return false
    }

    /**
     * The order is kept as shown. The plugin leaves the old editable before it is replaced, and
     * listens to the new one only after the other fields are set. The autofill edit state
     * seeds the new instance when present.
     */
    fun startInput(client: Int, configuration: InputConfiguration) {
        val plugin = target as TextInputPlugin
        plugin.clearTextInputClient()
        plugin.configuration = configuration
        // The new target is built with type 2 and the caller's client id, replacing whatever
        // target clearTextInputClient left.
        plugin.inputTarget = InputTarget(2, client)
        plugin.editable.removeListener(plugin)
        plugin.editable = ListenableEditingState(
            configuration.autofill?.editState,
            plugin.view
        )
        plugin.applyAutofill(configuration)
        // Setting this flag makes the next setEditingState skip its composing-text comparison and
        // restart input unconditionally.
        plugin.restartInputPending = true
        if (plugin.inputTarget.type == 3) {
            plugin.p = false
        }
        // Clears bounds left from the previous client, so only a later setEditableSizeAndTransform
        // supplies a rectangle for this one.
        plugin.editableRect = null
        plugin.editable.addListener(plugin)
    }

    /**
     * Needs a TextInputPlugin target. The 16 entries are read as a 4x4 matrix with translation at
     * indices 12 and 13 and the w term at 15, laid out as column-major. The matrix counts as
     * affine only when entries 3 and 7 are 0 and entry 15 is 1.
     */
    fun setEditableSizeAndTransform(width: Double, height: Double, transform: DoubleArray) {
        val plugin = target as TextInputPlugin
        // minX, maxX, minY, maxY, seeded with the transformed origin
        val bounds = DoubleArray(4)
        val isAffine = transform[3] == 0.0 && transform[7] == 0.0 && transform[15] == 1.0
        val translateX = transform[12]
        val scale = transform[15]
        // Dividing by entry 15 puts the origin in projected coordinates. A zero there gives
        // infinite or NaN bounds.
        val originX = translateX / scale
        bounds[0] = originX
        bounds[1] = originX
        val originY = transform[13] / scale
        bounds[2] = originY
        bounds[3] = originY
        // The transformer gets the same bounds array, and the other three corners of the width by
        // height box go through include. The rectangle below is then read back from that array.
        val transformer = BoundsTransformer(isAffine, transform, bounds)
        transformer.include(width, 0.0)
        transformer.include(width, height)
        transformer.include(0.0, height)
        val density = plugin.view.context.resources.displayMetrics.density
        val densityValue = density.toDouble()
        // Logical bounds are scaled by screen density. Left and top are truncated and right and
        // bottom rounded up, so fractional edges stay inside the rectangle. For example, minX 10.4
        // and maxX 20.2 at density 2 give left 20 and right ceil(40.4) = 41.
        plugin.editableRect = Rect(
            (bounds[0] * densityValue).toInt(),
            (bounds[2] * densityValue).toInt(),
            Math.ceil(bounds[1] * densityValue).toInt(),
            Math.ceil(bounds[3] * densityValue).toInt()
        )
    }

    fun setEditingState(state: EditingState) {
        val plugin = target as TextInputPlugin
        val view: View = plugin.view
        // When a restart is already pending, the comparison is skipped. It also only runs when the
        // previous state had a non-empty composing range, meaning start is 0 or more and end is
        // greater than start.
        if (!plugin.restartInputPending) {
            val last = plugin.lastEditingState
            if (last != null) {
                val start = last.composingStart
                if (start >= 0) {
                    val end = last.composingEnd
                    if (end > start) {
                        // Input is restarted when the composing text differs from the last known one.
                        val length = end - start
                        val newEnd = state.composingEnd
                        val newStart = state.composingStart
                        var changed = true
                        // Only the composing characters are compared, not their positions. For
                        // example, "ab" at 0..2 and "ab" at 5..7 match and clear the flag, while
                        // "ab" and "ac", or ranges of different length, set it.
                        if (length == newEnd - newStart) {
                            var index = 0
                            while (true) {
                                if (index >= length) {
                                    changed = false
                                    break
                                }
                                if (last.text[index + start] != state.text[index + newStart]) {
                                    break
                                }
                                index++
                            }
                        }
                        plugin.restartInputPending = changed
                    }
                }
            }
        }
        // The state is stored and applied to the editable before any restart, so the input method
        // reads the new text when it restarts.
        plugin.lastEditingState = state
        plugin.editable.setEditingState(state)
        if (plugin.restartInputPending) {
            plugin.inputMethodManager.restartInput(view)
            // The flag is cleared after a restart, so the next state is compared again.
            plugin.restartInputPending = false
        }
    }

    /**
     * Needs a ServiceComponent target. Level 1 logs as verbose, 2 picks an error channel, 4 debug,
     * and 5 a warning channel; 3 and any other level fall to info. For errors and warnings,
     * fromService wins first, then an unmonitored flag, then the plain channel. For example, level
     * 5 with fromService false and monitored false goes to warningUnmonitored.
     */
    fun logMessage(level: Int, message: String?, args: List<*>, fromService: Boolean, monitored: Boolean) {
        val component: ComponentBase = target as ServiceComponent
        val step = level - 1
        val channel: LogChannel
        if (step != 0) {
            if (step != 1) {
                if (step != 3) {
                    if (step != 4) {
                        val logger = component.service.logger
                        AnalyticsService.checkComponent(logger)
                        channel = logger.info
                    } else if (fromService) {
                        val logger = component.service.logger
                        AnalyticsService.checkComponent(logger)
                        channel = logger.warningFromService
                    } else if (!monitored) {
                        val logger = component.service.logger
                        AnalyticsService.checkComponent(logger)
                        channel = logger.warningUnmonitored
                    } else {
                        val logger = component.service.logger
                        AnalyticsService.checkComponent(logger)
                        channel = logger.warning
                    }
                } else {
                    val logger = component.service.logger
                    AnalyticsService.checkComponent(logger)
                    channel = logger.debug
                }
            } else if (fromService) {
                val logger = component.service.logger
                AnalyticsService.checkComponent(logger)
                channel = logger.errorFromService
            } else if (!monitored) {
                val logger = component.service.logger
                AnalyticsService.checkComponent(logger)
                channel = logger.errorUnmonitored
            } else {
                val logger = component.service.logger
                AnalyticsService.checkComponent(logger)
                channel = logger.error
            }
        } else {
            val logger = component.service.logger
            AnalyticsService.checkComponent(logger)
            channel = logger.verbose
        }
        // Only 1, 2 or 3 arguments are passed along. With none, or with more than three, only the
        // message is logged and the arguments are dropped. The argument order differs per method:
        // logOne and logTwo take the arguments before the message, and logThree takes the message
        // first.
        val size = args.size
        if (size != 1) {
            if (size != 2) {
                if (size != 3) {
                    channel.log(message)
                    return
                }
                channel.logThree(message, args[0], args[1], args[2])
                return
            }
            channel.logTwo(args[0], args[1], message)
            return
        }
        channel.logOne(args[0], message)
    }

    fun onEvent(appId: String?, name: String?, bundle: Bundle?) {
        when (kind) {
            // Kind 18 expects an AnalyticsClient and accepts only an empty or null appId, throwing
            // otherwise. It records the event as "_err" from origin "auto", stamped with the
            // current time.
            18 -> {
                val client = target as AnalyticsClient
                if (!TextUtils.isEmpty(appId)) {
                    throw IllegalStateException("Unexpected call on client side")
                }
                client.logEvent(
                    "auto",
                    "_err",
                    bundle,
                    true,
                    true,
                    System.currentTimeMillis()
                )
            }
            else -> {
                val eventLogger = target as EventLogger
                // Without an appId, the event is reported as an error naming the event when the
                // logger's service exists, and silently dropped when it does not. With an appId,
                // the work is posted as a task carrying this holder and runs later on the
                // scheduler.
                if (TextUtils.isEmpty(appId)) {
                    val service = eventLogger.service
                    if (service != null) {
                        val logger = service.logger
                        AnalyticsService.checkComponent(logger)
                        logger.error.logOne(
                            name,
                            "AppId not known when logging event"
                        )
                    }
                } else {
                    eventLogger.scheduler().post(
                        EventTask(
                            this,
                            appId,
                            name,
                            bundle
                        )
                    )
                }
            }
        }
    }

    /**
     * Kind 5 serves platform-view calls through a ChannelRouter, kind 6 serves restoration data,
     * and every other kind serves content-sensitivity calls through a Wrapper. Except for resize
     * and deferred restoration gets, each handled call answers the result before returning.
     */
    override fun onMethodCall(call: MethodCall, result: MethodResult) {
        when (kind) {
            5 -> {
                val router = target as ChannelRouter
                // When the router has no handler, the call gets no reply at all, not even
                // notImplemented.
                if ((router.handler as PlatformViewsHandler?) != null) {
                    val method = call.method
                    val arguments = call.arguments
                    val index = when (method) {
                        "create" -> 0
                        "offset" -> 1
                        "resize" -> 2
                        "clearFocus" -> 3
                        "synchronizeToNativeViewHierarchy" -> 4
                        "touch" -> 5
                        "setDirection" -> 6
                        "dispose" -> 7
                        else -> -1
                    }
                    when (index) {
                        0 -> {
                            val map = arguments as Map<*, *>
                            // A missing hybrid key means false. Params, when present, are wrapped
                            // without copying into the request's buffer.
                            val hybrid = map.containsKey("hybrid") && map["hybrid"] as Boolean
                            var buffer: ByteBuffer? = null
                            if (map.containsKey("params")) {
                                buffer = ByteBuffer.wrap(map["params"] as ByteArray?)
                            }
                            try {
                                if (hybrid) {
                                    // Hybrid creation sends zero position and size with mode 3,
                                    // and always answers null.
                                    val request = CreationRequest(
                                        map["id"] as Int,
                                        map["viewType"] as String?,
                                        0.0,
                                        0.0,
                                        0.0,
                                        0.0,
                                        map["direction"] as Int,
                                        3,
                                        buffer
                                    )
                                    router.handler.createHybridView(request)
                                    result.success(null)
                                } else {
                                    val fallback =
                                        map.containsKey("hybridFallback") && map["hybridFallback"] as Boolean
                                    // Non-hybrid creation defaults top and left to 0.0 but
                                    // requires width, height and direction; a missing one fails
                                    // its cast. The mode is 2 when hybridFallback is set and 1
                                    // otherwise.
                                    val request = CreationRequest(
                                        map["id"] as Int,
                                        map["viewType"] as String?,
                                        if (map.containsKey("top")) map["top"] as Double else 0.0,
                                        if (map.containsKey("left")) map["left"] as Double else 0.0,
                                        map["width"] as Double,
                                        map["height"] as Double,
                                        map["direction"] as Int,
                                        if (fallback) 2 else 1,
                                        buffer
                                    )
                                    val textureId =
                                        router.handler.createView(request)
                                    // A -2 result is answered with null when fallback was
                                    // requested. Otherwise the AssertionError thrown is not caught
                                    // by the IllegalStateException handler below and escapes the
                                    // call. Any other value is returned as the texture id.
                                    if (textureId == -2L) {
                                        if (fallback) {
                                            result.success(null)
                                        } else {
                                            throw AssertionError("Platform view attempted to fall back to hybrid mode when not requested.")
                                        }
                                    } else {
                                        result.success(textureId)
                                    }
                                }
                            } catch (e: IllegalStateException) {
                                // Each branch turns an IllegalStateException from the handler into
                                // an "error" reply whose message is the full stack trace. Other
                                // exceptions are not caught here.
                                result.error(
                                    "error",
                                    Log.getStackTraceString(e),
                                    null
                                )
                            }
                        }
                        1 -> {
                            val map = arguments as Map<*, *>
                            try {
                                router.handler.offset(
                                    map["id"] as Int?,
                                    map["top"] as Double?,
                                    map["left"] as Double?
                                )
                                result.success(null)
                            } catch (e: IllegalStateException) {
                                result.error(
                                    "error",
                                    Log.getStackTraceString(e),
                                    null
                                )
                            }
                        }
                        2 -> {
                            val map = arguments as Map<*, *>
                            val request = ResizeRequest(
                                map["id"] as Int?,
                                map["width"] as Double?,
                                map["height"] as Double?
                            )
                            try {
                                // Resize does not reply here. The ResizeCallback wrapping the
                                // result is left to answer once the handler finishes, and only a
                                // synchronous IllegalStateException replies directly.
                                router.handler.resize(
                                    request,
                                    ResizeCallback(1, result as Reply)
                                )
                            } catch (e: IllegalStateException) {
                                result.error(
                                    "error",
                                    Log.getStackTraceString(e),
                                    null
                                )
                            }
                        }
                        3 -> {
                            val viewId = arguments as Int
                            try {
                                router.handler.clearFocus(viewId)
                                result.success(null)
                            } catch (e: IllegalStateException) {
                                result.error(
                                    "error",
                                    Log.getStackTraceString(e),
                                    null
                                )
                            }
                        }
                        4 -> {
                            val enabled = arguments as Boolean
                            try {
                                router.handler.synchronizeToNativeViewHierarchy(enabled)
                                result.success(null)
                            } catch (e: IllegalStateException) {
                                result.error(
                                    "error",
                                    Log.getStackTraceString(e),
                                    null
                                )
                            }
                        }
                        5 -> {
                            // The touch list must have at least 16 entries in this fixed order.
                            // Entries 5 and 6 pass through uncast, 9 and 10 arrive as doubles and
                            // become floats, and 15 may be any Number and becomes a long.
                            val list = arguments as List<*>
                            val touch = TouchEvent(
                                list[0] as Int,
                                list[1] as Number,
                                list[2] as Number,
                                list[3] as Int,
                                list[4] as Int,
                                list[5],
                                list[6],
                                list[7] as Int,
                                list[8] as Int,
                                (list[9] as Double).toFloat(),
                                (list[10] as Double).toFloat(),
                                list[11] as Int,
                                list[12] as Int,
                                list[13] as Int,
                                list[14] as Int,
                                (list[15] as Number).toLong()
                            )
                            try {
                                router.handler.onTouch(touch)
                                result.success(null)
                            } catch (e: IllegalStateException) {
                                result.error(
                                    "error",
                                    Log.getStackTraceString(e),
                                    null
                                )
                            }
                        }
                        6 -> {
                            val map = arguments as Map<*, *>
                            val viewId = map["id"] as Int
                            val direction = map["direction"] as Int
                            try {
                                router.handler.setDirection(
                                    viewId,
                                    direction
                                )
                                result.success(null)
                            } catch (e: IllegalStateException) {
                                result.error(
                                    "error",
                                    Log.getStackTraceString(e),
                                    null
                                )
                            }
                        }
                        7 -> {
                            // Dispose reads the id from a map, while clearFocus above takes the
                            // bare id as its argument.
                            val viewId = (arguments as Map<*, *>)["id"] as Int
                            try {
                                router.handler.dispose(viewId)
                                result.success(null)
                            } catch (e: IllegalStateException) {
                                result.error(
                                    "error",
                                    Log.getStackTraceString(e),
                                    null
                                )
                            }
                        }
                        else -> result.notImplemented()
                    }
                }
            }
            6 -> {
                val store = target as RestorationStore
                val method = call.method
                val arguments = call.arguments
                // Only "get" and "put" are handled. "put" replaces the stored bytes and may store
                // null.
                if (method != "get") {
                    if (method == "put") {
                        store.data = arguments as ByteArray?
                        result.success(null)
                    } else {
                        result.notImplemented()
                    }
                } else {
                    // The request is marked even when the reply is deferred. When data has not
                    // been provided and the store waits for it, the reply is parked in
                    // pendingReply for later code to answer. Otherwise the current data is packed
                    // and returned at once.
                    store.dataRequested = true
                    if (!store.dataProvided && store.waitForData) {
                        store.pendingReply = result as Reply
                    } else {
                        val packed = RestorationStore.packData(store.data)
                        result.success(packed)
                    }
                }
            }
            else -> {
                val wrapper = target as Wrapper
                // A null delegate leaves the call unanswered, as the null handler does in kind 5.
                if ((wrapper.delegate as SensitivityHandler?) != null) {
                    val method = call.method
                    val index = when (method) {
                        "SensitiveContent.getContentSensitivity" -> 0
                        "SensitiveContent.setContentSensitivity" -> 1
                        "SensitiveContent.isSupported" -> 2
                        else -> -1
                    }
                    when (index) {
                        0 -> try {
                            val sensitivity =
                                wrapper.delegate.getContentSensitivity()
                            // Platform sensitivity constants become 0, 1 and 2, and any other
                            // value becomes 3.
                            result.success(
                                when (sensitivity) {
                                    View.CONTENT_SENSITIVITY_AUTO -> 0
                                    View.CONTENT_SENSITIVITY_SENSITIVE -> 1
                                    View.CONTENT_SENSITIVITY_NOT_SENSITIVE -> 2
                                    else -> 3
                                }
                            )
                        } catch (e: IllegalStateException) {
                            // Unlike the platform-view branch, these errors carry only the
                            // exception message, which may be null. Both IllegalStateException and
                            // IllegalArgumentException are caught.
                            result.error(
                                "error",
                                e.message,
                                null
                            )
                        } catch (e: IllegalArgumentException) {
                            result.error(
                                "error",
                                e.message,
                                null
                            )
                        }
                        1 -> {
                            // The requested integer is converted by Wrapper.toSensitivity before
                            // reaching the delegate.
                            val requested = call.arguments as Int
                            try {
                                wrapper.delegate.setContentSensitivity(
                                    Wrapper.toSensitivity(
                                        wrapper, requested
                                    )
                                )
                                result.success(null)
                            } catch (e: IllegalStateException) {
                                result.error(
                                    "error",
                                    e.message,
                                    null
                                )
                            } catch (e: IllegalArgumentException) {
                                result.error(
                                    "error",
                                    e.message,
                                    null
                                )
                            }
                        }
                        2 -> {
                            // Support is reported from the API level alone, true from Android 15
                            // (API 35) upward, without asking the delegate.
                            result.success(Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM)
                        }
                        else -> result.notImplemented()
                    }
                }
            }
        }
    }

    /**
     * The target must be the suspend block stored by the kind 24 constructor. The collector is
     * wrapped together with the current coroutine context before the block runs.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun runSuspending(collector: Collector) {
        val safeCollector = SafeCollector(collector, coroutineContext)
        try {
            (target as suspend (Collector) -> Unit).invoke(safeCollector)
        } finally {
            // Runs in finally, so the wrapper is released whether the block returns, throws or is
            // cancelled.
            safeCollector.releaseIntercepted()
        }
    }

    override fun toString(): String {
        return when (kind) {
            // Kind 27 prints the target in angle brackets, and a null target prints as "<null>".
            // Other kinds keep the default identity string, which also appears in
            // onActivityResult's warning.
            27 -> "<${target as String?}>"
            else -> super.toString()
        }
    }

    /**
     * Kinds 4 and 8 register mouse-cursor and spell-check channels whose handlers refer back to
     * this holder, and leave target null. Every other kind registers the back-gesture channel and
     * keeps it as the target, so later code can reach the channel through this holder.
     */
    constructor(executor: DartExecutor, kind: Int) {
        this.kind = kind
        when (kind) {
            4 -> {
                val handler = ChannelHandler(3, this)
                MethodChannel(executor, "flutter/mousecursor", StandardMethodCodec.INSTANCE).setMethodCallHandler(handler)
            }
            8 -> {
                val handler = ChannelHandler(7, this)
                MethodChannel(executor, "flutter/spellcheck", StandardMethodCodec.INSTANCE).setMethodCallHandler(handler)
            }
            else -> {
                val handler = GestureHandler(1)
                val channel = MethodChannel(executor, "flutter/backgesture", StandardMethodCodec.INSTANCE)
                target = channel
                channel.setMethodCallHandler(handler)
            }
        }
    }

    /**
     * Always kind 3 with a null target; the keyboard channel's calls reach this holder through the
     * router.
     */
    constructor(messenger: BinaryMessenger) {
        kind = 3
        val handler = ChannelRouter(this)
        MethodChannel(messenger, "flutter/keyboard", StandardMethodCodec.INSTANCE).setMethodCallHandler(handler)
    }

    /**
     * On API 25 and later the target is a PlatformContentInfo; earlier versions get a
     * ContentDescriptor built with a fixed 5.
     */
    constructor(uri: Uri?, description: ClipDescription?, linkUri: Uri?) {
        kind = 12
        target = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            PlatformContentInfo(uri, description, linkUri)
        } else {
            ContentDescriptor(uri, description, linkUri, 5)
        }
    }

    /**
     * Pairs kind 24 with the block that runSuspending invokes.
     */
    constructor(block: suspend (Collector) -> Unit) {
        kind = 24
        target = block
    }

    /**
     * Stores the builder that build and the three setters above read and update, under kind 11.
     */
    constructor(data: ClipData, source: Int) {
        kind = 11
        target = ContentInfoApi.newBuilder(data, source)
    }
}
