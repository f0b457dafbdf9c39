package com.amazon.device.ads;

/** Stand-in for the Amazon Mobile Ads targeting options, an ad service that is not rebuilt. */
public class AdTargetingOptions {
}
