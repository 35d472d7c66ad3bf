/*
 * Receives values one at a time through a suspending emit, null included.
 */
package flow

interface Collector {
    suspend fun emit(value: Any?)
}
