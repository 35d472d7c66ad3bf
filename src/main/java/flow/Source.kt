/*
 * Runs, suspending, against a given collector that its values are emitted into.
 */
package flow

interface Source {
    suspend fun runSuspending(collector: Collector)
}
