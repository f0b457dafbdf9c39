package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for the Amazon Mobile Ads banner view, an ad service that is not rebuilt. No ad network
 * is reachable here, so every load reports no fill to the listener on the main thread.
 */
public class AdLayout extends View implements Ad {

    private AdListener listener;

    public AdLayout(Context context) {
        super(context);
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Never loads an ad, unlike Amazon's real banner.
     */
    public void loadAd(AdTargetingOptions options) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onAdFailedToLoad(AdLayout.this, new AdError());
            }
        });
    }

    public void destroy() {
    }
}
