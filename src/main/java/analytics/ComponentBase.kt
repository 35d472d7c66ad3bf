package analytics

/** A part of the analytics service. */
open class ComponentBase(val service: AnalyticsService)

/**
 * Adds nothing to ComponentBase; it only carries the service.
 */
class ServiceComponent(service: AnalyticsService) : ComponentBase(service)
