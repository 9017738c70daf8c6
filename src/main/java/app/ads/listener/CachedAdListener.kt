/*
 * Reports each click and show of one ad to that ad's keyed logging, with getPlace set to unlink.
 */
package app.ads.listener

import android.os.Bundle
import ad.base.AdSource
import ad.base.BaseAd
import app.ads.callback.AdListener2

class CachedAdListener(private val ad: AdSource?) : AdListener2 {
    /**
     * Throws if ad is null or is not a BaseAd.
     */
    override fun onAdClicked() { (ad as BaseAd).logKeyedEvent("adInsertClick", Bundle().apply { putString("getPlace", "unlink") }) }
    override fun onAdShown() { (ad as BaseAd).logKeyedEvent2("adInsertShow", Bundle().apply { putString("getPlace", "unlink") }) }
}
