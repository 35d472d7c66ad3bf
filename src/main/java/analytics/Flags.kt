package analytics

/** A flag whose value the config gives, with the value it has when none is set. */
class Flag(val defaultValue: Long)

object Flags {
    /** How long a session lasts without activity, in milliseconds. */
    val sessionTimeout = Flag(30 * 60 * 1000L)
}

/** The values set for flags; a flag with none has its default. */
class AnalyticsConfig(private val values: Map<Flag, Long> = emptyMap()) {
    /**
     * The appId plays no part. A flag with no entry, such as sessionTimeout, gives 1,800,000 ms.
     */
    fun getLong(appId: String?, flag: Flag): Long = values[flag] ?: flag.defaultValue
}
