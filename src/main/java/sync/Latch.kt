/*
 * Something that can be counted down, one step per countDown call.
 */
package sync

interface Latch {
    fun countDown()
}
