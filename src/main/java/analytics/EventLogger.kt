package analytics

/** Logs events for an app through the service, when there is one. */
class EventLogger(val service: AnalyticsService?) {
    /**
     * Throws IllegalStateException when this logger was made without a service.
     */
    fun scheduler(): Scheduler = AnalyticsService.checkComponent(service).scheduler
}
