/*
 * Listens to the interstitial shown when leaving the server list. It logs click and show events
 * tagged homeReturn for BaseAd sources, and on close finishes the activity with the current
 * choice.
 */
package com.evlavia.fast.ui.servers

import android.os.Bundle
import ad.base.AdSource
import ad.base.BaseAd
import app.ads.callback.AdListener2

class InsertAdCallback(
    private val adSource: AdSource,
    private val activity: ServicesActivity
) : AdListener2 {
    /**
     * Once an ad is shown, closing it is the only way navigateBack finishes the activity.
     */
    override fun onAdClosed() {
        activity.finishWithChoice()
    }

    override fun onAdClicked() {
        (adSource as? BaseAd)?.logKeyedEvent("adInsertClick", Bundle().also {
            it.putString("getPlace", "homeReturn")
        })
    }

    override fun onAdShown() {
        (adSource as? BaseAd)?.logKeyedEvent2("adInsertShow", Bundle().also {
            it.putString("getPlace", "homeReturn")
        })
    }
}
