package com.mobfox.sdk;

import android.view.View;

import org.json.JSONArray;

/** Stand-in for the MobFox banner listener, an ad service that is not rebuilt. */
public interface BannerListener {

    void onBannerError(View banner, Exception e);

    void onBannerLoaded(View banner);

    void onBannerClosed(View banner);

    void onBannerFinished(View banner);

    void onBannerClicked(View banner);

    boolean onCustomEvent(JSONArray jsonArray);
}
