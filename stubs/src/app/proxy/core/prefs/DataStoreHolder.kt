package app.proxy.core.prefs

import androidx.preference.PreferenceDataStore
import app.proxy.core.database.PrivateDatabase
import app.storage.keyvalue.KeyValuePair

/** Stand-in for the VPN core: holds the app's preference store. */
object DataStoreHolder {
    val store = KeyValueStore()
}

/**
 * Stand-in for the VPN core: the preference store, whose values are the project's own
 * [KeyValuePair] rows in "config.db". Each change is told to the listeners with its key.
 */
class KeyValueStore : PreferenceDataStore() {
    val listeners = LinkedHashSet<PreferenceChangeListener>()

    private val dao get() = PrivateDatabase.instance.keyValuePairDao()

    override fun getLong(key: String, defValue: Long) = dao[key]?.asLong() ?: defValue

    override fun putLong(key: String, value: Long) {
        dao.insert(KeyValuePair(key).setLong(value))
        listeners.toList().forEach { it.onPreferenceDataStoreChanged(this, key) }
    }
}
