package com.tapit.advertising;

/** Stand-in for the TapIt ad request, an ad service that is not rebuilt. */
public class TapItAdRequest {

    public static class Builder {

        public TapItAdRequest getTapItAdRequest() {
            return new TapItAdRequest();
        }
    }
}
