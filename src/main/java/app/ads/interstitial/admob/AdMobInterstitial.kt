/*
 * Wraps one SDK interstitial in a TrackedAd for a given AdManager.AdLocation. load creates a fresh
 * ad on the application context, points an AdMobAdListener back at this object and requests it
 * with the unit id from config; show plays it only once it has finished loading.
 */
package app.ads.interstitial.admob

import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.evlavia.fast.PrivateApplication
import app.ads.AdManager
import app.ads.callback.AdCallback
import ad.base.tracked.TrackedAd
import app.ads.model.AdInfo

class AdMobInterstitial(loc: AdManager.AdLocation) : TrackedAd(loc) {

    @JvmField
    var interstitialAd: InterstitialAd? = null

    override fun load(iAdCallBack: AdCallback, adConfig: AdInfo) {
        super.load(iAdCallBack, adConfig)
        val ad = InterstitialAd(PrivateApplication.getAppContext())
        interstitialAd = ad
        // The listener is attached before loadAd so that the load result reaches eventListener.
        ad.adListener = AdMobAdListener(this)
        ad.adUnitId = config!!.id
        ad.loadAd(AdRequest.Builder().build())
    }

    override fun show(context: Context, i: Int, iAdCallBack: AdCallback) {
        super.show(context, i, iAdCallBack)
        val ad = interstitialAd
        // Showing is refused while AdManager.isAdOnScreen is set, even for a loaded ad; the failure
        // goes to the callback instead.
        if (ad == null || !ad.isLoaded || AdManager.isAdOnScreen) {
            eventListener.onAdFailed(adLocation.name + " is Not prepared; or 全屏广告正在展示")
        } else {
            ad.show()
        }
    }
}
