package com.amazon.device.ads;

/** Stand-in for the Amazon Mobile Ads ad properties, an ad service that is not rebuilt. */
public class AdProperties {
}
