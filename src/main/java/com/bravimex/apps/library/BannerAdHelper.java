/*
 * Picks and shows one banner ad in a caller-supplied RelativeLayout, trying the configured ad
 * networks one at a time and falling back to a native house banner once every network has been
 * tried. The constructor builds a queue of network codes in setUpAdOrder, and may start background
 * tasks that fetch an ad policy and a replacement AdMob unit id into shared preferences. A show
 * method stores the layout and calls showNextBanner, which takes the queue head and loads that
 * network's view. Each network's failure listener calls showNextBanner again, so the chain walks
 * the queue until one fills or the queue is empty. The host must forward onPause, onResume and
 * onDestroy.
 */
package com.bravimex.apps.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.mobfox.sdk.Banner;
import com.mobfox.sdk.BannerListener;
import com.tapit.advertising.TapItAdRequest;
import com.tapit.advertising.TapItAdvertising;
import com.tapit.advertising.TapItBannerAdView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;

public class BannerAdHelper{

    //This class makes it very easy to show our 'house ads' as well
    //as the ad network banners for which a unit id is supplied.
    //just use 0 in place of any unit id you don't want to use.
    //
    //Currently only supports banner ads, no interval or interstitials.

    private String apeMarketId;
    /**
     * Each network id uses the string "0" to mean "not configured"; every such network is left out
     * of adOrder.
     */
    private String admobId;
    private String amazonId;
    private String mobFox;
    private String facebookId;
    private String tapitId;
    /**
     * Passed unchanged to ApeAppsNativeAd when the house banner is shown.
     */
    private String currentPlatform;
    /**
     * Set by the show methods; it stays null until a banner chain starts, which UpdateAdPolicy
     * uses to tell whether it may still rebuild the queue.
     */
    private RelativeLayout adLayout;
    private boolean fixedSize = false;
    private boolean blendColor = false;
    private boolean isForTv = false;
    private boolean preferMobfoxBanners = false;
    private String colorToBlend = "";
    /**
     * Queue of network codes consumed from the front by showNextBanner; a second show call carries
     * on from the entries still left.
     */
    private ArrayList<String> adOrder;
    private AppCompatActivity context;
    /**
     * These view fields keep the most recent view of each network so that the lifecycle methods
     * and listeners can reach it.
     */
    private AdView admobView;
    private Banner mobfoxBanner;
    private TapItBannerAdView tapitView;
    private AdLayout amazonView;
    private com.facebook.ads.AdView facebookAdView;

    public BannerAdHelper(AppCompatActivity context, String currentPlatform, String apeMarketId, String admobId, String mobfox, String amazon, String facebookId, String tapitId){
        this.context = context;
        this.apeMarketId = apeMarketId; //the id used to identify your app in the Ape Market
        this.admobId = admobId;
        this.amazonId = amazon;
        this.mobFox = mobfox;
        this.facebookId = facebookId;
        this.tapitId = tapitId;
        Log.d("ApeAppsLibrary", "BannerAdHelper: Mobfox Id: " + this.mobFox);
        this.currentPlatform = currentPlatform;
        // The Amazon app key is registered before any AdLayout is created in juiceUpAmazonAds.
        if(!this.amazonId.contentEquals("0")) {
            AdRegistration.setAppKey(amazonId);
        }
        setUpAdOrder();

        // run_count persists across constructions in bah_prefs; for example, stored counts go 1,
        // 2, 3, 4, then on the fifth run the AdMob id refresh starts and the count resets to 0, so
        // the policy fetch runs only on runs where the count reaches 2, 3 or 4.
        SharedPreferences app_preferences = context.getSharedPreferences("bah_prefs", Context.MODE_PRIVATE);
        int run_count = app_preferences.getInt("run_count", 0);
        run_count++;
        if(run_count >= 5){
            new updateAdmobId().execute();
            run_count = 0;
        }
        if(run_count >= 2){
            new UpdateAdPolicy().execute();
        }
        SharedPreferences.Editor editor = app_preferences.edit();
        editor.putInt("run_count",run_count);
        editor.commit();
    }

