package app.vpn.status

import android.content.Intent
import android.os.Bundle
import app.analytics.AnalyticsReporter
import app.core.AppCore
import app.proxy.core.state.PreferenceStore
import com.pages.main.PrivateActivityViewModel
import kotlinx.coroutines.delay

/**
 * Sets the Stopping state, waits, broadcasts the close intent and pauses again. It then logs
 * "unlink" only when by is non-empty, runs the action, and shows the connected ad if the screen is
 * resumed.
 */
suspend fun disconnectVpn(
    model: PrivateActivityViewModel,
    by: String,
    action: (() -> Unit)?
) {
    model.setConnectionState(PreferenceStore.Stopping)
    delay(1200)
    AppCore.app.sendBroadcast(Intent("com.github.shadowsocks.CLOSE"))
    delay(180)
    if (by.isNotEmpty()) {
        // Whole minutes since connectedAt plus one, so 90 seconds gives "2".
        val minute = ((System.currentTimeMillis() - model.connectedAt).div(1000).div(60).toInt() + 1).toString()
        AnalyticsReporter.logNoneEvent("unlink", Bundle().apply {
            putString("minute", minute)
            putString("getPlace", by)
        })
    }
    action?.invoke()
    if (model.resumed) model.connectedAdVisible.value = true
}
