package com.google.android.gms.ads;

/**
 * Stand-in for the AdMob SDK (an ad service, not rebuilt here): the events an ad reports to the
 * app. Each one does nothing unless the app overrides it.
 */
public class AdListener {
    public void onAdClicked() {}

    public void onAdClosed() {}

    public void onAdFailedToLoad(LoadAdError error) {}

    public void onAdLoaded() {}

    public void onAdOpened() {}
}
