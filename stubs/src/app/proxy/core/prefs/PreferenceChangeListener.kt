package app.proxy.core.prefs

import androidx.preference.PreferenceDataStore

/** Stand-in for the VPN core: hears which key of the preference store changed. */
interface PreferenceChangeListener {
    fun onPreferenceDataStoreChanged(store: PreferenceDataStore, key: String)
}
