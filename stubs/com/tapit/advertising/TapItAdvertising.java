package com.tapit.advertising;

import android.content.Context;

/** Stand-in for the TapIt advertising entry point, an ad service that is not rebuilt. */
public class TapItAdvertising {

    private static final TapItAdvertising INSTANCE = new TapItAdvertising();

    public static TapItAdvertising get() {
        return INSTANCE;
    }

    public TapItBannerAdView getAdBannerView(Context context) {
        return new TapItBannerAdView(context);
    }

    public TapItAdRequest.Builder getAdRequestBuilder(String zone) {
        // The zone is ignored here; the real builder uses it.
        return new TapItAdRequest.Builder();
    }
}
