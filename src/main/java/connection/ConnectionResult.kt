package connection

/** The outcome of connecting to the remote service; 0 is success. */
class ConnectionResult(val statusCode: Int)
