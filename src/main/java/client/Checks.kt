/*
 * Returns the reference unchanged, or throws NullPointerException when it is null.
 */
package client

object Checks {
    fun <T : Any> checkNotNull(reference: T?): T = reference ?: throw NullPointerException("null reference")
}
