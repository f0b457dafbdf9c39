/*
 * Exercises the shared library pieces on Robolectric's simulated Android: the banner network chain
 * and its run-counted policy fetch, the house ad's parsing, styling, tap and QR code, the
 * promotion's market choice, rate prompt, update check and download, orientation locking, the fan
 * mail dialog and the theme colour maths. Every test works on the one activity built when the test
 * instance is created, and on the two preference files where the helpers keep counters and server
 * replies. Tests seed those values before the call under test. Replies are set up with answer
 * before the call that fetches them, and idle runs before any assertion that depends on the
 * fetched result.
 */
package core.soundboard.ape.com.soundboardcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravimex.apps.library.ApeAppsNativeAd;
import com.bravimex.apps.library.ApeAppsPromotion;
import com.bravimex.apps.library.BannerAdHelper;
import com.bravimex.apps.library.CommonTasks;
import com.bravimex.apps.library.FanmailHelper;
import com.bravimex.apps.library.ThemeSetter;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

public class LibraryTest extends SoundboardTestBase {

    /**
     * The house ad request for platform 2 and market id 1234, the same arguments the tests pass to
     * ApeAppsNativeAd and juiceUpBanner.
     */
    private static final String HOUSE_AD = "https://store.example/app_resources/native_banner.php?p=2&a=1234";
    /**
     * A complete reply with a name, an icon and a link; other tests use replies that lack the link
     * or are not JSON.
     */
    private static final String GOOD_AD = "{\"name\":\"Cool Game\",\"icon\":\"http://icons.example/cool.png\",\"url\":\"http://store.example/cool\"}";

    /**
     * JUnit creates a new instance for each test, so each test gets a fresh activity; setup takes
     * it through create, start and resume, so dialogs and views can attach to it.
     */
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    /**
     * The promotion's preferences, holding the ad policy, its run count and the update state that
     * the tests read back.
     */
    private final SharedPreferences aapPrefs = activity.getSharedPreferences("aap_prefs", 0);
    /**
     * The banner helper's preferences, holding its own run count and any AdMob unit id the server
     * gave.
     */
    private final SharedPreferences bahPrefs = activity.getSharedPreferences("bah_prefs", 0);

    /**
     * Each construction counts one run in bahPrefs, so tests that need a given run reset run_count
     * first.
     */
    private BannerAdHelper bannerHelper() {
        return new BannerAdHelper(activity, "2", "1234", "admob-unit", "mobfox-hash", "amazon-key", "facebook-placement", "tapit-zone");
    }

