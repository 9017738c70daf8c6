package app.ads.callback

/**
 * Events of one ad place or ad, as the ad manager, the loader and the ads report them. Every
 * event does nothing unless overridden; a load chain's error counts as its failure.
 */
interface AdCallback {
    fun onAdLoading() {}

    fun onAdLoaded() {}

    fun onAdLimited() {}

    /** The place is already loading, so this request was not started. */
    fun onAdDisabled() {}

    fun onAdFailed(msg: String) {}

    fun onError(msg: String) = onAdFailed(msg)

    fun onAdStarted() {}

    fun onAdShown() {}

    fun onAdClicked() {}

    fun onAdDismissed() {}

    fun onAdClosed() {}
}
