/*
 * Relays the SDK's interstitial listener events to the owner's eventListener: clicks, loads,
 * dismissal as close, display as shown, and errors as a failure whose text starts with "Error: ".
 * Impression logging is ignored.
 */
package app.ads.interstitial.facebook

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAdListener

class FacebookAdListener(@JvmField val owner: FacebookInterstitial) : InterstitialAdListener {

    override fun onAdClicked(ad: Ad) {
        owner.eventListener.onAdClicked()
    }

    override fun onAdLoaded(ad: Ad) {
        owner.eventListener.onAdLoaded()
    }

    override fun onError(ad: Ad, error: AdError) {
        owner.eventListener.onAdFailed("Error: " + error.errorMessage)
    }

    override fun onInterstitialDismissed(ad: Ad) {
        owner.eventListener.onAdClosed()
    }

    override fun onInterstitialDisplayed(ad: Ad) {
        owner.eventListener.onAdShown()
    }

    override fun onLoggingImpression(ad: Ad) {}
}
