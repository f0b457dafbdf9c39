package com.tapit.advertising;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for the TapIt banner view, an ad service that is not rebuilt. No ad network is reachable
 * here, so every request reports no fill to the listener on the main thread.
 */
public class TapItBannerAdView extends View {

    private BannerAdListener listener;

    public TapItBannerAdView(Context context) {
        super(context);
    }

    public void setListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void startRequestingAds(TapItAdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                // Always fails here, while the real view requests ads.
                listener.onBannerAdError(TapItBannerAdView.this, "No fill");
            }
        });
    }

    public interface BannerAdListener {

        void onReceiveBannerAd(TapItBannerAdView view);

        void onBannerAdError(TapItBannerAdView view, String error);

        void onBannerAdLeaveApplication(TapItBannerAdView view);

        void onBannerAdFullscreen(TapItBannerAdView view);

        void onBannerAdDismissFullscreen(TapItBannerAdView view);
    }
}
