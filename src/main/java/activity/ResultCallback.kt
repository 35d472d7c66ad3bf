/*
 * A one-method callback handed a result value, which may be null.
 */
package activity

interface ResultCallback {
    fun onActivityResult(value: Any?)
}
