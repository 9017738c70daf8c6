package app.proxy.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import android.os.Looper
import app.core.AppCore
import app.proxy.core.aidl.ServiceConnection
import app.proxy.core.aidl.ServiceInterface
import app.proxy.core.database.ProfileStore
import app.proxy.core.prefs.DataStoreHolder
import app.proxy.core.state.PreferenceStore

/**
 * Stand-in for the VPN core's tunnel, a device that is not rebuilt here. reconnect() takes the
 * profile whose id the preference store holds under "profileId" and moves the state Connecting ->
 * Connected, named by that profile; the "com.github.shadowsocks.CLOSE" broadcast moves it Stopping
 * -> Stopped. Every connected callback hears each state. A new start of the app starts it Idle.
 */
object VpnManager {
    private const val CLOSE = "com.github.shadowsocks.CLOSE"
    private val handler = Handler(Looper.getMainLooper())
    private val callbacks = LinkedHashSet<ServiceConnection.Callback>()
    private var owner: Context? = null
    private var state = PreferenceStore.Idle

    val service = object : ServiceInterface {
        override val state get() = current().ordinal
    }

    private val closeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (state != PreferenceStore.Connecting && state != PreferenceStore.Connected) return
            change(PreferenceStore.Stopping, null)
            handler.post { change(PreferenceStore.Stopped, null) }
        }
    }

    /** The state in this start of the app, which begins Idle with the CLOSE receiver in place. */
    private fun current(): PreferenceStore {
        val app = AppCore.app
        if (owner !== app) {
            owner = app
            state = PreferenceStore.Idle
            callbacks.clear()
            if (Build.VERSION.SDK_INT >= 33) {
                app.registerReceiver(closeReceiver, IntentFilter(CLOSE), Context.RECEIVER_NOT_EXPORTED)
            } else {
                app.registerReceiver(closeReceiver, IntentFilter(CLOSE))
            }
        }
        return state
    }

    fun listen(callback: ServiceConnection.Callback) {
        current()
        callbacks += callback
    }

    fun unlisten(callback: ServiceConnection.Callback) {
        callbacks -= callback
    }

    fun reconnect() {
        current()
        val profile = ProfileStore.find(DataStoreHolder.store.getLong("profileId", 0))
        if (profile == null) {
            change(PreferenceStore.Stopped, null, "No profile to connect")
            return
        }
        change(PreferenceStore.Connecting, profile.name)
        handler.post { if (state == PreferenceStore.Connecting) change(PreferenceStore.Connected, profile.name) }
    }

    private fun change(newState: PreferenceStore, profileName: String?, msg: String? = null) {
        state = newState
        callbacks.toList().forEach { it.onStateChanged(newState, profileName, msg) }
    }
}
