/*
 * Forwards the ad SDK's lifecycle callbacks for one interstitial to its host's eventListener,
 * calling each superclass method first. Opening maps to onAdShown, and a load failure passes the
 * error message, or "Error" when the error or its message is null.
 */
package app.ads.interstitial.admob

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError

class AdMobAdListener(@JvmField val host: AdMobInterstitial) : AdListener() {

    override fun onAdClicked() {
        super.onAdClicked()
        host.eventListener.onAdClicked()
    }

    override fun onAdClosed() {
        super.onAdClosed()
        host.eventListener.onAdClosed()
    }

    override fun onAdFailedToLoad(loadAdError: LoadAdError?) {
        super.onAdFailedToLoad(loadAdError)
        host.eventListener.onAdFailed(loadAdError?.message ?: "Error")
    }

    override fun onAdLoaded() {
        super.onAdLoaded()
        host.eventListener.onAdLoaded()
    }

    override fun onAdOpened() {
        super.onAdOpened()
        host.eventListener.onAdShown()
    }
}
