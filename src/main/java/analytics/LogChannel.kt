package analytics

import android.util.Log

/** Writes to android.util.Log at one priority, each line led by its prefix. */
class LogChannel(private val priority: Int, private val prefix: String = "") {
    fun log(msg: String?) = write(msg)

    /**
     * The argument comes before msg here, but after it in logThree.
     */
    fun logOne(a: Any?, msg: String?) = write(msg, a)

    fun logTwo(a: Any?, b: Any?, msg: String?) = write(msg, a, b)

    fun logThree(msg: String?, a: Any?, b: Any?, c: Any?) = write(msg, a, b, c)

    private fun write(msg: String?, vararg args: Any?) {
        // With prefix "[service] ", msg "m" and args ("a", 2), this writes "[service] m: a, 2".
        // With no args, msg stands alone, and a null msg prints as null.
        Log.println(priority, TAG, prefix + if (args.isEmpty()) msg else "$msg: ${args.joinToString()}")
    }

    companion object {
        /**
         * Every channel logs under this one tag, and the tests read logs by it.
         */
        const val TAG = "Analytics"
    }
}

/** The service's log channels; what comes from the service or goes unmonitored says so. */
class AnalyticsLogger {
    val verbose = LogChannel(Log.VERBOSE)
    val debug = LogChannel(Log.DEBUG)
    val info = LogChannel(Log.INFO)
    val warning = LogChannel(Log.WARN)
    val warningFromService = LogChannel(Log.WARN, "[service] ")
    val warningUnmonitored = LogChannel(Log.WARN, "[unmonitored] ")
    val error = LogChannel(Log.ERROR)
    val errorFromService = LogChannel(Log.ERROR, "[service] ")
    val errorUnmonitored = LogChannel(Log.ERROR, "[unmonitored] ")
}
