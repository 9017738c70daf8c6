package com.google.android.gms.ads;

/** Stand-in for the AdMob SDK: a request for one ad; it carries nothing here. */
public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }

    /** Answers on the main thread, as the SDK does: loaded when the unit id is not blank. */
    static void answer(String adUnitId, AdListener listener, Runnable onLoaded) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.trim().isEmpty()) {
                listener.onAdFailedToLoad(new LoadAdError("Invalid ad unit id"));
            } else {
                onLoaded.run();
                listener.onAdLoaded();
            }
        });
    }
}
