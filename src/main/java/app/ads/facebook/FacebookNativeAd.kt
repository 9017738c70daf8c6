/*
 * Loads one Audience Network native ad and builds a view for it. load creates the NativeAd and
 * starts loading, with FacebookNativeListener relaying events to eventListener. createView fills
 * the inflated layout and registers it with the ad, and reportSession destroys the ad.
 */
package app.ads.facebook

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdLayout
import com.evlavia.fast.PrivateApplication
import com.evlavia.fast.R
import app.ads.AdManager
import app.ads.callback.AdCallback
import app.ads.interstitial.base.InterstitialAdTracker
import app.ads.model.AdInfo

class FacebookNativeAd(adLocation: AdManager.AdLocation) : InterstitialAdTracker(adLocation) {

    var nativeAd: NativeAd? = null

    override fun load(iAdCallBack: AdCallback, adConfig: AdInfo) {
        super.load(iAdCallBack, adConfig)
        // nativeAd is set before loading starts, so createView sees a non-null ad even while the
        // load is pending or after it fails.
        nativeAd = NativeAd(PrivateApplication.getAppContext(), adConfig.id)
        nativeAd?.loadAd(nativeAd!!.buildLoadAdConfig().withAdListener(FacebookNativeListener(this)).build())
    }

    override fun reportSession() {
        super.reportSession()
        nativeAd?.destroy()
    }

    override fun createView(context: Context, iAdCallBack: AdCallback): View? {
        if (nativeAd == null)
            return null
        attachCallback(iAdCallBack)
        val inflater = LayoutInflater.from(context)
        // Inflated without a parent, and the root must be a NativeAdLayout for this cast to
        // succeed.
        val adRoot = inflater.inflate(R.layout.fb_native_ad, null) as NativeAdLayout

        val adIcon = adRoot.findViewById<MediaView>(R.id.iconImg)
        val adTitle: TextView = adRoot.findViewById(R.id.titleText)
        val adMedia = adRoot.findViewById<MediaView>(R.id.ad_media)
        val des = adRoot.findViewById<TextView>(R.id.bodyText)
        val action = adRoot.findViewById<Button>(R.id.actionBtn)

        adTitle.text = nativeAd!!.advertiserName
        des.text = nativeAd!!.adBodyText
        // The button text is set even when the button is hidden, and INVISIBLE keeps its space in
        // the layout.
        action.visibility = if (nativeAd!!.hasCallToAction()) View.VISIBLE else View.INVISIBLE
        action.text = nativeAd!!.adCallToAction

        // Only the title, body and button are listed as clickable, while the media and icon views
        // are passed separately.
        val clickableEls = ArrayList<View>()
        clickableEls.add(adTitle)
        clickableEls.add(des)
        clickableEls.add(action)

        nativeAd!!.registerViewForInteraction(
            adRoot,
            adMedia,
            adIcon,
            clickableEls
        )
        eventListener.onAdShown()
        return adRoot
    }
}
