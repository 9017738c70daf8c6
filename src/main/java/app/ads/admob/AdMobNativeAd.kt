/*
 * Loads one AdMob unified native ad and later inflates a view bound to its assets. load starts the
 * request and stores the delivered ad in nativeAd, while AdMobListener forwards load, failure and
 * click events to eventListener. createView returns null until the ad arrives, and reportSession
 * destroys the stored ad.
 */
package app.ads.admob

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.evlavia.fast.PrivateApplication
import com.evlavia.fast.R
import app.ads.AdManager
import app.ads.callback.AdCallback
import app.ads.interstitial.base.InterstitialAdTracker
import app.ads.model.AdInfo

class AdMobNativeAd(adLocation: AdManager.AdLocation) : InterstitialAdTracker(adLocation) {

    /**
     * Set only from the loader's native-ad callback, so it stays null until the ad arrives and is
     * not cleared after reportSession destroys it.
     */
    var nativeAd: UnifiedNativeAd? = null

    override fun load(iAdCallBack: AdCallback, adConfig: AdInfo) {
        super.load(iAdCallBack, adConfig)
        // The request uses the application context and takes adConfig.id as the ad unit.
        AdLoader.Builder(PrivateApplication.getAppContext(), adConfig.id)
            .forUnifiedNativeAd { unifiedNativeAd: UnifiedNativeAd ->
                nativeAd = unifiedNativeAd
            }
            .withAdListener(AdMobListener(this))
            .build()
            .loadAd(AdRequest.Builder().build())
    }

    override fun reportSession() {
        super.reportSession()
        nativeAd?.destroy()
    }

    override fun createView(context: Context, iAdCallBack: AdCallback): View? {
        if (nativeAd == null)
            return null
        // The caller's callback is attached only when there is an ad to show, so a null return
        // leaves it unattached.
        attachCallback(iAdCallBack)
        val inflater = LayoutInflater.from(context)
        // Inflated without a parent, and the layout's root must be a UnifiedNativeAdView or this
        // cast throws.
        val adView = inflater.inflate(R.layout.admob_native_ad, null) as UnifiedNativeAdView

        // Set the media view.
        if (nativeAd != null) {
            adView.mediaView = adView.findViewById(R.id.ad_media) as MediaView?

            //set title
            adView.headlineView = adView.findViewById(R.id.titleText)
            adView.bodyView = adView.findViewById(R.id.bodyText)
            adView.callToActionView = adView.findViewById(R.id.actionBtn)
            adView.iconView = adView.findViewById(R.id.iconImg)

            (adView.headlineView as TextView).text = nativeAd!!.headline
            adView.mediaView.setMediaContent(nativeAd!!.mediaContent)

            // Missing optional assets hide their view with INVISIBLE rather than GONE, so the
            // layout keeps their space.
            if (nativeAd!!.body == null) {
                adView.bodyView.visibility = View.INVISIBLE
            } else {
                adView.bodyView.visibility = View.VISIBLE
                (adView.bodyView as TextView).text = nativeAd!!.body
            }
            if (nativeAd!!.callToAction == null) {
                adView.callToActionView.visibility = View.INVISIBLE
            } else {
                adView.callToActionView.visibility = View.VISIBLE
                (adView.callToActionView as Button).text = nativeAd!!.callToAction
            }
            if (nativeAd!!.icon == null) {
                adView.iconView.visibility = View.INVISIBLE
            } else {
                (adView.iconView as ImageView).setImageDrawable(
                    nativeAd!!.icon
                        .drawable
                )
                adView.iconView.visibility = View.VISIBLE
            }
            // Binds the ad to the view only after every asset view has been assigned and filled.
            adView.setNativeAd(nativeAd)
        }
        // onAdShown fires as soon as the view is built, before the caller has put it on screen.
        eventListener.onAdShown()
        return adView
    }
}
