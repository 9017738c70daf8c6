/*
 * When the observed flag turns true, stops the activity's animator and shows the cached ad for the
 * Loading location. If no ad is cached, it reports the failure through the view model's listener
 * instead.
 */
package app.loading

import android.os.Bundle
import androidx.lifecycle.Observer
import app.ads.AdManager
import ad.base.BaseAd
import com.evlavia.fast.ui.loading.LoadingActivity

class InterstitialAdObserver(private val activity: LoadingActivity) : Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        if (value) {
            activity.animator?.cancel()
            val s = AdManager.AdLocation.Loading
            val ad = AdManager.pollAd(s)
            if (ad == null) {
                // The view model's ad is cleared before the failure is reported.
                activity.viewModel.ad = null; activity.viewModel.listener.onAdFailed("No Cached Ad ${s.name}")
            } else {
                activity.viewModel.ad = ad as BaseAd
                // The logged place depends on whether the activity reports a hot start.
                val src = if (activity.isHotStart()) "appHot" else "appCold"
                ad.logKeyedEvent1("adInsertShow", Bundle().apply { putString("getPlace", src) })
                ad.show(activity, -1, activity.viewModel.listener)
            }
        }
    }
}
