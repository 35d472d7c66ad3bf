package analytics

import android.content.Context
import android.content.SharedPreferences

/** The values the service keeps in the app's SharedPreferences. */
class AnalyticsPreferences(context: Context) {
    /**
     * MODE_PRIVATE: only this app can read the file named analytics.
     */
    private val store = context.getSharedPreferences("analytics", Context.MODE_PRIVATE)

    val pendingEventUri = StringPreference(store, "pending_event_uri")

    /** When the first open was recorded; 0 means never. */
    val recordedAt = LongPreference(store, "recorded_at")
}

class StringPreference(private val store: SharedPreferences, private val key: String) {
    fun get(): String? = store.getString(key, null)

    /**
     * apply() writes to disk in the background; a get() right after already sees the new value.
     */
    fun set(value: String?) = store.edit().putString(key, value).apply()
}

class LongPreference(private val store: SharedPreferences, private val key: String) {
    /**
     * A key never set reads as 0, the same as never recorded.
     */
    fun get(): Long = store.getLong(key, 0)

    fun set(value: Long) = store.edit().putLong(key, value).apply()
}
