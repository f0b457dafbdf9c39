package com.amazon.device.ads;

/** Stand-in for the Amazon Mobile Ads error, an ad service that is not rebuilt. */
public class AdError {
}
