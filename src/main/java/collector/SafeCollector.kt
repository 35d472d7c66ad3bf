package collector

import flow.Collector
import kotlin.coroutines.CoroutineContext

/** Passes emits on to a collector, in the collecting coroutine's context, until it is released. */
class SafeCollector(private val collector: Collector, val collectContext: CoroutineContext) : Collector {
    private var released = false

    override suspend fun emit(value: Any?) {
        // After releaseIntercepted, every emit throws IllegalStateException instead of reaching
        // the collector.
        check(!released) { "Flow emitted after its collector was released" }
        collector.emit(value)
    }

    fun releaseIntercepted() {
        released = true
    }
}
