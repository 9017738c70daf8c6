/*
 * Shows whether the VPN connected and fills an ad slot on the result screen. At creation it picks
 * the status image, takes an ad from the Result location into the ad layout and asks for a new
 * one, and shows a Connecting interstitial when the caller passed isLink false. adListener records
 * clicks. After a click, onStop removes the ad, restores the placeholder and reports the session.
 * Otherwise the session is reported in onDestroy.
 */
package com.evlavia.fast.ui.result

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.databinding.DataBindingUtil
import app.analytics.AnalyticsReporter
import com.pages.base.BaseActivity
import com.pages.main.PrivateActivityViewModel
import com.evlavia.fast.R
import app.ads.AdManager
import ad.base.BaseAd
import app.ads.listener.CachedAdListener
import app.ads.interstitial.base.InterstitialAdTracker
import app.ads.callback.AdListener2
import com.evlavia.fast.databinding.ActivityResultBinding

class ResultActivity : BaseActivity() {

    private lateinit var binding: ActivityResultBinding
    /**
     * Set only when the polled Result ad is an InterstitialAdTracker. It stays null otherwise, so
     * the null-safe calls in the listener, onStop and onDestroy then do nothing.
     */
    private var nativeAd: InterstitialAdTracker? = null
    /**
     * Set by adListener.onAdClicked and read in onStop to decide whether to tear the ad view down.
     */
    private var adClicked: Boolean = false
    private val adListener = object : AdListener2 {
        override fun onAdClicked() {
            adClicked = true
            nativeAd?.logKeyedEvent("adPrimitiveClick", Bundle().apply {
                putString("getPlace", "resultShow")
            })
        }

        override fun onAdShown() {
            nativeAd?.logKeyedEvent2("adPrimitiveShow", Bundle().apply {
                putString("getPlace", "resultShow")
            })
        }
    }
    /**
     * Defaults to true, so the Connecting interstitial below runs only when the launching intent
     * explicitly passes false.
     */
    private var isLink: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_result)
        binding.activity = this

        // The image reflects the connection state at creation time and is not updated later.
        binding.stateImage.setImageResource(if (PrivateActivityViewModel.isConnected()) R.mipmap.successful else R.mipmap.failed)

        intent.apply {
            isLink = getBooleanExtra("isLink", true)
        }
        val resultAdType: AdManager.AdLocation = AdManager.AdLocation.Result

        // Any other ad type, or null, leaves the ad layout empty and the placeholder image
        // visible.
        val bestObj = AdManager.pollAd(resultAdType)
        if (bestObj is InterstitialAdTracker) {
            nativeAd = bestObj
            bestObj.logKeyedEvent1("adPrimitiveShow", Bundle().also {
                it.putString("getPlace", "resultShow")
            })
            // createView may return null. The impression event above has already been logged, but
            // no view is added and no replacement Result ad is requested.
            bestObj.createView(this, adListener)?.also { adView ->
                findViewById<LinearLayout>(R.id.adLayout).addView(adView)
                findViewById<ImageView>(R.id.resultPlaceHolderImg).visibility = View.GONE
                // A replacement for the Result location is requested only after the polled ad has
                // been placed.
                AdManager.loadAd(resultAdType, null)
            }
        }
        if (!isLink) {
            val pollAd= AdManager.pollAd(AdManager.AdLocation.Connecting)
            // The event is logged only for BaseAd sources, but show is called on any non-null ad.
            if(pollAd is BaseAd){
                pollAd.logKeyedEvent1("adInsertShow", Bundle().apply {
                    putString("getPlace", "unlink")
                })
            }
            pollAd?.show(this@ResultActivity, -1, CachedAdListener(pollAd))
        }
        if(PrivateActivityViewModel.isConnected())
            AnalyticsReporter.logNoneEvent("resultShowLink", null)
        else
            AnalyticsReporter.logNoneEvent("resultShowUnLink", null)


    }


    override fun onDestroy() {
        super.onDestroy()
        // After a click, onStop has already reported and cleared nativeAd, so this safe call does
        // not report the same session twice.
        nativeAd?.reportSession()
    }

    override fun onStop() {
        super.onStop()
        if(adClicked)
        {
            // Emptying and hiding the ad layout and showing the placeholder again returns the
            // screen to its no-ad state when the user comes back.
            findViewById<LinearLayout>(R.id.adLayout).removeAllViews()
            findViewById<LinearLayout>(R.id.adLayout).visibility=View.GONE
            findViewById<ImageView>(R.id.resultPlaceHolderImg).visibility = View.VISIBLE
            nativeAd?.reportSession()
            nativeAd=null
        }
    }
}
