package com.bravimex_apps.apeappsbillinglibrary;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

/**
 * Stand-in for the billing library, a purchase service that is not rebuilt. It always answers
 * unpaid: no purchase can be made here. Only a test's own call to simulateUpgrade makes it premium.
 */
public class PremiumHelper {

    public interface onPremiumUpgradedListener {
        void onPremiumUpgraded(String marketplace);
    }

    private final Activity activity;
    private onPremiumUpgradedListener listener;
    private boolean isPremium = false;

    public PremiumHelper(Activity activity, String platform, String paypalId, String gplaySubId, String gplayPremiumSku, String amazonPremiumSku) {
        this.activity = activity;
    }

    public void setOnPremiumUpgradedListener(onPremiumUpgradedListener listener) {
        this.listener = listener;
    }

    public boolean getIsPremium() {
        return isPremium;
    }

    public void removeAds() {
        Toast.makeText(activity, "Purchases are not available in this build.", Toast.LENGTH_LONG).show();
    }

    /** For tests only: completes an upgrade as the store would after a purchase. */
    public void simulateUpgrade(String marketplace) {
        isPremium = true;
        listener.onPremiumUpgraded(marketplace);
    }

    public void onCreate() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
