/*
 * Forwards every AdCallback event to an optional delegate and drops each event while the delegate
 * is null; because delegate is a var, it can be swapped at any time.
 */
package app.ads.callback

open class CallbackDelegate(var delegate: AdCallback? = null) : AdCallback {

    override fun onAdLoaded() {
        delegate?.onAdLoaded()
    }

    override fun onAdClosed() {
        delegate?.onAdClosed()
    }

    override fun onAdStarted() {
        delegate?.onAdStarted()
    }

    override fun onAdDismissed() {
        delegate?.onAdDismissed()
    }

    override fun onAdClicked() {
        delegate?.onAdClicked()
    }

    override fun onAdFailed(msg: String) {
        delegate?.onAdFailed(msg)
    }

    override fun onAdShown() {
        delegate?.onAdShown()
    }
}
