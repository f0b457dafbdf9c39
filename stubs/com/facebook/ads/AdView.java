package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for the Facebook Audience Network banner view, an ad service that is not rebuilt. No ad
 * network is reachable here, so every load reports no fill to the listener on the main thread.
 */
public class AdView extends View implements Ad {

    private AdListener listener;

    public AdView(Context context, String placementId, AdSize size) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                // Always fails here, while the real view fetches an ad.
                listener.onError(AdView.this, new AdError());
            }
        });
    }

    public void destroy() {
    }
}
