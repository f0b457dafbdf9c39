package com.mobfox.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for the MobFox banner view, an ad service that is not rebuilt. No ad network is
 * reachable here, so every load reports no fill to the listener on the main thread.
 */
public class Banner extends View {

    private BannerListener listener;

    public Banner(Context context) {
        super(context);
    }

    public void setListener(BannerListener listener) {
        this.listener = listener;
    }

    public void setInventoryHash(String inventoryHash) {
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                // Always fails here, while the real banner requests an ad.
                listener.onBannerError(Banner.this, new Exception("No fill"));
            }
        });
    }
}
