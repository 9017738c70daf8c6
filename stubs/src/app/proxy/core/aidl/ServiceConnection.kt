package app.proxy.core.aidl

import android.content.Context
import android.os.Handler
import app.proxy.core.VpnManager
import app.proxy.core.state.PreferenceStore

/**
 * Stand-in for the VPN core: the app's binding to the VPN service. connect() hands the callback
 * the service on the given handler, and from then on the callback hears every state of the tunnel
 * until disconnect().
 */
class ServiceConnection(private val handler: Handler) {
    interface Callback {
        fun onStateChanged(state: PreferenceStore, profileName: String?, msg: String?)
        fun onTrafficUpdated(profileId: Long, stats: TrafficStats)
        fun onTrafficPersisted(profileId: Long)
        fun onServiceConnected(service: ServiceInterface)
        fun onServiceDisconnected()
        fun onBinderDied()
    }

    private var callback: Callback? = null

    fun connect(context: Context, callback: Callback) {
        if (this.callback != null) return
        this.callback = callback
        VpnManager.listen(callback)
        handler.post { if (this.callback === callback) callback.onServiceConnected(VpnManager.service) }
    }

    fun disconnect(context: Context) {
        callback?.let { VpnManager.unlisten(it) }
        callback = null
    }
}
