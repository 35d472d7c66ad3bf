/*
 * Exercises many roles of DispatchHolder, each built with different constructor arguments: a
 * service client reacting to connection results, a fragment manager routing activity results, a
 * latch and a counter, content-info builders, back-event conversion, localized strings, a
 * suspending flow source and plain value holders. Each test builds its holder, calls the role's
 * method and checks the wrapped object or what it reached.
 */
import activity.ActivityResult
import android.content.ClipData
import android.content.ClipDescription
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.ContentInfo
import android.window.BackEvent
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStore
import androidx.fragment.app.LaunchedFragmentInfo
import androidx.fragment.app.ResultFragment
import client.ServiceClient
import connection.ConnectionResult
import flow.Collector
import inputcontent.PlatformContentInfo
import localization.LocalizationHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import platform.bridge.DispatchHolder
import remote.PlatformService
import java.io.IOException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine

@RunWith(RobolectricTestRunner::class)
class RolesTest {
    @Test
    fun connectionProgressAsksTheServiceOrReportsTheFailure() {
        val service = PlatformService()
        val failures = ArrayList<Int>()
        // Failures are collected by status code so the test can see which results counted as
        // failures.
        val holder = DispatchHolder(9, ServiceClient(setOf("profile"), { failures.add(it.statusCode) }, service))
        // Status 0 leads to one request with the client's scopes; status 7 goes to the failure
        // callback instead.
        holder.onNavigationChange(ConnectionResult(0))
        holder.onNavigationChange(ConnectionResult(7))
        // With no failure callback a failing result is dropped, and the single entry in requests
        // shows it sends nothing either.
        DispatchHolder(9, ServiceClient(setOf(), null, service)).onNavigationChange(ConnectionResult(7))
        assertEquals(listOf(setOf("profile")), service.requests)
        assertEquals(listOf(7), failures)
    }

    @Test
    fun activityResultReachesTheFragmentOfTheLastEntry() {
        val fragment = ResultFragment("f1")
        val manager = FragmentManager(FragmentStore(fragment))
        manager.launchedFragments.add(LaunchedFragmentInfo("gone", 1))
        // Entries are appended, so "f1" with request code 42 is the last entry and the one the
        // first result reaches.
        manager.launchedFragments.add(LaunchedFragmentInfo("f1", 42))
        val holder = DispatchHolder(10, manager)
        val data = Intent("done")
        holder.onActivityResult(ActivityResult(-1, data))
        assertEquals(listOf(42, -1, data), listOf(fragment.requestCode, fragment.resultCode, fragment.data))
        // The second result reaches the "gone" entry, which the store cannot resolve, and the
        // third finds no entries left. Each only logs a warning, so the fragment keeps resultCode
        // -1.
        holder.onActivityResult(ActivityResult(0, null))
        holder.onActivityResult(ActivityResult(0, null))
        assertEquals(-1, fragment.resultCode)
        val warnings = ShadowLog.getLogsForTag("FragmentManager").map { it.msg.substringBefore(" for") }
        assertEquals(listOf("Activity result delivered", "No Activities were started"), warnings)
    }

    @Test
    fun latchReleasesAWaiterAndCounterStartsAtZero() {
        val latch = DispatchHolder(21)
        // One countDown brings the count to zero, which is what lets await with a zero timeout
        // return true.
        latch.countDown()
        assertTrue((latch.target as CountDownLatch).await(0, TimeUnit.SECONDS))
        assertEquals(0, (DispatchHolder(13).target as AtomicInteger).get())
    }

    @Test
    fun contentInfoCarriesWhatWasSet() {
        val clip = ClipData.newPlainText("label", "text")
        val holder = DispatchHolder(clip, ContentInfo.SOURCE_CLIPBOARD)
        val link = Uri.parse("https://example.com/a")
        holder.setSourceFlags(ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT)
        holder.setExtras(Bundle().apply { putString("k", "v") })
        holder.setContentUri(link)
        val info = holder.build().wrapper.delegate as ContentInfo
        assertSame(clip, info.clip)
        assertEquals(listOf(ContentInfo.SOURCE_CLIPBOARD, ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT), listOf(info.source, info.flags))
        assertEquals(listOf("v", link), listOf(info.extras!!.getString("k"), info.linkUri))
    }

    @Test
    fun inputContentHoldsThePlatformsInfo() {
        val uri = Uri.parse("content://images/1")
        val description = ClipDescription("image", arrayOf("image/png"))
        val info = (DispatchHolder(uri, description, null).target as PlatformContentInfo).info
        assertEquals(listOf(uri, description), listOf(info.contentUri, info.description))
    }

    @Test
    fun backEventBecomesAMap() {
        val map = DispatchHolder.backEventToMap(BackEvent(1f, 2f, 0.5f, BackEvent.EDGE_RIGHT))
        assertEquals(mapOf("touchOffset" to listOf(1f, 2f), "progress" to 0.5f, "swipeEdge" to BackEvent.EDGE_RIGHT), map)
        // A NaN touch coordinate gives null for touchOffset in the map.
        assertEquals(null, DispatchHolder.backEventToMap(BackEvent(Float.NaN, 2f, 0f, 0))["touchOffset"])
    }

    @Test
    fun localizedStringsComeFromTheResources() {
        val holder = DispatchHolder(15, LocalizationHelper(RuntimeEnvironment.getApplication()))
        assertEquals(listOf("Hello", "Bonjour", null), listOf(holder.getLocalizedString("greeting", null), holder.getLocalizedString("greeting", "fr"), holder.getLocalizedString("missing", null)))
    }

    /**
     * Starts the suspend block on the calling thread with an empty context and rethrows whatever
     * it completed with. If the block suspends without resuming, run returns without an error.
     */
    private fun run(block: suspend () -> Unit) {
        var failure: Throwable? = null
        block.startCoroutine(Continuation(EmptyCoroutineContext) { failure = it.exceptionOrNull() })
        failure?.let { throw it }
    }

    @Test
    fun flowSourceEmitsToTheCollectorAndIsReleasedAfterwards() {
        val seen = ArrayList<Any?>()
        val collector = object : Collector {
            override suspend fun emit(value: Any?) {
                seen.add(value)
            }
        }
        val escaped = ArrayList<Collector>()
        run { DispatchHolder { escaped.add(it); it.emit(1); it.emit(2) }.runSuspending(collector) }
        assertEquals(listOf(1, 2), seen)
        // The source's IOException passes out of runSuspending unchanged.
        assertThrows(IOException::class.java) { run { DispatchHolder { escaped.add(it); throw IOException() }.runSuspending(collector) } }
        // Once released, every collector handed to the source rejects further emits with
        // IllegalStateException, so seen stays at 1 and 2.
        for (released in escaped) assertThrows(IllegalStateException::class.java) { run { released.emit(3) } }
        assertEquals(listOf(1, 2), seen)
    }

    @Test
    fun holdersKeepTheirValues() {
        val inner = DispatchHolder(27, "id")
        val outer = DispatchHolder(inner)
        // The one-argument form holds the object as target with kind 0.
        assertEquals(listOf(0, inner), listOf(outer.kind, outer.target))
        // toString wraps the held value in angle brackets, and a null value shows as <null>.
        assertEquals(listOf("<id>", "<null>"), listOf(inner.toString(), DispatchHolder(27, null).toString()))
    }
}
