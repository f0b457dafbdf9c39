/*
 * Drives the soundboard's main activity through whole scenarios on Robolectric: first start and
 * the licence, the rate and update prompts, playing clips by tap, double tap, hold and long press,
 * setting a ringtone with its storage-permission path, the options menu in each mode, the
 * single-button and television screens, audio interruptions, and the premium and demo variants.
 * Tests start the activity with launch, or with launchAccepted when the licence is not under test,
 * then act on views and read each clip's state as a colour: green while playing, blue while
 * looping, red while stopping, grey when idle. idleFor moves the simulated clock by exact
 * milliseconds, so the 300 ms and 1000 ms edges are checked to the millisecond. Resource
 * qualifiers given in Config select the build variant per test.
 */
package core.soundboard.ape.com.soundboardcore;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravimex.apps.library.ApeAppsNativeAd;
import com.bravimex_apps.apeappsbillinglibrary.PremiumHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class SoundboardMainTest extends SoundboardTestBase {

    /**
     * Both storage permissions, granted together for the ringtone tests and passed back in
     * permission results.
     */
    private static final String[] STORAGE = {WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE};

    @Test
    public void startListsTheClipsAndAsksForTheLicenceUntilAccepted() {
        // On a fresh install the grid lists three clips, the first buzz and the third zap, the
        // screen is locked to portrait and the main holder shows #3F51B5.
        SoundboardMain activity = launch().get();

        // getView with no recycled view builds a fresh clip view, so its name can be read.
        GridView grid = activity.findViewById(R.id.lvMainList);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("buzz", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.tvSoundName)).getText().toString());
        assertEquals("zap", clip(activity, 2).SoundName);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(Color.parseColor("#3F51B5"), ((ColorDrawable) activity.findViewById(R.id.rl_main_holder).getBackground()).getColor());
        // The banner chain ends at the house ad, which stays hidden while its server gives nothing.
        RelativeLayout ads = activity.findViewById(R.id.adsdkContent);
        // The house ad sits in the banner slot but stays hidden, since no reply was set up.
        assertTrue(ads.getChildAt(0) instanceof ApeAppsNativeAd);
        assertEquals(View.GONE, ads.getChildAt(0).getVisibility());

        // The licence dialog is titled with the app name, and Accept closes it and records the
        // acceptance.
        AlertDialog eula = latestDialog();
        assertTrue(eula.isShowing());
        assertEquals("Sample Soundboard", shadowOf(eula).getTitle().toString());
        eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(eula.isShowing());

        // The reset clears Robolectric's record of dialogs, so a null latest dialog proves that
        // the second start showed none.
        ShadowAlertDialog.reset();
        launch();
        assertNull(latestDialog());
    }

    @Test
    public void decliningTheLicenceClosesTheApp() {
        SoundboardMain activity = launch().get();
        // Decline finishes the activity and records nothing, so the next start asks again.
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        ShadowAlertDialog.reset();
        launch();
        assertEquals("Sample Soundboard", shadowOf(latestDialog()).getTitle().toString());
    }

    @Test
    public void fifthRunAsksForARatingAndAReadyUpdateIsOffered() {
        launchAccepted();
        // A new start of the app process on its fifth run, with an update found by an earlier check.
        RuntimeEnvironment.getApplication().getSharedPreferences("aap_prefs", 0).edit()
                .putInt("run_count", 4).putBoolean("update_ready", true).putString("update_location", "http://updates.example/new.apk").commit();
        // A second onCreate rebuilds the promotion, which counts this as the fifth run and reads
        // the ready update before the activity starts.
        RuntimeEnvironment.getApplication().onCreate();
        launch();
        List<String> titles = new ArrayList<>();
        // Both dialogs can be open at once, so every shown dialog is searched, not only the
        // latest.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) titles.add(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()));
        assertTrue(titles.toString(), titles.contains("Rate Sample Soundboard"));
        assertTrue(titles.toString(), titles.contains("Update Available"));
    }

    @Test
    public void tapPlaysTapAgainStopsAndAnEndedClipGoesGrey() {
        // A tap starts the clip (green), and a second tap 350 ms later, past the 300 ms double-tap
        // window, stops it (red).
        SoundClip clip = clip(launchAccepted().get(), 0);
        clip.performClick();
        assertEquals(GREEN, color(clip));
        idleFor(350);
        clip.performClick();
        assertEquals(RED, color(clip));
        // A stopped clip turns grey after 1000 ms.
        idleFor(1000);
        assertEquals(GREY, color(clip));

        // Played alone, the clip has ended and turned grey within 450 ms.
        clip.performClick();
        idleFor(450);
        assertEquals(GREY, color(clip));
    }

    @Test
    public void secondTapWithin300msLoopsAndTheStopTurnsGreyAfterOneSecond() {
        // A second tap at 299 ms is inside the window and turns the play into a loop, which is
        // still going 2000 ms later.
        SoundClip clip = clip(launchAccepted().get(), 0);
        clip.performClick();
        idleFor(299);
        clip.performClick();
        assertEquals(BLUE, color(clip));
        idleFor(2000);
        assertEquals(BLUE, color(clip));

        // A tap on a loop stops it; the clip stays red for 999 ms and turns grey on the 1000th.
        clip.performClick();
        assertEquals(RED, color(clip));
        idleFor(999);
        assertEquals(RED, color(clip));
        idleFor(1);
        assertEquals(GREY, color(clip));

        // At exactly 300 ms the second tap falls outside the window, so it stops the clip instead
        // of looping it.
        clip.performClick();
        idleFor(300);
        clip.performClick();
        assertEquals(RED, color(clip));
    }

    @Test
    @Config(qualifiers = "mcc003")
    public void holdToLoopStopsAtOnceAndTheHiddenActionBarOpensThePopupMenu() {
        // Under mcc003 the same double tap does not start a loop, and the clip is grey at once.
        SoundboardMain activity = launchAccepted().get();
        SoundClip clip = clip(activity, 0);
        clip.performClick();
        idleFor(300);
        clip.performClick();
        assertEquals(GREY, color(clip));

        // With the action bar hidden, the settings icon shows and opens a popup with the Play
        // Random item, which starts one clip.
        ImageView settings = activity.findViewById(R.id.iv_settings);
        assertEquals(View.VISIBLE, settings.getVisibility());
        settings.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_play_random)));
        assertEquals(1, count(activity, GREEN));
    }

    /**
     * Long-presses a clip, checks that the menu dialog is titled with the clip's name, and picks
     * an item by index: 0 share, 1 ringtone, 2 notification, 3 loop.
     */
    private static void longPressAndChoose(SoundClip clip, int item) {
        assertTrue(clip.performLongClick());
        assertEquals(clip.SoundName, shadowOf(latestDialog()).getTitle().toString());
        shadowOf(latestDialog()).clickOnItem(item);
        idle();
    }

    @Test
    public void longPressSharesSetsAsRingtoneAndNotificationAndLoops() {
        SoundboardMain activity = launchAccepted().get();
        // Storage is granted beforehand, so the ringtone items act at once instead of asking.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        SoundClip clip = clip(activity, 0);

        longPressAndChoose(clip, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the clip's web page, built from the app and clip names.
        assertEquals("http://www.clips.example/sample-soundboard/buzz.html", share.getStringExtra(Intent.EXTRA_TEXT));

        longPressAndChoose(clip, 1);
        assertRingtoneSet(activity, Settings.System.RINGTONE);
        longPressAndChoose(clip, 2);
        assertRingtoneSet(activity, Settings.System.NOTIFICATION_SOUND);

        // Item 3 loops the clip without a second tap.
        longPressAndChoose(clip, 3);
        assertEquals(BLUE, color(clip));

        // A clip that cannot be copied, or that MediaStore refuses, is not set, and the user is told.
        String failed = activity.getString(R.string.ringtone_not_set);
        String ringtone = Settings.System.getString(activity.getContentResolver(), Settings.System.RINGTONE);
        // A directory standing where the second clip's file would be copied makes that copy fail.
        new File(Environment.getExternalStorageDirectory(), "Sample Soundboard/crackle.ogg").mkdirs();
        longPressAndChoose(clip(activity, 1), 1);
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        // From here the media provider adds no rows, and the ringtone setting stays as it was.
        ShadowContentResolver.registerProviderInternal("media", new RefusingMediaStore());
        ShadowToast.reset();
        longPressAndChoose(clip, 1);
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertEquals(ringtone, Settings.System.getString(activity.getContentResolver(), Settings.System.RINGTONE));
    }

    /** A MediaStore that takes no row. */
    public static class RefusingMediaStore extends ContentProvider {
        /**
         * insert returns null, meaning no row was added, and the other methods change nothing.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) { return null; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private static void assertRingtoneSet(SoundboardMain activity, String setting) {
        File file = new File(Environment.getExternalStorageDirectory(), "Sample Soundboard/buzz.ogg");
        // The whole clip, 3664 bytes, is copied into a folder named after the app on external
        // storage.
        assertEquals(3664, file.length());
        List<ShadowContentResolver.InsertStatement> rows = shadowOf(activity.getContentResolver()).getInsertStatements();
        // The latest insert belongs to this action, since earlier actions in the test leave rows
        // of their own.
        ShadowContentResolver.InsertStatement row = rows.get(rows.size() - 1);
        assertEquals(file.getAbsolutePath(), row.getContentValues().getAsString(MediaStore.MediaColumns.DATA));
        assertEquals("audio/ogg", row.getContentValues().getAsString(MediaStore.MediaColumns.MIME_TYPE));
        // The row is an ogg file marked as usable as a ringtone.
        assertEquals(Boolean.TRUE, row.getContentValues().getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
        String value = Settings.System.getString(activity.getContentResolver(), setting);
        // The setting holds the inserted row's URI followed by an id, hence startsWith with a
        // slash.
        assertTrue(value, value.startsWith(row.getUri() + "/"));
    }

    @Test
    public void ringtoneAsksForStoragePermissionWithRationaleAndReportsADenial() {
        SoundboardMain activity = launchAccepted().get();
        SoundClip clip = clip(activity, 0);
        String denied = activity.getString(R.string.ringtone_permission_denied);

        // Without storage permission, the ringtone item asks for it with the activity's request
        // code.
        longPressAndChoose(clip, 1);
        assertEquals(SoundboardMain.PERMISSION_REQUEST_STORAGE, shadowOf(activity).getLastRequestedPermission().requestCode);
        // An empty grant array counts as a denial and shows the denied toast.
        activity.onRequestPermissionsResult(SoundboardMain.PERMISSION_REQUEST_STORAGE, STORAGE, new int[0]);
        assertEquals(denied, ShadowToast.getTextOfLatestToast());
        // A grant completes the pending ringtone action.
        activity.onRequestPermissionsResult(SoundboardMain.PERMISSION_REQUEST_STORAGE, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertRingtoneSet(activity, Settings.System.RINGTONE);

        // When a rationale is due, a dialog explains first, and its negative button counts as a
        // denial.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        longPressAndChoose(clip, 2);
        AlertDialog rationale = latestDialog();
        assertEquals("External Storage", shadowOf(rationale).getTitle().toString());
        ShadowToast.reset();
        rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(denied, ShadowToast.getTextOfLatestToast());

        // The rationale's positive button makes a new permission request: a different object with
        // the same code.
        longPressAndChoose(clip, 2);
        Object earlierRequest = shadowOf(activity).getLastRequestedPermission();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNotSame(earlierRequest, shadowOf(activity).getLastRequestedPermission());
        assertEquals(SoundboardMain.PERMISSION_REQUEST_STORAGE, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void optionsMenuItemsDoTheirWork() {
        SoundboardMain activity = launchAccepted().get();
        Menu menu = optionsMenu(activity);

        // Play Random starts exactly one clip, and Stop All leaves none playing.
        activity.onOptionsItemSelected(menu.findItem(R.id.menu_play_random));
        assertEquals(1, count(activity, GREEN));
        activity.onOptionsItemSelected(menu.findItem(R.id.menu_stop_all));
        assertEquals(0, count(activity, GREEN));

        activity.onOptionsItemSelected(menu.findItem(R.id.menu_update));
        assertEquals("No Update Available", shadowOf(latestDialog()).getTitle().toString());
        // With no interstitial loaded and no billing in this build, both items answer with a
        // toast.
        activity.onOptionsItemSelected(menu.findItem(R.id.menu_interstitial));
        assertEquals("There is no sponsored ad currently available.  Try again later.", ShadowToast.getTextOfLatestToast());
        activity.onOptionsItemSelected(menu.findItem(R.id.menu_premium));
        assertEquals("Purchases are not available in this build.", ShadowToast.getTextOfLatestToast());

        // No Play Store on this device: the app presents itself as on the Ape Market.
        String page = "http://market.ape-apps.com/sample-soundboard.html";
        activity.onOptionsItemSelected(menu.findItem(R.id.menu_share_app));
        assertEquals(page, shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        // Rate, donate, support and beta each open their address with ACTION_VIEW.
        int[] viewItems = {R.id.menu_rate, R.id.menu_donate, R.id.menu_support, R.id.menu_beta};
        String[] viewUrls = {page, "http://www.donations.example/donation", "http://support.example/", "https://plus.google.com/communities/000000000000000000000"};
        for (int i = 0; i < viewItems.length; i++) {
            activity.onOptionsItemSelected(menu.findItem(viewItems[i]));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(viewUrls[i], intent.getDataString());
        }

        // About shows the changelog, headed by the app's version and the core's version.
        activity.onOptionsItemSelected(menu.findItem(R.id.menu_about));
        AlertDialog about = latestDialog();
        assertEquals("Changelog", shadowOf(about).getTitle().toString());
        String text = shadowOf(about).getMessage().toString();
        assertTrue(text, text.startsWith("Sample Soundboard v3.0\nSoundboard Core v3.0 for Android\n"));
        assertEquals("Ok", about.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    /**
     * The item's title is the failure message, so a failing check names the item.
     */
    private static void assertVisible(Menu menu, boolean visible, int... ids) {
        for (int id : ids) assertEquals(menu.findItem(id).getTitle().toString(), visible, menu.findItem(id).isVisible());
    }

    @Test
    public void optionsMenuInListModeShowsEverythingButTheMissingUpdate() {
        Menu menu = optionsMenu(launchAccepted().get());
        assertVisible(menu, true, R.id.menu_play_random, R.id.menu_stop_all, R.id.menu_premium, R.id.menu_donate,
                R.id.menu_about, R.id.item1, R.id.menu_interstitial);
        // Update is hidden, since no update is ready in this test.
        assertVisible(menu, false, R.id.menu_update);
    }

    /**
     * A touch at (10,10) with zero times, where only the action matters to the single-button
     * screen.
     */
    private static MotionEvent touch(int action) {
        return MotionEvent.obtain(0, 0, action, 10, 10, 0);
    }

    /**
     * The drawable resource of the overlay button, so button_on can be told from button_off.
     */
    private static int buttonImage(SoundboardMain activity) {
        return shadowOf(((ImageView) activity.findViewById(R.id.iv_switching_button)).getDrawable()).getCreatedFromResId();
    }

    @Test
    @Config(qualifiers = "mcc001")
    public void singleButtonTouchPlaysARandomClipWithTheOverlayButtonAndVibration() {
        // Under mcc001 the overlay button shows and the clip views are hidden.
        SoundboardMain activity = launchAccepted().get();
        GridView screen = activity.findViewById(R.id.lvMainList);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_switching_button).getVisibility());
        assertEquals(View.GONE, clip(activity, 0).getVisibility());
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);

        // Down plays one random clip, lights the button and vibrates.
        screen.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        assertEquals(1, count(activity, GREEN));
        assertEquals(R.drawable.button_on, buttonImage(activity));
        assertTrue(shadowOf(vibrator).isVibrating());
        // Up stops the vibration and turns the button off, but the clip keeps playing.
        screen.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
        assertEquals(1, count(activity, GREEN));
        assertEquals(R.drawable.button_off, buttonImage(activity));
        assertFalse(shadowOf(vibrator).isVibrating());

        // Play Random is hidden on this screen, while Stop All stays.
        Menu menu = optionsMenu(activity);
        assertVisible(menu, false, R.id.menu_play_random);
        assertVisible(menu, true, R.id.menu_stop_all);
    }

    /**
     * Reads each clip's player from its mp field, so a key repeat can be checked for starting new
     * ones.
     */
    private static List<Object> players(SoundboardMain activity) {
        List<Object> players = new ArrayList<>();
        for (SoundClip clip : clips(activity)) players.add(ReflectionHelpers.getField(clip, "mp"));
        return players;
    }

    @Test
    @Config(qualifiers = "mcc002")
    public void holdToLoopSingleButtonLoopsWhileHeldByTouchAndKeys() {
        SoundboardMain activity = launchAccepted().get();
        GridView screen = activity.findViewById(R.id.lvMainList);

        // In the hold-to-loop single-button mode, down loops one clip and up stops it at once,
        // leaving all three grey.
        screen.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        assertEquals(1, count(activity, BLUE));
        screen.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
        assertEquals(3, count(activity, GREY));

        // The D-pad centre and gamepad A keys act like the touch, and the activity consumes them.
        for (int key : new int[]{KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_BUTTON_A}) {
            assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key)));
            assertEquals(1, count(activity, BLUE));
            // The held key's auto-repeat keeps the loop that its first press started.
            List<Object> players = players(activity);
            // Repeat count 1 marks an auto-repeat, and the players compared before and after show
            // that no new loop started.
            assertTrue(activity.dispatchKeyEvent(KeyEvent.changeTimeRepeat(new KeyEvent(KeyEvent.ACTION_DOWN, key), 0, 1)));
            assertEquals(players, players(activity));
            assertEquals(R.drawable.button_on, buttonImage(activity));
            assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key)));
            assertEquals(3, count(activity, GREY));
            assertEquals(R.drawable.button_off, buttonImage(activity));
        }

        // This mode offers neither Play Random nor Stop All.
        Menu menu = optionsMenu(activity);
        assertVisible(menu, false, R.id.menu_play_random, R.id.menu_stop_all);
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television")
    public void televisionShowsTheTvScreenWithItsButtonsAndQrHouseAd() {
        // Television mode needs both the tv qualifier and a UI mode manager that reports
        // television.
        UiModeManager uiMode = (UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE);
        shadowOf(uiMode).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        // The reply has an empty icon, and only its name and link matter here.
        answer("https://store.example/app_resources/native_banner.php?p=2&a=1234", 200, "{\"name\":\"Cool Game\",\"icon\":\"\",\"url\":\"http://store.example/cool\"}");
        ActivityController<SoundboardMain> controller = launch();
        SoundboardMain activity = controller.get();
        // A television start shows no licence dialog.
        assertNull(latestDialog());
        assertEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.tvTitle)).getCurrentTextColor());

        GridView grid = activity.findViewById(R.id.lvMainList);
        // Right and then centre move focus to the second clip and play it, and idle lets each
        // key's work finish.
        grid.requestFocus();
        for (int key : new int[]{KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER}) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
            idle();
        }
        // The focused clip is highlighted with 0xccffcc66, while the others keep 0xccffffff.
        assertEquals(0xccffcc66, ((ColorDrawable) clip(activity, 1).findViewById(R.id.soundclipLayout).getBackground()).getColor());
        assertEquals(0xccffffff, ((ColorDrawable) clip(activity, 0).findViewById(R.id.soundclipLayout).getBackground()).getColor());
        assertEquals(GREEN, color(clip(activity, 1)));

        Button stop = activity.findViewById(R.id.btnTvStop);
        // Focus on the stop button turns its text red and clears the clip's highlight, and leaving
        // it returns the text to 0xFF333333.
        assertTrue(stop.requestFocus());
        assertEquals(0xFFE53935, stop.getCurrentTextColor());
        assertEquals(0xccffffff, ((ColorDrawable) clip(activity, 1).findViewById(R.id.soundclipLayout).getBackground()).getColor());
        grid.requestFocus();
        assertEquals(0xFF333333, stop.getCurrentTextColor());
        // Stop stops the playing clip, and after the 1000 ms grey-out, Random starts one clip.
        stop.performClick();
        assertEquals(RED, color(clip(activity, 1)));
        idleFor(1000);
        activity.findViewById(R.id.btnTvRandom).performClick();
        assertEquals(1, count(activity, GREEN));
        // The options button ends in the same no-purchases toast as the premium item.
        activity.findViewById(R.id.btnTvOptions).performClick();
        assertEquals("Purchases are not available in this build.", ShadowToast.getTextOfLatestToast());

        // On television the house ad shows with its QR code once the reply is in.
        ApeAppsNativeAd ad = (ApeAppsNativeAd) ((RelativeLayout) activity.findViewById(R.id.adsdkContent)).getChildAt(0);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals(View.VISIBLE, ad.findViewById(R.id.aana_app_qr_code).getVisibility());

        Menu menu = optionsMenu(activity);
        // Ads, interstitial, donate and about are hidden on television.
        assertVisible(menu, false, R.id.item1, R.id.menu_interstitial, R.id.menu_donate, R.id.menu_about);

        // On television, pausing stops the playing clip, while on a phone a pause leaves it
        // playing.
        controller.pause();
        assertEquals(1, count(activity, RED));
    }

    @Test
    public void focusLossAndRingingCallStopEveryClipButPauseOnlyGivesUpFocus() {
        ActivityController<SoundboardMain> controller = launchAccepted();
        SoundboardMain activity = controller.get();
        SoundClip clip = clip(activity, 0);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

        clip.performClick();
        // The listener is taken from the focus request that the clip's play made, and a transient
        // loss stops the clip.
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals(RED, color(clip));
        idleFor(1000);

        clip.performClick();
        // A ringing call stops the clip too, and idle lets the phone-state callback run.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        idle();
        assertEquals(RED, color(clip));
        idleFor(1000);

        clip.performClick();
        // A pause leaves the clip playing, and only stop and destroy end it.
        controller.pause();
        assertEquals(GREEN, color(clip));
        controller.stop().destroy();
        assertEquals(RED, color(clip));
    }

    @Test
    public void premiumUpgradeHidesTheBannerWithThanks() {
        SoundboardMain activity = launchAccepted().get();
        RelativeLayout ads = activity.findViewById(R.id.adsdkContent);
        assertEquals(View.VISIBLE, ads.getVisibility());

        // The billing helper is read from the activity's ph field so that an upgrade can be
        // simulated.
        PremiumHelper billing = ReflectionHelpers.getField(activity, "ph");
        // The upgrade empties and hides the banner area, thanks the user and hides the premium
        // item.
        billing.simulateUpgrade("Google Play");
        assertEquals(View.GONE, ads.getVisibility());
        assertEquals(0, ads.getChildCount());
        assertEquals("Thank you for your support!", ShadowToast.getTextOfLatestToast());
        assertVisible(optionsMenu(activity), false, R.id.menu_premium);
    }

    @Test
    @Config(qualifiers = "mcc004")
    public void demoModeStartsWithoutAdsAndPlayWithoutPurchasesHidesPremium() {
        SoundboardMain activity = launchAccepted().get();
        RelativeLayout ads = activity.findViewById(R.id.adsdkContent);
        // Under mcc004 the banner area starts empty and hidden, and premium is not offered.
        assertEquals(View.GONE, ads.getVisibility());
        assertEquals(0, ads.getChildCount());
        assertVisible(optionsMenu(activity), false, R.id.menu_premium);
    }

    @Test
    @Config(qualifiers = "mcc005")
    public void amazonWithoutPremiumSkuHidesPremiumAndAbout() {
        Menu menu = optionsMenu(launchAccepted().get());
        // Under mcc005 premium and about are hidden, while donate stays.
        assertVisible(menu, false, R.id.menu_premium, R.id.menu_about);
        assertVisible(menu, true, R.id.menu_donate);
    }
}
