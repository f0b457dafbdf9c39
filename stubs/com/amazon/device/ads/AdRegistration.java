package com.amazon.device.ads;

/** Stand-in for the Amazon Mobile Ads registration, an ad service that is not rebuilt. */
public class AdRegistration {

    /**
     * The key is ignored here; the real call registers it.
     */
    public static void setAppKey(String appKey) {
    }
}
