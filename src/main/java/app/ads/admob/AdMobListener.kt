/*
 * Relays AdMob load, failure and click events from the SDK listener to the owning ad's
 * eventListener.
 */
package app.ads.admob

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError

class AdMobListener(val owner: AdMobNativeAd) : AdListener() {

    override fun onAdClicked() {
        super.onAdClicked()
        owner.eventListener.onAdClicked()
    }

    override fun onAdFailedToLoad(p0: LoadAdError?) {
        super.onAdFailedToLoad(p0)
        // A null error still reports a failure, using "Error" as the message.
        owner.eventListener.onAdFailed(p0?.message ?: "Error")
    }

    override fun onAdLoaded() {
        super.onAdLoaded()
        owner.eventListener.onAdLoaded()
    }
}
