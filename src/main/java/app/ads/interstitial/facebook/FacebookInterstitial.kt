/*
 * Wraps one SDK interstitial for an AdManager.AdLocation as a TrackedAd. load builds the ad on the
 * application context, attaches a FacebookAdListener through the load config and requests it. show
 * plays the ad only when it has loaded, no fullscreen ad is on screen and it has not been
 * invalidated.
 */
package app.ads.interstitial.facebook

import android.content.Context
import com.facebook.ads.InterstitialAd
import com.evlavia.fast.PrivateApplication
import app.ads.AdManager
import app.ads.callback.AdCallback
import ad.base.tracked.TrackedAd
import app.ads.model.AdInfo

class FacebookInterstitial(loc: AdManager.AdLocation) : TrackedAd(loc) {

    @JvmField
    var interstitialAd: InterstitialAd? = null

    override fun load(iAdCallBack: AdCallback, adConfig: AdInfo) {
        super.load(iAdCallBack, adConfig)
        // Uses adConfig.id directly; each load replaces any earlier ad instance.
        val ad = InterstitialAd(PrivateApplication.getAppContext(), adConfig.id)
        this.interstitialAd = ad
        ad.loadAd(ad.buildLoadAdConfig().withAdListener(FacebookAdListener(this@FacebookInterstitial)).build())
    }

    override fun show(context: Context, i: Int, iAdCallBack: AdCallback) {
        super.show(context, i, iAdCallBack)
        val ad = interstitialAd
        if (ad == null || !ad.isAdLoaded || AdManager.isAdOnScreen) {
            eventListener.onAdFailed(adLocation.name + " is Not prepared; or 全屏广告正在展示")
        } else if (ad.isAdInvalidated) {
            eventListener.onAdFailed(adLocation.name + " is 广告无效了")
        } else {
            ad.show()
        }
    }
}
