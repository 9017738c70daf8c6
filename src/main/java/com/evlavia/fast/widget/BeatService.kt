/*
 * Posts to the connected server's /pg2/ in a loop on the main dispatcher, starting on the first
 * start command and ending when the service is destroyed. Start commands while the loop runs do
 * not start a second one. Each reply goes to a Pg2ConfigHandler.
 */
package com.evlavia.fast.widget

import android.app.Service
import android.content.Intent
import android.os.IBinder
import app.ads.device.DeviceState
import app.ads.network.PrivateOkHttpClient
import app.ads.network.RequestData
import app.config.Pg2ConfigHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/** Runs while the VPN is connected, telling the connected server at its /pg2/ that it is in use. */
class BeatService : Service() {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var job: Job? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A live job means the loop already runs, and a finished or cancelled one is replaced.
        if (job?.isActive != true) {
            job = scope.launch {
                while (isActive) {
                    // The first post goes out at once and later ones every BEAT_INTERVAL ms, which
                    // is 60 seconds.
                    beat()
                    delay(BEAT_INTERVAL)
                }
            }
        }
        return START_NOT_STICKY
    }

    private fun beat() {
        val request = RequestData()
        // The host is read at each beat, so a server change applies from the next post.
        request.baseUrl = "https://" + DeviceState.serverHost + "/pg2/"
        PrivateOkHttpClient.postInfo(request, Pg2ConfigHandler(null))
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    companion object {
        const val BEAT_INTERVAL = 60_000L
    }
}
