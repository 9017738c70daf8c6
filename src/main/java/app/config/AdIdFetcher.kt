/*
 * A Runnable that reads the advertising ID and the limit-ad-tracking flag, and reports them as a
 * string and a 1/0 int.
 */
package app.config

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.evlavia.fast.PrivateApplication

class AdIdFetcher(private val callback: (adId: String, isLimitAdTrackingEnabled: Int) -> Unit) :
    Runnable {

    /**
     * getAdvertisingIdInfo blocks, so run this off the main thread. Any exception reports "" and
     * 0.
     */
    override fun run() {
        try {
            val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(PrivateApplication.getAppContext())
            val id: String = adInfo.id ?: ""
            val isTracking = if (adInfo.isLimitAdTrackingEnabled) 1 else 0
            callback(id, isTracking)
        } catch (e: Exception) {
            callback("", 0)
        }
    }
}
