/*
 * A one-method listener handed a ConnectionResult, whose statusCode 0 means success.
 */
package client

import connection.ConnectionResult

interface ProgressCallback {
    fun onNavigationChange(result: ConnectionResult)
}