    /**
     * Only the AdMob view is paused and resumed; the host activity must call these from its own
     * lifecycle methods.
     */
    public void onPause(){
        if(admobView != null){
            admobView.pause();
        }
    }

    public void onResume(){
        if(admobView != null){
            admobView.resume();
        }
    }

    /**
     * Destroys whichever AdMob, Amazon and Facebook views have been created.
     */
    public void onDestroy(){
        if(admobView != null){
            admobView.destroy();
        }
        if(amazonView != null){
            amazonView.destroy();
        }
        if(facebookAdView != null){
            facebookAdView.destroy();
        }
    }

    public void preferMobfox(){
        //this method makes mobfox ads be shown first even if "M" policy is not set.
        preferMobfoxBanners = true;
        setUpAdOrder();
    }

    public void useTvAds(){
        //if this method is called at any point then only ape apps ads will be shown.
        isForTv = true;
        setUpAdOrder();
    }

    /**
     * Rebuilds the whole queue, so any entries already consumed by a running chain come back if
     * this is called after a show method.
     */
    private void setUpAdOrder(){
        adOrder = new ArrayList<>();
        // Default order is Facebook, Amazon, AdMob, TapIt, MobFox, which is kept for policy "0" or
        // "F".
        if(!facebookId.contentEquals("0")){adOrder.add("4");}
        if(!amazonId.contentEquals("0")){adOrder.add("3");}
        if(!admobId.contentEquals("0")){adOrder.add("2");}
        if(!tapitId.contentEquals("0")){adOrder.add("5");}
        if(!mobFox.contentEquals("0")){adOrder.add("1");}
        /*
        Ad ID 2 = AdMob
        Ad ID 3 = Amazon
        Ad ID 1 = Mobfox
        Ad ID 4 = Facebook
        Ad ID 5 = Tapit
        */
        Log.d("ApeAppsLibrary", "BannerAdHelper: Mobfox Id(b): " + this.mobFox);
        // The policy lives in aap_prefs, a different file from the bah_prefs used for run counts
        // and the AdMob id.
        SharedPreferences app_preferences = context.getSharedPreferences("aap_prefs", Context.MODE_PRIVATE);
        String adPolicy = app_preferences.getString("aap_ad_policy", "0");

        //if ad policy is available use it
        if(adPolicy.contentEquals("M") || preferMobfoxBanners){
            adOrder = new ArrayList<>();
            if(!mobFox.contentEquals("0")){adOrder.add("1");}
            if(!tapitId.contentEquals("0")){adOrder.add("5");}
            if(!facebookId.contentEquals("0")){adOrder.add("4");}
            if(!amazonId.contentEquals("0")){adOrder.add("3");}
            if(!admobId.contentEquals("0")){adOrder.add("2");}
        }
        if(adPolicy.contentEquals("A")){
            adOrder = new ArrayList<>();
            if(!admobId.contentEquals("0")){adOrder.add("2");}
            if(!facebookId.contentEquals("0")){adOrder.add("4");}
            if(!amazonId.contentEquals("0")){adOrder.add("3");}
            if(!tapitId.contentEquals("0")){adOrder.add("5");}
            if(!mobFox.contentEquals("0")){adOrder.add("1");}
        }
        if(adPolicy.contentEquals("Z")){
            adOrder = new ArrayList<>();
            if(!amazonId.contentEquals("0")){adOrder.add("3");}
            if(!tapitId.contentEquals("0")){adOrder.add("5");}
            if(!mobFox.contentEquals("0")){adOrder.add("1");}
            if(!facebookId.contentEquals("0")){adOrder.add("4");}
            if(!admobId.contentEquals("0")){adOrder.add("2");}
        }
        // An empty queue makes showNextBanner go straight to the house banner; this happens for TV
        // mode or any policy value other than "0", "M", "Z", "A" or "F".
        if(isForTv || (!adPolicy.contentEquals("0") && !adPolicy.contentEquals("M") && !adPolicy.contentEquals("Z") && !adPolicy.contentEquals("A") && !adPolicy.contentEquals("F"))){
            adOrder = new ArrayList<>();
        }

    }

