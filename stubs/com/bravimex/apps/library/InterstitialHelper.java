package com.bravimex.apps.library;

import android.app.Activity;
import android.widget.Toast;

/**
 * Stand-in for the app library's interstitial ads, whose whole work is an outside ad service that
 * is not rebuilt. No ad network is reachable here, so there is never an ad to show.
 */
public class InterstitialHelper {

    private final Activity activity;
    private boolean showNoMessages = false;

    public InterstitialHelper(Activity activity, String platform, String mobfoxId, String admobId, String amazonId, String facebookId, String tapitId) {
        this.activity = activity;
    }

    public void setShowNoMessages(boolean showNoMessages) {
        this.showNoMessages = showNoMessages;
    }

    public void showInterstitial() {
        if (showNoMessages) {
            Toast.makeText(activity, "There is no sponsored ad currently available.  Try again later.", Toast.LENGTH_LONG).show();
        }
    }

    public void onCreate() {
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
