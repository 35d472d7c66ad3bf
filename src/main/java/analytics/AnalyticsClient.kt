package analytics

import android.os.Bundle

/** The app side of analytics: it records events with its service. */
class AnalyticsClient(val service: AnalyticsService) {
    /**
     * Appends one event to the service's list, keeping origin, name, params and timestamp.
     */
    fun logEvent(origin: String?, name: String?, params: Bundle?, immediate: Boolean, notify: Boolean, timestamp: Long) {
        service.events.add(Event(origin, name, params, timestamp))
    }
}
