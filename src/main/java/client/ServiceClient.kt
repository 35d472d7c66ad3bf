package client

import connection.ConnectionResult
import remote.PlatformService

/** The caller's listener for connections that failed. */
fun interface ConnectionFailedListener {
    fun onConnectionFailed(result: ConnectionResult)
}

/** A client of the remote platform service, with the scopes it asks for. */
class ServiceClient(
    private val scopes: Set<String>,
    val failedListener: ConnectionFailedListener?,
    private val service: PlatformService
) {
    /**
     * The scopes given at construction.
     */
    fun getScopes(): Set<String> = scopes

    /**
     * Uses the scopes passed in here, not the client's own scopes.
     */
    fun getRemoteService(accessor: Any?, scopes: Set<String>) = service.request(accessor, scopes)
}
