package com.facebook.ads;

/** Stand-in for the Facebook Audience Network banner sizes, an ad service that is not rebuilt. */
public class AdSize {

    public static final AdSize BANNER_HEIGHT_50 = new AdSize();
}