    /** The networks a banner chain tries, in order, each reporting no fill, up to the house ad. */
    private String bannerChain(BannerAdHelper helper) {
        RelativeLayout layout = new RelativeLayout(activity);
        helper.showBanner(layout);
        List<String> networks = new ArrayList<>();
        // A network that reports no fill hands the slot on by replacing child 0, and the house ad
        // ends the chain. A policy that names no network puts the house ad there at once, so the
        // result is an empty string.
        while (!(layout.getChildAt(0) instanceof ApeAppsNativeAd)) {
            // The second segment of the ad view's class name is the network, so a class named
            // com.example.ads.View gives example.
            String network = layout.getChildAt(0).getClass().getName().split("\\.")[1];
            // A network can hold the slot across several tasks, so only a change of network adds
            // an entry.
            if (networks.isEmpty() || !networks.get(networks.size() - 1).equals(network)) networks.add(network);
            // One queued main-thread task per pass lets the current network report no fill and
            // pass the slot on.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        return String.join(",", networks);
    }

    @Test
    public void bannerChainFollowsTheAdPolicyAndEndsAtTheHouseAd() {
        // Each row holds a policy letter and the network order expected for it. 0 is the default
        // order, F gives the same order, and an unrecognised policy goes straight to the house ad.
        String[][] policies = {
                {"0", "facebook,amazon,google,tapit,mobfox"},
                {"F", "facebook,amazon,google,tapit,mobfox"},
                {"M", "mobfox,tapit,facebook,amazon,google"},
                {"A", "google,facebook,amazon,tapit,mobfox"},
                {"Z", "amazon,tapit,mobfox,facebook,google"},
                {"unknown", ""}};
        for (String[] policy : policies) {
            aapPrefs.edit().putString("aap_ad_policy", policy[0]).commit();
            // Count 0 makes the next construction the first run, which does not fetch a policy, so
            // the seeded letter is the one used.
            bahPrefs.edit().putInt("run_count", 0).commit();
            // The policy letter is the failure message, so a failing row names itself.
            assertEquals(policy[0], policy[1], bannerChain(bannerHelper()));
        }
        // A server-given AdMob unit id of "0" skips AdMob.
        aapPrefs.edit().putString("aap_ad_policy", "A").commit();
        bahPrefs.edit().putInt("run_count", 0).putString("market_admob_id", "0").commit();
        // Policy A starts with google, so dropping AdMob leaves the other four networks in their
        // order.
        assertEquals("facebook,amazon,tapit,mobfox", bannerChain(bannerHelper()));

        BannerAdHelper tv = bannerHelper();
        tv.useTvAds();
        RelativeLayout layout = new RelativeLayout(activity);
        // In TV mode no network is tried: the first child is already a house ad laid out with the
        // QR code view.
        tv.showBanner(layout);
        assertNotNull(layout.getChildAt(0).findViewById(R.id.aana_app_qr_code));
    }

    @Test
    public void runCountingFetchesThePolicyFromTheSecondRunAndTheAdmobIdOnTheFifth() {
        // Both replies are available from the first run on, so the assertions show which run
        // fetches which.
        answer("https://ads.example/adpolicy.txt", 200, "Z");
        answer("https://ads.example/app_resources/get_ad_unit.php?app=1234&u=1", 200, "unit-from-server");
        bannerHelper();
        idle();
        // First run: the count goes from 0 to 1 and no policy is fetched.
        assertEquals(1, bahPrefs.getInt("run_count", -1));
        assertFalse(aapPrefs.contains("aap_ad_policy"));

        bannerHelper();
        idle();
        assertEquals(2, bahPrefs.getInt("run_count", -1));
        // Second run: the count becomes 2 and the reply Z is stored as the policy.
        assertEquals("Z", aapPrefs.getString("aap_ad_policy", null));

        // Seeding 4 makes the next construction the fifth run, which wraps the count to 0 and
        // fetches the AdMob unit id.
        bahPrefs.edit().putInt("run_count", 4).commit();
        bannerHelper();
        idle();
        assertEquals(0, bahPrefs.getInt("run_count", -1));
        assertEquals("unit-from-server", bahPrefs.getString("market_admob_id", null));

        // The app's own market id as policy, or no answer, falls back to the default order.
        answer("https://ads.example/adpolicy.txt", 200, "1234");
        // With count 2 this is the third run, which fetches the policy again, and a reply equal to
        // the app's own market id 1234 is stored as 0.
        bahPrefs.edit().putInt("run_count", 2).commit();
        bannerHelper();
        idle();
        assertEquals("0", aapPrefs.getString("aap_ad_policy", null));
        // With no reply at all, the seeded Z is replaced by 0 too.
        WEB.clear();
        aapPrefs.edit().putString("aap_ad_policy", "Z").commit();
        bannerHelper();
        idle();
        assertEquals("0", aapPrefs.getString("aap_ad_policy", null));
    }

    private static int textColor(View ad, int id) {
        return ((TextView) ad.findViewById(id)).getCurrentTextColor();
    }

    private static int image(View ad, int id) {
        return shadowOf(((ImageView) ad.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void houseAdShowsAGoodAnswerBlendedAndOpensItsLink() {
        // The ad stays GONE until the reply has been fetched and parsed, which happens during
        // idle.
        answer(HOUSE_AD, 200, GOOD_AD);
        ApeAppsNativeAd ad = new ApeAppsNativeAd(activity, "2", false, false);
        // By ThemeSetter's formula this yellow has brightness (299*255 + 587*235 + 114*59)/1000 =
        // 220, which is above 127, and the name and store text are expected in black.
        ad.setBlendColor("#FFEB3B");
        ad.juiceUpBanner("1234");
        assertEquals(View.GONE, ad.getVisibility());
        idle();

        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals("Cool Game", ((TextView) ad.findViewById(R.id.aana_app_name)).getText().toString());
        assertEquals("on Google Play.", ((TextView) ad.findViewById(R.id.aana_app_store)).getText().toString());
        assertEquals(Color.parseColor("#FFEB3B"), ((ColorDrawable) ad.findViewById(R.id.aana_bg).getBackground()).getColor());
        assertEquals(Color.BLACK, textColor(ad, R.id.aana_app_name));
        assertEquals(Color.BLACK, textColor(ad, R.id.aana_app_store));
        // The price keeps its platform colour whatever the blend colour is.
        assertEquals(Color.parseColor("#a4c739"), textColor(ad, R.id.aana_app_price));
        assertEquals(R.drawable.android_download_button, image(ad, R.id.aana_download_button));
        // The icon goes through the global ImageLoader, and the loader's key for the view may
        // carry text after the address, hence startsWith.
        assertTrue(ImageLoader.getInstance().getLoadingUriForView((ImageView) ad.findViewById(R.id.aana_app_icon)).startsWith("http://icons.example/cool.png"));

        // A tap opens the reply's url with ACTION_VIEW.
        ad.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://store.example/cool", open.getDataString());

        // Without a blend colour the banner keeps its dark background.
        ApeAppsNativeAd plain = new ApeAppsNativeAd(activity, "2", false, false);
        // Without setBlendColor, the banner keeps the layout's own dark background.
        plain.juiceUpBanner("1234");
        idle();
        assertEquals(Color.parseColor("#333333"), ((ColorDrawable) plain.findViewById(R.id.aana_bg).getBackground()).getColor());

        // An answer without a link shows the ad, and a tap opens nothing.
        answer(HOUSE_AD, 200, "{\"name\":\"Cool Game\"}");
        plain.juiceUpBanner("1234");
        idle();
        // The same view fetches a second time, and the new reply without a link replaces the
        // earlier one, so the first link is not opened.
        plain.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void houseAdStoreTextAndColoursFollowThePlatform() {
        // Each row holds a platform code, its store line and its price colour in the phone layout,
        // and the download buttons below follow the same order.
        String[][] platforms = {
                {"1", "on the Sample Store.", "#a67c60"},
                {"3", "on the Amazon App Store.", "#ff9900"},
                {"7", "on the SlideMe Market.", "#009999"}};
        int[] buttons = {R.drawable.apemarket_download_button, R.drawable.amazon_download_button, R.drawable.slideme_download_button};
        for (int i = 0; i < platforms.length; i++) {
            ApeAppsNativeAd ad = new ApeAppsNativeAd(activity, platforms[i][0], false, false);
            assertEquals(platforms[i][1], ((TextView) ad.findViewById(R.id.aana_app_store)).getText().toString());
            assertEquals(Color.parseColor(platforms[i][2]), textColor(ad, R.id.aana_app_price));
            assertEquals(buttons[i], image(ad, R.id.aana_download_button));
        }
        // The TV layout turns the store line into a find-it call, and platform 1 adds a blank line
        // and the store's host.
        String[][] tv = {{"1", "Find it on the Sample Store\n\nstore.example"}, {"2", "Find it on Google Play"},
                {"3", "Find it on the Amazon App Store"}, {"7", "Find it on the SlideMe Market"}};
        for (String[] platform : tv) {
            // The fourth argument selects the TV layout; the store text is set at construction,
            // before any reply arrives.
            ApeAppsNativeAd ad = new ApeAppsNativeAd(activity, platform[0], false, true);
            assertEquals(platform[1], ((TextView) ad.findViewById(R.id.aana_app_store)).getText().toString());
        }
    }

    @Test
    public void houseAdStaysHiddenWithoutAnAnswerOrWithBadJson() {
        // With no reply, and then with a non-JSON reply on the same view, the ad stays GONE.
        ApeAppsNativeAd ad = new ApeAppsNativeAd(activity, "2", false, false);
        ad.juiceUpBanner("1234");
        idle();
        assertEquals(View.GONE, ad.getVisibility());
        answer(HOUSE_AD, 200, "<html>not json</html>");
        ad.juiceUpBanner("1234");
        idle();
        assertEquals(View.GONE, ad.getVisibility());
    }

    @Test
    public void tvHouseAdDrawsTheQrCodeOfTheAppPageAndBlendsItsParent() throws Exception {
        answer(HOUSE_AD, 200, GOOD_AD);
        RelativeLayout parent = new RelativeLayout(activity);
        // The ad is attached to a parent first because, in the TV layout, the blend colour goes on
        // the parent's background.
        ApeAppsNativeAd ad = new ApeAppsNativeAd(activity, "2", false, true);
        parent.addView(ad);
        ad.setBlendColor("#303F9F");
        ad.juiceUpBanner("1234");
        idle();

        assertEquals(Color.parseColor("#303F9F"), ((ColorDrawable) parent.getBackground()).getColor());
        ImageView qr = ad.findViewById(R.id.aana_app_qr_code);
        assertEquals(View.VISIBLE, qr.getVisibility());
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // The encoded address is not the reply's url but one holding the name in lower case with
        // hyphens, drawn at 300 by 300 px.
        BitMatrix expected = new MultiFormatWriter().encode("http://catalog.example/cool-game/", BarcodeFormat.QR_CODE, 300, 300);
        // Sampling every 7th pixel each way checks 43 by 43 points, dark modules as black and
        // light as white, instead of all 90,000 pixels.
        for (int x = 0; x < 300; x += 7) {
            for (int y = 0; y < 300; y += 7) {
                assertEquals(expected.get(x, y) ? Color.BLACK : Color.WHITE, bitmap.getPixel(x, y));
            }
        }
    }

    /**
     * A promotion for market id 1234, version 3.0 and the given platform code. Building one counts
     * a run and may start an update check.
     */
    private ApeAppsPromotion promotion(String platform) {
        return new ApeAppsPromotion(activity, "Sample Soundboard", "1234", "3.0", "com.bravimex.stun.gun", platform, "Sample Soundboard");
    }

    @Test
    public void promotionPlatformAndMarketUrlsFollowThePlayStoreAndThePlatform() {
        // Platform 2 was asked for, but nothing on the device handles a market search, so the
        // promotion falls back to 1, and the rate and share addresses are one web page.
        ApeAppsPromotion ape = promotion("2");
        assertEquals("1", ape.getPlatform());
        assertEquals("Ape Market", ape.getMarketName());
        assertEquals("http://market.ape-apps.com/sample-soundboard.html", ape.getRateURL());
        assertEquals(ape.getRateURL(), ape.getShareURL());

        // The promotion treats a market search handled by the Play Store package as the sign that
        // it can stay on platform 2.
        ResolveInfo playStore = new ResolveInfo();
        playStore.activityInfo = new ActivityInfo();
        playStore.activityInfo.packageName = "com.android.vending";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=foo")), playStore);
        // A 404 is set up for the app's Play page, which is fetched in the background after
        // construction.
        answer("https://play.google.com/store/apps/details?id=com.bravimex.stun.gun", 404, "");
        ApeAppsPromotion play = promotion("2");
        assertEquals("2", play.getPlatform());
        assertEquals("Google Play", play.getMarketName());
        // Rating goes through a market: URI on the device, while sharing uses a web address that
        // works anywhere.
        assertEquals("market://details?id=com.bravimex.stun.gun", play.getRateURL());
        assertEquals("http://play.google.com/store/apps/details?id=com.bravimex.stun.gun", play.getShareURL());
        // The app page is missing from Play: later starts present it as on the Ape Market.
        idle();
        assertEquals("1", promotion("2").getPlatform());

        // Platforms 3 and 7 rate through their own store URI schemes, while 8 and 9 reuse the web
        // page of the platform 1 promotion.
        String[][] others = {{"3", "Amazon Appstore", "amzn://apps/android?p=com.bravimex.stun.gun"},
                {"7", "SlideMe", "sam://details?id=com.bravimex.stun.gun"},
                {"8", "Opera Mobile Store", ape.getRateURL()}, {"9", "Anzhi Market", ape.getRateURL()}};
        for (String[] other : others) {
            ApeAppsPromotion promotion = promotion(other[0]);
            assertEquals(other[1], promotion.getMarketName());
            assertEquals(other[2], promotion.getRateURL());
        }
    }

    @Test
    public void rateRequestComesOnTheFifthRunAndOkRatesWhileNoResets() {
        // Seeded with 3, construction makes this the fourth run, and no rate dialog appears.
        aapPrefs.edit().putInt("run_count", 3).commit();
        promotion("1").presentRateIfTime(activity);
        assertNull(latestDialog());

        // The next construction is the fifth run, when the rate dialog appears.
        ApeAppsPromotion fifth = promotion("1");
        fifth.presentRateIfTime(activity);
        AlertDialog rate = latestDialog();
        assertEquals("Rate Sample Soundboard", shadowOf(rate).getTitle().toString());
        assertEquals("Hello!  Thank you for using Sample Soundboard.  If you enjoy it, please take a moment to rate it. Thanks for your support!",
                shadowOf(rate).getMessage().toString());
        // The positive button opens the rate address and sets the count to 99.
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(fifth.getRateURL(), shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(99, aapPrefs.getInt("run_count", -1));

        aapPrefs.edit().putInt("run_count", 4).commit();
        promotion("1").presentRateIfTime(activity);
        // The negative button instead sets the count back to 0.
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(0, aapPrefs.getInt("run_count", -1));
    }

    @Test
    public void updateCheckStoresWhatTheServerAnswers() {
        // The check carries market id 1234, version 3.0 and platform 1.
        String check = "https://market.ape-apps.com/app_resources/new_check_for_updates.php?a=1234&v=3.0&p=1";
        // Each row holds the reply (null for none), the expected update_ready and the expected
        // update_location. The reply current clears the flag and an address sets both, while a
        // blank reply or none leaves the seeded values.
        String[][] answers = {{"current", "false", "old"}, {"http://market.ape-apps.com/new.apk", "true", "http://market.ape-apps.com/new.apk"},
                {"  ", "true", "old"}, {null, "true", "old"}};
        for (String[] answer : answers) {
            // Every row starts from updateCount 6 with a ready update at location old, and a row's
            // check leaves the count at 2.
            aapPrefs.edit().putInt("updateCount", 6).putBoolean("update_ready", true).putString("update_location", "old").commit();
            // Clearing drops the previous row's reply, so the null row really gets no answer.
            WEB.clear();
            if (answer[0] != null) answer(check, 200, answer[0]);
            promotion("1");
            idle();
            assertEquals(answer[0], Boolean.parseBoolean(answer[1]), aapPrefs.getBoolean("update_ready", false));
            assertEquals(answer[2], aapPrefs.getString("update_location", null));
            assertEquals(2, aapPrefs.getInt("updateCount", -1));
        }
        // Google Play and Amazon update through their stores.
        aapPrefs.edit().putInt("updateCount", 6).commit();
        // Platform 3 makes no check: the counter only moves from 6 to 7, so no idle is needed.
        promotion("3");
        assertEquals(7, aapPrefs.getInt("updateCount", -1));
    }

    @Test
    public void updateDialogSaysNoUpdateOrDownloadsOrOpensTheUpdate() {
        // With no ready update in preferences, the dialog says there is none.
        promotion("1").presentUpdate(activity);
        assertEquals("No Update Available", shadowOf(latestDialog()).getTitle().toString());
        assertEquals("You have the latest version of Sample Soundboard.", shadowOf(latestDialog()).getMessage().toString());

        // A ready flag and a location are enough for updateReady and the Update Available dialog.
        aapPrefs.edit().putBoolean("update_ready", true).putString("update_location", "http://updates.example/new.apk").commit();
        ApeAppsPromotion elsewhere = promotion("1");
        assertTrue(elsewhere.updateReady());
        elsewhere.presentUpdate(activity);
        assertEquals("Update Available", shadowOf(latestDialog()).getTitle().toString());
        // An address on another host is opened as a link, not downloaded.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("http://updates.example/new.apk", shadowOf(activity).getNextStartedActivity().getDataString());

        // An address on the market site is downloaded, and a 404 shows its status line in a toast
        // and opens nothing.
        aapPrefs.edit().putString("update_location", "http://market.ape-apps.com/new.apk").commit();
        answer("http://market.ape-apps.com/new.apk", 404, "");
        promotion("1").presentUpdate(activity);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Download failed: Server returned HTTP 404 Not Found", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The download lands in the app's own folder; a package not signed as this app is not installed.
        answer("http://market.ape-apps.com/new.apk", 200, "not an apk");
        promotion("1").presentUpdate(activity);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The 10-byte body was written to temp.apk in the app's cache folder before the package
        // check turned it down.
        assertEquals(10, new File(activity.getCacheDir(), "temp.apk").length());
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Cancelling the download lets the device sleep again.
        ShadowPausedAsyncTask.overrideExecutor(download -> {});
        promotion("1").presentUpdate(activity);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        latestDialog().cancel();
        idle();
        // The cancel releases the wake lock that the download held.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void lockOrientationFollowsRotationAndShapeAndOpenUrlViewsIt() {
        // Each row holds rotation, width, height and the expected orientation. The shape at a
        // rotation shows the natural orientation: at 90 degrees an 800x480 screen gives landscape,
        // while 480x800 means a naturally landscape device turned, giving reverse portrait.
        int[][] cases = {
                {Surface.ROTATION_0, 480, 800, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT},
                {Surface.ROTATION_0, 800, 480, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE},
                {Surface.ROTATION_90, 800, 480, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE},
                {Surface.ROTATION_90, 480, 800, ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT},
                {Surface.ROTATION_180, 480, 800, ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT},
                {Surface.ROTATION_180, 800, 480, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE},
                {Surface.ROTATION_270, 800, 480, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE},
                {Surface.ROTATION_270, 480, 800, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT}};
        for (int[] c : cases) {
            // The default display is changed in place before each call.
            ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
            display.setRotation(c[0]);
            display.setWidth(c[1]);
            display.setHeight(c[2]);
            CommonTasks.lockOrientation(activity);
            // The message reads like 90 800x480, naming the failing row.
            assertEquals(c[0] + " " + c[1] + "x" + c[2], c[3], activity.getRequestedOrientation());
        }

        // openURL starts ACTION_VIEW with the address as the intent's data.
        CommonTasks.openURL(activity, "http://support.example/");
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://support.example/", open.getDataString());
    }

    @Test
    public void fanmailDialogThanksByNameAndGivesTheAddress() {
        // The thanks line names the app passed here, and the rest of the text is fixed.
        FanmailHelper.PresentFanmail(activity, "Sample Soundboard");
        AlertDialog fanmail = latestDialog();
        assertEquals("Fan Mail", shadowOf(fanmail).getTitle().toString());
        assertEquals("Thank you for using Sample Soundboard!  Send your fan mail, drawings and ideas to:\n\nFan Mail, PO Box 0000, Sample Town\n\nPostal mail only, please.",
                shadowOf(fanmail).getMessage().toString());
        assertEquals("OK", fanmail.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void themeColoursPickReadableTextAndADarkerShade() {
        // #FFEB3B gives (299*255 + 587*235 + 114*59)/1000 = 220, above 127, so dark text; #3F51B5
        // gives (299*63 + 587*81 + 114*181)/1000 = 87, so light text. The alpha byte in the
        // eight-digit forms leaves the result unchanged.
        assertTrue(ThemeSetter.getForegroundDark("#FFEB3B"));
        assertTrue(ThemeSetter.getForegroundDark("#FFFFEB3B"));
        assertFalse(ThemeSetter.getForegroundDark("#3F51B5"));
        assertFalse(ThemeSetter.getForegroundDark("#803F51B5"));
        assertEquals("#000000", ThemeSetter.getForeground("#FFEB3B"));
        assertEquals("#FFFFFF", ThemeSetter.getForeground("#3F51B5"));

        // A value of 1.0 times 0.8 gives 204, or 0xCC, per channel, and the mask with %06X drops
        // alpha, so half-transparent white gives the same string.
        assertEquals("#CCCCCC", ThemeSetter.darkenColor("#FFFFFF"));
        assertEquals("#CCCCCC", ThemeSetter.darkenColor("#80FFFFFF"));
        int color = Color.parseColor("#3F51B5"), darker = Color.parseColor(ThemeSetter.darkenColor("#3F51B5"));
        // Scaling the HSV value lowers every channel of a saturated colour, not only the largest
        // one.
        assertTrue(Color.red(darker) < Color.red(color) && Color.green(darker) < Color.green(color) && Color.blue(darker) < Color.blue(color));
    }
}
