package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the AdMob SDK's full-screen ad (the served SDK lacks this constructor): it loads
 * when its unit id is not blank, and show() opens the stand-in {@link AdActivity}.
 */
public class InterstitialAd {
    private final Context context;
    private AdListener adListener = new AdListener();
    private String adUnitId = "";
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        AdRequest.answer(adUnitId, adListener, () -> loaded = true);
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** An ad shows once. */
    public void show() {
        loaded = false;
        AdActivity.open(context, adListener);
    }
}
