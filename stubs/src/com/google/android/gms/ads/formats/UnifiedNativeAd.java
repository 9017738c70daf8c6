/*
 * Gives fixed texts and a fixed-colour icon and media rather than the served ad's assets, unlike
 * the SDK; destroy() does nothing.
 */
package com.google.android.gms.ads.formats;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.MediaContent;

/** Stand-in for the AdMob SDK: a loaded native ad with plain texts, icon and media. */
public class UnifiedNativeAd {
    private final String adUnitId;
    private final AdListener listener;

    public UnifiedNativeAd(String adUnitId, AdListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public String getHeadline() {
        return "Sponsored";
    }

    public String getBody() {
        return "Ad unit " + adUnitId;
    }

    public String getCallToAction() {
        return "Open";
    }

    public Image getIcon() {
        return new Image();
    }

    public MediaContent getMediaContent() {
        return new MediaContent(Color.rgb(255, 224, 178));
    }

    public void destroy() {}

    void click() {
        listener.onAdClicked();
    }

    public static class Image {
        public Drawable getDrawable() {
            return new ColorDrawable(Color.rgb(251, 140, 0));
        }
    }
}
