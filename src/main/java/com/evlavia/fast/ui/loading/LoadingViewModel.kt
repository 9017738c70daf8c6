package com.evlavia.fast.ui.loading

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import ad.base.BaseAd
import app.ads.AdManager
import app.ads.callback.AdListener2
import app.ads.model.AdState
import app.loading.runLoadingStart
import app.loading.runLoadingTimeout
import kotlinx.coroutines.launch

/**
 * The splash screen's ad: loads the Loading place's ad, shows it once it is loaded and the first
 * two seconds are over, and asks for the next screen when the ad is done or can't be had, or at
 * the latest after fifteen seconds.
 */
class LoadingViewModel : ViewModel() {
    var adState = AdState.Init
    var ad: BaseAd? = null

    /** True asks the screen to show the cached ad. */
    val showAdEvent = MutableLiveData(false)

    /** True once the splash may give way to the next screen. */
    val finished = MutableLiveData(false)

    private var started = false
    private var waited = false

    val listener = object : AdListener2 {
        override fun onAdLoading() {
            adState = AdState.Loading
        }

        override fun onAdLoaded() {
            adState = AdState.Loaded
            if (waited) showAd()
        }

        override fun onAdLimited() {
            adState = AdState.Limited
            if (waited) openNextScreen()
        }

        override fun onAdFailed(msg: String) {
            adState = AdState.Failed
            if (waited) openNextScreen()
        }

        override fun onAdShown() {
            adState = AdState.Show
        }

        override fun onAdClosed() {
            adState = AdState.Closed
            loadNextAd()
            openNextScreen()
        }
    }

    fun start() {
        if (started) return
        started = true
        AdManager.loadAd(AdManager.AdLocation.Loading, listener)
        viewModelScope.launch {
            runLoadingStart()
            waited = true
        }
        viewModelScope.launch { runLoadingTimeout() }
    }

    fun showAd() {
        if (showAdEvent.value != true) showAdEvent.value = true
    }

    /** Prepares the ad for the next return to the app. */
    fun loadNextAd() {
        AdManager.loadAd(AdManager.AdLocation.Loading, null)
    }

    fun openNextScreen() {
        if (finished.value != true) finished.value = true
    }
}
