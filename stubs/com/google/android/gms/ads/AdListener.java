package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads listener, an ad service that is not rebuilt. */
public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
