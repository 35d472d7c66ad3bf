// Stand-in for the remote platform service, a separate app on the device: it takes each request
// and keeps it.
package remote

class PlatformService {
    /** The scopes of each request, in order. */
    val requests = ArrayList<Set<String>>()

    fun request(accessor: Any?, scopes: Set<String>) {
        requests.add(scopes)
    }
}
