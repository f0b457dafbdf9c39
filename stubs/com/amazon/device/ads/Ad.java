package com.amazon.device.ads;

/** Stand-in for the Amazon Mobile Ads ad type, an ad service that is not rebuilt. */
public interface Ad {
}
