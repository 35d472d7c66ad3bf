package analytics

import android.os.Bundle
import platform.bridge.DispatchHolder

/** Records an app's event with the service of the holder's event logger; the logger posts it to the worker. */
class EventTask(
    private val holder: DispatchHolder,
    private val appId: String?,
    private val name: String?,
    private val params: Bundle?
) : Runnable {
    override fun run() {
        // The target must be an EventLogger with a service, or this throws.
        val service = AnalyticsService.checkComponent((holder.target as EventLogger).service)
        // The time is taken when the task runs, not when it was posted.
        service.events.add(Event(appId, name, params, System.currentTimeMillis()))
    }
}
