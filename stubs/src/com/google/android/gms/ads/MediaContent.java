package com.google.android.gms.ads;

/** Stand-in for the AdMob SDK: the media of a native ad, a plain colour here. */
public class MediaContent {
    public final int color;

    public MediaContent(int color) {
        this.color = color;
    }
}
