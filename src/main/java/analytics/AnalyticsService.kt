package analytics

import android.content.Context
import android.os.Bundle
import java.util.concurrent.CopyOnWriteArrayList

/** One recorded event: its app id or origin, name, parameters and time. */
data class Event(val source: String?, val name: String?, val params: Bundle?, val timestamp: Long)

/** The analytics service: its worker, stored preferences, flag values and log channels. */
class AnalyticsService(
    context: Context,
    private val disabled: Boolean = false,
    val config: AnalyticsConfig = AnalyticsConfig()
) {
    /**
     * Each service makes its own Scheduler, so two services never share a worker thread.
     */
    val scheduler = Scheduler()
    val preferences = AnalyticsPreferences(context)
    val logger = AnalyticsLogger()

    /** The events this service was given, in order. */
    val events: MutableList<Event> = CopyOnWriteArrayList()

    fun isDisabled() = disabled

    companion object {
        /**
         * A null component becomes an IllegalStateException here rather than a
         * NullPointerException at the use site.
         */
        fun <T : Any> checkComponent(component: T?): T = component ?: throw IllegalStateException("Component not created")

        /**
         * Same rule as checkComponent, with its own message.
         */
        fun <T : Any> checkPreferences(preferences: T?): T =
            preferences ?: throw IllegalStateException("Preferences not created")
    }
}