    public void showBannerFixedSize(RelativeLayout adLayout){
        this.adLayout = adLayout;
        fixedSize = true;
        // Fixed size only changes the AdMob banner size, which becomes BANNER instead of
        // SMART_BANNER.
        showNextBanner();
    }

    public void showBanner(RelativeLayout adLayout){
        this.adLayout = adLayout;
        fixedSize = false;
        showNextBanner();
    }

    public void showBannerAndBlend(RelativeLayout adLayout, String colorToBlend){
        this.adLayout = adLayout;
        fixedSize = false;
        // blendColor is never reset to false, so a later showBanner call still passes the color to
        // the house banner.
        blendColor = true;
        this.colorToBlend = colorToBlend;
        showNextBanner();
    }

    /**
     * Removes the head before loading it, so a failure callback calling back in always moves on to
     * the next network.
     */
    private void showNextBanner(){
        if(adOrder.size() == 0){
            juiceUpNativeAd();
        }
        else{
            String currentAd = adOrder.get(0);
            adOrder.remove(0);
            Log.d("ApeAppsLibrary", "BannerAdHelper: Mobfox Id(c): " + this.mobFox);
            Log.d("ApeAppsLibrary", "BannerAdHelper: CurrentAd: " + currentAd);
            if(currentAd.contentEquals("1")){juiceUpMobfox();}
            if(currentAd.contentEquals("2")){juiceUpAdmob();}
            if(currentAd.contentEquals("3")){juiceUpAmazonAds();}
            if(currentAd.contentEquals("4")){juiceUpFacebookAds();}
            if(currentAd.contentEquals("5")){juiceUpTapit();}
        }

    }

    private void juiceUpMobfox(){
        Log.d("MobFox-BannerAdHelper", "Starting Mobfox Method!");
        adLayout.removeAllViews();
        mobfoxBanner = new Banner(context);
        mobfoxBanner.setListener(mobfoxBannerListener);
        mobfoxBanner.setInventoryHash(mobFox);
        // MobFox gets a fixed pixel size from dimension resources, centered horizontally, instead
        // of matching the parent width.
        int bannerWidth = context.getResources().getDimensionPixelSize(R.dimen.mobfox_banner_standard_size_width);
        int bannerHeight = context.getResources().getDimensionPixelSize(R.dimen.mobfox_banner_standard_size_height);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(bannerWidth, bannerHeight);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        adLayout.addView(mobfoxBanner, lp);
        mobfoxBanner.load();
        Log.d("MobFox-BannerAdHelper", "Loading Mobfox!");
    }

    private void juiceUpTapit(){
        adLayout.removeAllViews();
        tapitView = TapItAdvertising.get().getAdBannerView(context);
        TapItAdRequest tapitRequest = TapItAdvertising.get().getAdRequestBuilder(tapitId).getTapItAdRequest();
        tapitView.setListener(tapitListener);
        tapitView.startRequestingAds(tapitRequest);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adLayout.addView(tapitView, lp);
    }

    private void juiceUpNativeAd(){
        adLayout.removeAllViews();
        ApeAppsNativeAd nativeAd = new ApeAppsNativeAd(context, currentPlatform, false, isForTv);
        if(blendColor){nativeAd.setBlendColor(colorToBlend);}
        nativeAd.juiceUpBanner(apeMarketId);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adLayout.addView(nativeAd, lp);
    }

