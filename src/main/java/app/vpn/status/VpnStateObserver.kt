/*
 * Observes connection state and swaps the status image on each change. Connecting and Connected
 * have their own icons, while Stopping, null or any other value show the idle connect icon.
 */
package app.vpn.status

import android.widget.ImageView
import androidx.lifecycle.Observer
import app.proxy.core.state.PreferenceStore
import com.pages.main.PrivateActivity
import com.evlavia.fast.R

class VpnStateObserver<T>(private val activity: PrivateActivity) : Observer<T> {
    override fun onChanged(t: T) {
        activity.findViewById<ImageView>(R.id.vpnStateImg).setImageResource(when (t as PreferenceStore?) {
            PreferenceStore.Stopping -> R.mipmap.ic_connect
            PreferenceStore.Connecting -> R.mipmap.connecting
            PreferenceStore.Connected -> R.mipmap.connected
            else -> R.mipmap.ic_connect
        })
    }
}
