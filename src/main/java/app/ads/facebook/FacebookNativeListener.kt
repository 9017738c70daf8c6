/*
 * Forwards Audience Network load, error and click events to the owning ad's eventListener, and
 * ignores the media-download and impression callbacks.
 */
package app.ads.facebook

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.NativeAdListener

class FacebookNativeListener(val owner: FacebookNativeAd) : NativeAdListener {
    override fun onMediaDownloaded(p0: Ad?) {
    }

    override fun onError(p0: Ad?, p1: AdError) {
        // The failure message is prefixed with "Error: ".
        owner.eventListener.onAdFailed("Error: ${p1.errorMessage}")
    }

    override fun onAdLoaded(p0: Ad?) {
        owner.eventListener.onAdLoaded()
    }

    override fun onAdClicked(p0: Ad?) {
        owner.eventListener.onAdClicked()
    }

    override fun onLoggingImpression(p0: Ad?) {

    }
}