    private void juiceUpAdmob(){
        SharedPreferences app_preferences = context.getSharedPreferences("bah_prefs", Context.MODE_PRIVATE);
        // A unit id fetched by updateAdmobId overrides the constructor id once stored; if the
        // resulting id is "0", the chain skips straight to the next network.
        String admobIdToUse = app_preferences.getString("market_admob_id", admobId);
        if(!admobIdToUse.contentEquals("0")) {
            adLayout.removeAllViews();
            admobView = new AdView(context);
            if(fixedSize){
                admobView.setAdSize(AdSize.BANNER);
            } else {
                admobView.setAdSize(AdSize.SMART_BANNER);
            }
            admobView.setAdListener(admobListener);
            admobView.setAdUnitId(admobIdToUse);
            adLayout.addView(admobView);
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .addTestDevice("A09C94EBFA6006BC87D49BA77E0576E3")
                    .build();
            admobView.loadAd(adRequest);
            // The ad view is made unfocusable here and again on load so it does not take focus
            // from the host's views.
            admobView.setFocusable(false);
            admobView.setFocusableInTouchMode(false);
            admobView.clearFocus();
            admobView.setOnKeyListener(new View.OnKeyListener(){
                public boolean onKey(View v, int keyCode, KeyEvent event){
                    Log.i("BannerAdHelper", "AdMob Key Event");
                    v.dispatchKeyEvent(event);
                    return false;
                }
            });
        }
        else{
            showNextBanner();
        }
    }

    private void juiceUpAmazonAds(){
        // Reached only from the queue, which already excludes "0", so the else branch runs only if
        // the field changes.
        if(!amazonId.contentEquals("0")) {
            adLayout.removeAllViews();
            amazonView = new AdLayout(context);
            amazonView.setListener(amazonListener);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            adLayout.addView(amazonView, lp);
            final AdTargetingOptions adOptions = new AdTargetingOptions();
            amazonView.loadAd(adOptions);
        }
        else{
            showNextBanner();
        }
    }

    private void juiceUpFacebookAds(){
        if(!facebookId.contentEquals("0")) {
            adLayout.removeAllViews();
            facebookAdView = new com.facebook.ads.AdView(context, facebookId, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
            adLayout.addView(facebookAdView);
            facebookAdView.setAdListener(facebookListener);
            facebookAdView.loadAd();
        }
    }

    /**
     * Failure moves the chain on; on success the banner is stretched to the layout's width and
     * focus is cleared from the activity's focused view.
     */
    private AdListener admobListener = new AdListener() {

        @Override
        public void onAdFailedToLoad(int errorCode) {
            showNextBanner();
            admobView.clearFocus();
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            admobView.setLayoutParams(lay);
            admobView.setFocusable(false);
            admobView.setFocusableInTouchMode(false);
            admobView.clearFocus();
            View current = context.getCurrentFocus();
            if (current != null){
                current.clearFocus();
            }
        }

    };

    private com.amazon.device.ads.AdListener amazonListener = new com.amazon.device.ads.AdListener() {

        @Override
        public void onAdCollapsed(Ad ad) {}

        @Override
        public void onAdDismissed(Ad ad) { }

        @Override
        public void onAdExpanded(Ad ad) {}

        // Only the failure callback matters here: it advances the chain, and the other callbacks
        // are deliberately empty.
        @Override
        public void onAdFailedToLoad(Ad ad, AdError error) {
            showNextBanner();
            Log.e("ApeAppsLibrary","BannerAdHelper: No fill from Amazon!");
        }

        @Override
        public void onAdLoaded(Ad ad, AdProperties properties) {}

    };

    private BannerListener mobfoxBannerListener = new BannerListener() {

        public void onBannerClicked(View v) {
            Log.d("MobFox-BannerAdHelper","Mobfox Clicked!");
        }

        // Only errors advance the chain; the other MobFox callbacks just log.
        public void onBannerError(View v, Exception e) {
            Log.d("MobFox-BannerAdHelper","No fill from MobFox!");
            showNextBanner();
        }

        @Override
        public void onBannerClosed(View v) {
            Log.d("MobFox-BannerAdHelper","Mobfox Closed!");
        }

        @Override
        public void onBannerFinished(View v) {
            Log.d("MobFox-BannerAdHelper","Mobfox Finished!");
        }

        @Override
        public void onBannerLoaded(View v) {
            Log.d("MobFox-BannerAdHelper","MobFox Ad Loaded!");
        }

        @Override
        public boolean onCustomEvent(JSONArray jsonArray) { return false;}

    };

    private TapItBannerAdView.BannerAdListener tapitListener = new TapItBannerAdView.BannerAdListener() {

        @Override
        public void onBannerAdDismissFullscreen(TapItBannerAdView view) { }

        @Override
        public void onBannerAdError(TapItBannerAdView view, String error) {
            Log.e("ApeAppsLibrary","BannerAdHelper: No fill from Tapit!");
            if(error != null){
                Log.e("ApeAppsLibrary","BannerAdHelper: "+error);
            }
            showNextBanner();
        }

        @Override
        public void onBannerAdFullscreen(TapItBannerAdView view) { }

        @Override
        public void onBannerAdLeaveApplication(TapItBannerAdView view) { }

        @Override
        public void onReceiveBannerAd(TapItBannerAdView view) {
            Log.e("ApeAppsLibrary","BannerAdHelper: Tapit loaded!");
        }

    };

    private com.facebook.ads.AdListener facebookListener = new com.facebook.ads.AdListener() {

        // The failed Facebook ad is destroyed before the chain moves on.
        @Override
        public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {
            ad.destroy();
            showNextBanner();
        }

        @Override
        public void onAdLoaded(com.facebook.ads.Ad ad) { }

        @Override
        public void onAdClicked(com.facebook.ads.Ad ad) { }

    };

    /**
     * Fetches the ad policy as the first line of a remote text file and stores it under
     * aap_ad_policy.
     */
    private class UpdateAdPolicy extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String adPolicy = "fail";

            try
            {
                URL url = new URL("https://ads.example/adpolicy.txt");
                URLConnection conn = url.openConnection();
                BufferedReader in =new BufferedReader(new InputStreamReader(conn.getInputStream()));
                adPolicy = in.readLine();
                in.close();
            }
            catch (Exception e)
            {
                //Don't worry if we fail our function will get called again.
            }
            return adPolicy;
        }

