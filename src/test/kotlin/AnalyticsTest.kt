/*
 * Robolectric tests of the analytics glue reached through DispatchHolder, each holder built from a
 * number and the object it serves. They check four things: the session and first-open state that
 * an event bundle handled on the service's worker writes to preferences; which log channel and
 * line format each level and flag pair picks; where client and logger events land in the service's
 * event list; and how consent text maps to a status. ShadowLog captures the Log output that
 * logged() reads back.
 */
import analytics.AnalyticsClient
import analytics.AnalyticsService
import analytics.ConsentStatus
import analytics.EventLogger
import analytics.Flags
import analytics.LogChannel
import analytics.ServiceComponent
import android.os.Bundle
import android.util.Log
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import platform.bridge.DispatchHolder
import java.util.concurrent.ExecutionException
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {
    /**
     * JUnit builds a new instance per test, so each test gets a fresh service with its own
     * single-thread scheduler.
     */
    private val service = AnalyticsService(RuntimeEnvironment.getApplication())

    /** Runs a task on the service's worker and waits for it; its failure is rethrown. */
    private fun onWorker(service: AnalyticsService, task: () -> Unit) {
        // FutureTask keeps the task's exception, so a failure on the worker reaches the test
        // instead of ending on that thread.
        val future = FutureTask(task, Unit)
        // The worker runs tasks in order, so this runs after every task posted before it, and an
        // empty task works as a barrier.
        service.scheduler.post(future)
        try {
            // The timeout keeps a hung worker from blocking the test forever.
            future.get(10, TimeUnit.SECONDS)
        } catch (e: ExecutionException) {
            // Unwrapping rethrows the original exception type, which is what assertThrows and the
            // test report see.
            throw e.cause!!
        }
    }

    /**
     * Each line becomes its numeric priority and message; for example Log.ERROR gives "6 m".
     */
    private fun logged() = ShadowLog.getLogsForTag(LogChannel.TAG).map { "${it.type} ${it.msg}" }

    @Test
    fun eventBundleIsStoredOnTheWorkerAndStartsTheSession() {
        val holder = DispatchHolder(16, service)
        val bundle = Bundle().apply { putString("a", "1") }
        // With recordedAt still 0, a fresh holder is expected to report no expired session.
        assertFalse(holder.isSessionExpired())
        // An empty bundle is expected to store nothing, as the checks below show.
        onWorker(service) { holder.handleEventBundle("", Bundle()) }
        val disabled = AnalyticsService(RuntimeEnvironment.getApplication(), disabled = true)
        onWorker(disabled) { DispatchHolder(16, disabled).handleEventBundle("", bundle) }
        // Both services open the same "analytics" preferences of the app, so this check also
        // covers the disabled service.
        assertNull(service.preferences.pendingEventUri.get())
        assertFalse(holder.isFirstOpenRecorded())
        // Called from the test thread rather than the worker, the handler is expected to throw.
        assertThrows(IllegalStateException::class.java) { holder.handleEventBundle("", bundle) }

        val before = System.currentTimeMillis()
        // A bundle {a=1} with an empty origin is expected to be stored as "auto?a=1" and to stamp
        // recordedAt no earlier than before.
        onWorker(service) { holder.handleEventBundle("", bundle) }
        assertEquals("auto?a=1", service.preferences.pendingEventUri.get())
        assertTrue(service.preferences.recordedAt.get() >= before)
        assertTrue(holder.isFirstOpenRecorded())
        assertFalse(holder.isSessionExpired())

        val timeout = Flags.sessionTimeout.defaultValue
        // With no config override the timeout is 30 minutes, so going back that long plus one
        // second puts the record outside the session.
        service.preferences.recordedAt.set(System.currentTimeMillis() - timeout - 1000)
        assertTrue(holder.isSessionExpired())
    }

    @Test
    fun logMessagePicksTheChannelAndFormsTheMessage() {
        val holder = DispatchHolder(17, ServiceComponent(service))
        // Each row holds level, fromService, monitored and the expected line; levels 1, 3, 4 and 5
        // give priorities 2, 4, 3 and 5, and level 2 gives 6, with the prefix picked by the two
        // flags.
        val levels = listOf(
            listOf(1, false, true, "2 m"),
            listOf(2, true, false, "6 [service] m"),
            listOf(2, false, false, "6 [unmonitored] m"),
            listOf(2, false, true, "6 m"),
            listOf(3, false, true, "4 m"),
            listOf(4, false, true, "3 m"),
            listOf(5, true, false, "5 [service] m"),
            listOf(5, false, false, "5 [unmonitored] m"),
            listOf(5, false, true, "5 m")
        )
        // Destructuring takes only the first three entries of each row, and the casts are needed
        // because the rows are List<Any>.
        for ((level, fromService, monitored) in levels) holder.logMessage(level as Int, "m", listOf<Any>(), fromService as Boolean, monitored as Boolean)
        // One to three arguments are expected to follow the message after a colon; four are
        // expected to leave the bare message.
        for (arguments in listOf(listOf("a"), listOf("a", 2), listOf("a", 2, null), listOf(1, 2, 3, 4))) {
            holder.logMessage(3, "m", arguments, false, true)
        }
        val forms = listOf("4 m: a", "4 m: a, 2", "4 m: a, 2, null", "4 m")
        // The log must hold exactly these lines in this order, so no other output may reach the
        // Analytics tag.
        assertEquals(levels.map { it[3] } + forms, logged())
    }

    @Test
    fun eventsAreRecordedByTheClientAndOnTheWorker() {
        val bundle = Bundle()
        val client = DispatchHolder(18, AnalyticsClient(service))
        // A null origin is expected to record one "_err" event with source "auto" and the very
        // same bundle.
        client.onEvent(null, "lost", bundle)
        // A named app given to the client is expected to throw and record nothing, which single()
        // then confirms.
        assertThrows(IllegalStateException::class.java) { client.onEvent("app", "open", bundle) }
        val recorded = service.events.single()
        assertEquals(listOf("auto", "_err"), listOf(recorded.source, recorded.name))
        assertSame(bundle, recorded.params)

        val logger = DispatchHolder(19, EventLogger(service))
        logger.onEvent("app", "open", bundle)
        // The empty task waits until the posted EventTask has added its event.
        onWorker(service) {}
        assertEquals(listOf("app", "open"), service.events.last().let { listOf(it.source, it.name) })
        logger.onEvent(null, "unknown", bundle)
        // A logger with no service is expected to drop the event silently, so the only log line is
        // the error for the unknown app id and the count stays at 2.
        DispatchHolder(19, EventLogger(null)).onEvent(null, "dropped", bundle)
        assertEquals(listOf("${Log.ERROR} AppId not known when logging event: unknown"), logged())
        assertEquals(2, service.events.size)
    }

    @Test
    fun consentIsDecodedFromOneCharacter() {
        // Consent text is read from its single character; null, empty, longer or unknown text is
        // expected to give UNINITIALIZED.
        assertEquals(ConsentStatus.GRANTED, DispatchHolder.fromText("1").target)
        for (text in listOf(null, "", "ab", "x")) assertEquals(ConsentStatus.UNINITIALIZED, DispatchHolder.fromText(text).target)
    }
}
