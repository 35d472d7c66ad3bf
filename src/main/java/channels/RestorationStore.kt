package channels

/**
 * The restoration data that the other side puts and gets. With waitForData, a "get" that comes
 * before the data is provided waits in pendingReply until provideData answers it.
 */
class RestorationStore(var waitForData: Boolean) {
    var data: ByteArray? = null
    var dataRequested = false
    var dataProvided = false
    var pendingReply: Reply? = null

    fun provideData(data: ByteArray?) {
        this.data = data
        // Marked provided first, so a later get can be answered at once from data.
        dataProvided = true
        // Answers a get that was held while waiting. Clearing it afterwards means it is answered
        // only once.
        pendingReply?.success(packData(data))
        pendingReply = null
    }

    companion object {
        fun packData(data: ByteArray?): Map<String, Any?> = mapOf("data" to data)
    }
}