        @Override
        protected void onPostExecute(String result) {
            String adPolicy = result;
            // A null line from an empty response, a failed fetch, or a policy equal to this app's
            // own market id all store "0", the default order.
            if(adPolicy == null){
                adPolicy = "0";
            }
            if(adPolicy.contentEquals("fail")){
                adPolicy = "0";
            }
            if(adPolicy.contentEquals(apeMarketId)){
                adPolicy = "0"; //don't use your own ads!
            }
            SharedPreferences app_preferences = context.getSharedPreferences("aap_prefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = app_preferences.edit();
            editor.putString("aap_ad_policy", adPolicy);
            editor.commit();
            // The queue is rebuilt from the new policy only while no banner chain has started, so a
            // running chain never goes back to networks that already failed. Otherwise the stored
            // policy applies from the next start.
            if(adLayout == null){
                setUpAdOrder();
            }
        }

    }

    /**
     * Fetches a replacement AdMob unit id for this app's market id; juiceUpAdmob reads it from
     * bah_prefs on later loads.
     */
    private class updateAdmobId extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String newAdmobId = "fail";

            try
            {
                URL url = new URL("https://ads.example/app_resources/get_ad_unit.php?app="+apeMarketId+"&u=1");
                URLConnection conn = url.openConnection();
                BufferedReader in =new BufferedReader(new InputStreamReader(conn.getInputStream()));
                newAdmobId = in.readLine();
                in.close();
            }
            catch (Exception e)
            {
                //Don't worry if we fail our function will get called again.
            }
            return newAdmobId;
        }

        @Override
        protected void onPostExecute(String result) {
            // The previously stored id is kept when the result is null, "fail", "n/a" or blank.
            if(result != null && !result.contentEquals("fail") && !result.contentEquals("n/a") && result.trim().length() >= 1){
                SharedPreferences app_preferences = context.getSharedPreferences("bah_prefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = app_preferences.edit();
                editor.putString("market_admob_id", result);
                editor.commit();
            }
        }

    }

}
