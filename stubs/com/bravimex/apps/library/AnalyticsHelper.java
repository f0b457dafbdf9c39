package com.bravimex.apps.library;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the app library's analytics, whose whole work is an outside analytics service that
 * is not rebuilt. Each call only logs the hit it would send.
 */
public class AnalyticsHelper {

    private static final String TAG = "AnalyticsHelper";

    public AnalyticsHelper(Context context) {
    }

    public void trackInstall(String market) {
        Log.i(TAG, "install: " + market);
    }

    public void trackScreen(String screen, boolean sendToAll) {
        Log.i(TAG, "screen: " + screen);
    }

    public void trackCustomScreen(String trackingId, String screen) {
        Log.i(TAG, "screen for " + trackingId + ": " + screen);
    }

    public void trackEvent(String category, String action, String label, boolean sendToAll) {
        Log.i(TAG, "event: " + category + " / " + action + " / " + label);
    }

    public void trackProductImpression(String product, String market) {
        Log.i(TAG, "product impression: " + product + " on " + market);
    }

    public void trackProductTransaction(String product, String market, double price) {
        Log.i(TAG, "product transaction: " + product + " on " + market + " for " + price);
    }
}
