/*
 * Unlike the AdMob SDK, loadAd ignores the request and contacts no ad server; any non-blank unit
 * id loads an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.function.Consumer;

/** Stand-in for the AdMob SDK: loads one native ad and hands it to the app. */
public class AdLoader {
    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    public void loadAd(AdRequest request) {
        UnifiedNativeAd ad = new UnifiedNativeAd(builder.adUnitId, builder.listener);
        AdRequest.answer(builder.adUnitId, builder.listener, () -> builder.receiver.accept(ad));
    }

    public static class Builder {
        private final String adUnitId;
        private Consumer<UnifiedNativeAd> receiver = ad -> {};
        private AdListener listener = new AdListener();

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forUnifiedNativeAd(Consumer<UnifiedNativeAd> receiver) {
            this.receiver = receiver;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
