package com.facebook.ads;

/** Stand-in for the Facebook Audience Network error, an ad service that is not rebuilt. */
public class AdError {
}
