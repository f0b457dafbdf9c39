/*
 * Runs the soundboard's single screen: it turns every raw audio resource into a SoundClip view and
 * plays clips from a grid, a random-play button area, the D-pad or menus. onCreate detects TV mode
 * first, because that choice drives the theme, the layout and which listeners are attached; it
 * then builds the ad, premium and analytics helpers from string resources and applies the theme
 * before super.onCreate. Many features are switched by string resources holding "Y" or "N", such
 * as list_sounds, hold_to_loop, use_two_part_overlay_button and vibrate_while_looping. Playback is
 * tied to audio focus through the shared hasAudioFocus flag, and it is stopped when a call rings,
 * when focus is lost and when the activity is destroyed. A long press on a clip records it in
 * selectedSound, and choosing a ringtone or notification records the type in pendingRingtoneType;
 * a storage-permission step then leads to setRingtone, which copies the clip to external storage
 * and registers it with MediaStore.
 */
package core.soundboard.ape.com.soundboardcore;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.UiModeManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravimex.apps.library.AnalyticsHelper;
import com.bravimex.apps.library.ApeAppsPromotion;
import com.bravimex.apps.library.BannerAdHelper;
import com.bravimex.apps.library.InterstitialHelper;
import com.bravimex.apps.library.MessageWindow;
import com.bravimex.apps.library.ThemeSetter;
import com.bravimex_apps.apeappsbillinglibrary.PremiumHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Random;

public class SoundboardMain extends AppCompatActivity {
    /**
     * Holds the banner ad; it is emptied and hidden for premium users, in demo mode and after an
     * upgrade completes.
     */
    private RelativeLayout adLayout;

    private BannerAdHelper bah;
    private PremiumHelper ph;
    private AnalyticsHelper ah;
    private InterstitialHelper ih;
    private ApeAppsPromotion aap;
    /**
     * Supplies the shared promotion and analytics helpers, so the application object must be a
     * SoundboardApp.
     */
    private SoundboardApp application;
    /**
     * Registered for call-state events in onCreate and unregistered in onDestroy; it is also used
     * to hide the ringtone item on devices without a phone radio.
     */
    private TelephonyManager mgr;
    /**
     * Built once by listSounds in onCreate; grid positions, random picks and stop_all all index or
     * iterate this list directly.
     */
    private ArrayList<SoundClip> soundArray;
    /**
     * Set only on non-TV devices when vibrate_while_looping is "Y" and null otherwise, so every
     * use must check for null or sit behind the same flag.
     */
    private Vibrator vibe;
    /**
     * First holds the app share link, and shareClip replaces it with a per-clip link each time a
     * clip is shared.
     */
    private Intent sendIntent;
    private AudioManager am;
    /**
     * Set when a clip's context menu opens and read later by the context-item handler and by
     * setRingtone, which may run only after a permission dialog returns.
     */
    private SoundClip selectedSound;
    /**
     * Keeps the RingtoneManager type (ringtone or notification) across the asynchronous permission
     * request, so setRingtone knows which default to replace.
     */
    private int pendingRingtoneType;
    /**
     * Request code matched in onRequestPermissionsResult to recognise the storage permission
     * answer.
     */
    public static final int PERMISSION_REQUEST_STORAGE = 144;
    /**
     * Overlay image that swaps between button_on and button_off while the play area is pressed, if
     * the two-part overlay is enabled.
     */
    private ImageView ivButton;
    private Button btnTvOptions,btnTvRandom,btnTvStop;

    /**
     * Decided once at the top of onCreate from the UI mode; it selects the TV layout, theme, focus
     * listeners and which menu items are shown.
     */
    private boolean isTvDevice = false;
    /**
     * Set true by a granted focus request or an AUDIOFOCUS_GAIN callback, and false by a
     * successful abandon or by a focus loss; the TV grid click and random play check it before
     * playing.
     */
    private boolean hasAudioFocus = false;

    /**
     * TV buttons show focus by text color: red when focused, dark grey otherwise; gaining focus
     * also clears the selection on every clip so no grid cell stays highlighted while a button has
     * focus.
     */
    private View.OnFocusChangeListener tvButtonFocusChange = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            final Button sender = (Button) v;
            if (hasFocus) {
                sender.setTextColor(Color.parseColor("#E53935"));
                if(soundArray!=null) {
                    for (int i=0;i< soundArray.size();i++) {
                        soundArray.get(i).setSelected(false);
                    }
                }
            } else {
                sender.setTextColor(Color.parseColor("#333333"));
            }
        }
    };

    /**
     * On TV, moving through the grid marks only the clip at the new position as selected; for
     * example, moving to position 2 of 5 sets clip 2 and clears clips 0, 1, 3 and 4.
     */
    private AdapterView.OnItemSelectedListener soundHighlighted = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            for (int i=0;i< soundArray.size();i++) {
                if(i==position) {
                    soundArray.get(i).setSelected(true);
                }else{
                    soundArray.get(i).setSelected(false);
                }
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * TV grid click: requests focus first, then toggles the clip only if focus is held.
     */
    private AdapterView.OnItemClickListener soundSelected = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
            final SoundClip sender = soundArray.get(position);
            gainAudioFocus();
            if(hasAudioFocus) sender.toggle_playback();
        }
    };

    /**
     * Touch devices attach this to each clip, so the clicked view is itself the SoundClip to
     * toggle.
     */
    private View.OnClickListener SoundSelectedManually = new View.OnClickListener() {
        public void onClick(View v) {
            SoundClip sender = (SoundClip) v;
            gainAudioFocus();
            sender.toggle_playback();
        }
    };

    /**
     * Only the ringing state acts: every clip is force-stopped and focus is abandoned, while other
     * call states pass straight to the superclass.
     */
    PhoneStateListener phoneStateListener = new PhoneStateListener() {
        public void onCallStateChanged(int state, String incomingNumber) {
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                stop_all();
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };

    /**
     * A transient loss stops everything rather than pausing, and a permanent loss also abandons
     * focus; other changes, such as a duckable transient loss, leave the flag and playback
     * unchanged.
     */
    AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                hasAudioFocus = false;
                stop_all();
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                    hasAudioFocus = true;
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                am.abandonAudioFocus(afChangeListener);
                hasAudioFocus = false;
                stop_all();
            }
        }
    };

    /**
     * Attached to the grid only when list_sounds is "N", so the whole grid area acts as one play
     * button; the overlay and vibration switch and the hold_to_loop switch act independently of
     * each other.
     */
    private View.OnTouchListener actionButtonTouch = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            boolean ReturnVal = true;

            if (getString(R.string.use_two_part_overlay_button).contentEquals("Y")) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ivButton.setImageResource(R.drawable.button_on);
                    if (getString(R.string.vibrate_while_looping).contentEquals("Y")) {
                        // Vibration pattern with repeat index 0: no delay, 100 ms on and no pause,
                        // repeated from the start until the ACTION_UP below cancels it.
                        long pattern[] = {0, 100, 0};
                        vibe.vibrate(pattern, 0);
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    ivButton.setImageResource(R.drawable.button_off);
                    if (getString(R.string.vibrate_while_looping).contentEquals("Y")) {
                        vibe.cancel();
                    }
                }
            }
            // Tap mode plays or toggles one random clip per press and consumes only ACTION_DOWN,
            // so all other events are returned as unhandled.
            if (getString(R.string.hold_to_loop).contentEquals("N")) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    load_random_sound(false);
                }else{
                    ReturnVal = false;
                }
            }else{
                // Hold mode stops everything first so only one clip loops; returning true for DOWN
                // keeps the gesture, so the matching UP arrives here and stops the loop.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    stop_all();
                    load_random_sound(true);
                }else if(event.getAction()==MotionEvent.ACTION_UP) {
                    stop_all();
                }else{
                    ReturnVal = false;
                }
            }

            return ReturnVal;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // TV detection must come before the theme is chosen below, since TV uses the fullscreen
        // theme.
        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            isTvDevice = true;
            Log.d(getString(R.string.app_name),"TV Device detected");
        }

        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        application = (SoundboardApp) this.getApplication();
        aap = application.getApeAppsPromotion();
        ah = application.getAnalyticsHelper();

        // Store and ad identifiers come from string resources; later checks treat the value "0" as
        // not configured.
        final String platform = getString(R.string.current_platform);
        final String id = getString(R.string.ape_market_id);
        final String admob = getString(R.string.admob_id);
        final String admobPopup = getString(R.string.admob_interstitial);
        final String mobfox = getString(R.string.mobfox_id);
        final String amazon = getString(R.string.amazon_id);
        final String paypal = getString(R.string.paypal_id);
        final String gplaySub = getString(R.string.gplay_sub_id);
        final String gplayPremiumSku = getString(R.string.gplay_premium_sku);
        final String amazonPremiumSKU = getString(R.string.amazon_premium_sku);
        final String facebookId = getString(R.string.facebook_id);
        final String facebookInterstitial = getString(R.string.facebook_interstitial);
        final String tapitBanner = getString(R.string.tapit_banner);
        final String tapitVideo = getString(R.string.tapit_video);

        bah = new BannerAdHelper(this,platform,id,admob,mobfox,amazon,facebookId,tapitBanner);
        ih = new InterstitialHelper(this,platform,mobfox,admobPopup,amazon,facebookInterstitial,tapitVideo);
        ph = new PremiumHelper(this,platform,paypal,gplaySub,gplayPremiumSku,amazonPremiumSKU);

        // When an upgrade succeeds, the transaction is recorded with the fixed amount 1.99 and the
        // banner is removed at once.
        ph.setOnPremiumUpgradedListener(new PremiumHelper.onPremiumUpgradedListener() {
            @Override
            public void onPremiumUpgraded(String marketplace) {
                ah.trackProductTransaction(getString(R.string.app_name) + " Premium Upgrade", marketplace, 1.99);
                completePremiumUpgrade();
            }
        });

        ih.setShowNoMessages(true);

        ah.trackInstall(aap.getMarketName());
        if(isTvDevice){
            ah.trackEvent("TV App","Opened",getString(R.string.app_name),true);
            ah.trackScreen("Soundboard Core v" + getString(R.string.soundboard_core) + " for Android TV",true);
        }else{
            ah.trackScreen("Soundboard Core v" + getString(R.string.soundboard_core) + " for Android",true);
        }
        ah.trackCustomScreen("UA-XXXXXXXX-X",getString(R.string.app_name));
        // A supplemental tracking id of "0" means none is configured, so the second screen hit is
        // skipped.
        if(!getString(R.string.supplemental_analytics_id).contentEquals("0")){
            ah.trackCustomScreen(getString(R.string.supplemental_analytics_id),getString(R.string.app_name));
        }

        boolean hideActionbar = false;
        if (getString(R.string.hide_actionbar).contentEquals("Y")) hideActionbar = true;

        // The theme is applied before super.onCreate and setContentView, because Android reads the
        // theme when it builds the window.
        if(isTvDevice){
            ThemeSetter.setThemeFullscreen(this,getString(R.string.theme_color));
        }else{
            if(hideActionbar) {
                ThemeSetter.setThemeNoTitlebar(this,getString(R.string.theme_color));
            }else{
                ThemeSetter.setTheme(this,getString(R.string.theme_color));
            }
        }

        super.onCreate(savedInstanceState);

        // Bar styling and the vibrator lookup happen only on non-TV devices and after
        // super.onCreate.
        if(!isTvDevice) {
            if (hideActionbar) {
                ThemeSetter.setNavAndStatusBar(this, getString(R.string.theme_color));
            } else {
                ThemeSetter.setActionBar(this, getString(R.string.theme_color));
            }

            if (getString(R.string.vibrate_while_looping).contentEquals("Y"))
                vibe = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        }
        // Fixes the screen orientation to the one in use at launch, so later device rotation does
        // not change it.
        lockOrientation();

        // Hardware volume keys adjust the music stream, the stream the clips play on.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        mgr.listen(phoneStateListener,PhoneStateListener.LISTEN_CALL_STATE);

        // Layout choice matters for the lookups below: the TV layout provides the three TV buttons
        // and the title, and the other layout provides the settings icon.
        if(isTvDevice) {
            setContentView(R.layout.main_tv);
        }else{
            setContentView(R.layout.main);
        }

        RelativeLayout rl_main_holder = (RelativeLayout) this.findViewById(R.id.rl_main_holder);
        // The theme color resource must be a color string that Color.parseColor accepts, or
        // parseColor throws here.
        rl_main_holder.setBackgroundColor(Color.parseColor(getString(R.string.theme_color)));

        adLayout = (RelativeLayout) findViewById(R.id.adsdkContent);

        // The three TV buttons start the ad-removal purchase, play one random clip without
        // looping, and stop everything.
        if(isTvDevice) {
            btnTvOptions = (Button) findViewById(R.id.btnTvOptions);
            btnTvRandom = (Button) findViewById(R.id.btnTvRandom);
            btnTvStop = (Button) findViewById(R.id.btnTvStop);
            btnTvOptions.setOnFocusChangeListener(tvButtonFocusChange);
            btnTvRandom.setOnFocusChangeListener(tvButtonFocusChange);
            btnTvStop.setOnFocusChangeListener(tvButtonFocusChange);

            btnTvOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nukeAds();
                }
            });
            btnTvRandom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    load_random_sound(false);
                }
            });
            btnTvStop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stop_all();
                }
            });
            TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
            // The title's text color is set to black or white according to what
            // ThemeSetter.getForegroundDark returns for the theme color.
            if(ThemeSetter.getForegroundDark(getString(R.string.theme_color))) {
                tvTitle.setTextColor(Color.BLACK);
            }else{
                tvTitle.setTextColor(Color.WHITE);
            }
        }else {
            // With the action bar hidden, this icon opens a popup built from the same main menu
            // and routed through the same menuItemHandler.
            ImageView settings = (ImageView) findViewById(R.id.iv_settings);
            if(hideActionbar) {
                settings.setVisibility(View.VISIBLE);
                settings.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupMenu popup = new PopupMenu(SoundboardMain.this, v);
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                return menuItemHandler(item);
                            }
                        });
                        MenuInflater inflater = popup.getMenuInflater();
                        inflater.inflate(R.menu.main_menu, popup.getMenu());
                        popup.show();
                    }
                });
            }else{
                settings.setVisibility(View.GONE);
            }
        }



        // The default share intent carries the promotion helper's share URL as plain text.
        ivButton = (ImageView) findViewById(R.id.iv_switching_button);
        String shareURL = aap.getShareURL();
        sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareURL);
        sendIntent.setType("text/plain");

        // Lifecycle setup for the purchase and interstitial helpers runs after the layout exists.
        ph.onCreate();
        ih.onCreate();

        listSounds();

        // In button mode the grid gets no adapter, because listSounds attaches one only when
        // list_sounds is "Y"; its touch area is used as the single play button instead.
        if (getString(R.string.list_sounds).contentEquals("N")) {
            GridView lvMain = (GridView) findViewById(R.id.lvMainList);
            lvMain.setSoundEffectsEnabled(false);
            lvMain.setOnTouchListener(actionButtonTouch);

            if (getString(R.string.use_two_part_overlay_button).contentEquals("Y")) {
                ivButton.setVisibility(View.VISIBLE);
            } else ivButton.setVisibility(View.GONE);
        }else{
            ivButton.setVisibility(View.GONE);
        }

        // Premium or demo mode removes the banner, and on TV also hides the options button, which
        // would otherwise start the purchase.
        if(ph.getIsPremium() || getString(R.string.demo_mode).contentEquals("Y")){
            adLayout.removeAllViews();
            adLayout.setVisibility(View.GONE);
            if(isTvDevice)btnTvOptions.setVisibility(View.GONE);
        }else {
            if(isTvDevice) bah.useTvAds();
            bah.showBannerAndBlend(adLayout, ThemeSetter.darkenColor(getString(R.string.theme_color)));
        }

        // Rate and update prompts and the EULA are shown only on non-TV devices.
        if(!isTvDevice) {
            aap.presentRateIfTime(this);

            if (aap.updateReady()) {
                aap.presentUpdate(this);
            }

            MessageWindow.showEULA(this, getString(R.string.app_name));
        }
    }

    /**
     * Purchase results go to the premium helper before the superclass handles them.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ph.onActivityResult(requestCode,resultCode,data);
        super.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onResume(){
        super.onResume();
        bah.onResume();
        ih.onResume();
        ph.onResume();
        gainAudioFocus();
    }

    @Override
    public void onPause(){
        if(isTvDevice){
            stop_all();
        }else {
            loseAudioFocus();
        }
        if (vibe != null) vibe.cancel();
        bah.onPause();
        ih.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if(mgr!=null) mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        bah.onDestroy();
        ph.onDestroy();
        stop_all();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);

        MenuItem update = menu.findItem(R.id.menu_update);
        if(aap.updateReady()){
            update.setVisible(true);
        }else{
            update.setVisible(false);
        }

        MenuItem random = menu.findItem(R.id.menu_play_random);
        MenuItem stop = menu.findItem(R.id.menu_stop_all);
        // List mode shows random and stop; button mode hides random, and hides stop only with
        // hold_to_loop, because releasing already stops; with hold_to_loop "N" the stop item is
        // left as inflated.
        if(getString(R.string.list_sounds).contentEquals("Y")){
            random.setVisible(true);
            stop.setVisible(true);
        }else{
            random.setVisible(false);
            if (getString(R.string.hold_to_loop).contentEquals("Y")){
                stop.setVisible(false);
            }
        }

        MenuItem premium = menu.findItem(R.id.menu_premium);
        boolean showPremium = true;
        if(ph.getIsPremium()) showPremium = false;
        // The premium item is hidden for premium users, for platform "2" when both the
        // subscription id and the premium SKU are "0", and for platform "3" when its SKU is "0";
        // for example, platform "2" with subscription "0" and a real SKU keeps it shown.
        if((getString(R.string.current_platform).contentEquals("2") && getString(R.string.gplay_sub_id).contentEquals("0")) && getString(R.string.gplay_premium_sku).contentEquals("0")){
            showPremium = false;
        }
        if((getString(R.string.current_platform).contentEquals("3") && getString(R.string.amazon_premium_sku).contentEquals("0"))){
            showPremium = false;
        }
        if(showPremium){
            premium.setVisible(true);
        }else{
            premium.setVisible(false);
        }

        MenuItem donate = menu.findItem(R.id.menu_donate);
        // Donate is hidden on TV or on platform "2"; About is hidden on TV or on platform "3".
        if(!isTvDevice && !aap.getPlatform().contentEquals("2")) {
            donate.setVisible(true);
        }else {
            donate.setVisible(false);
        }

        MenuItem about = menu.findItem(R.id.menu_about);
        if(!isTvDevice && !aap.getPlatform().contentEquals("3")) {
            about.setVisible(true);
        }else {
            about.setVisible(false);
        }

        MenuItem settings = menu.findItem(R.id.item1);
        MenuItem sponsor = menu.findItem(R.id.menu_interstitial);

        // On TV, the item1 entry and the sponsored-ad entry are hidden.
        if(isTvDevice){
            settings.setVisible(false);
            sponsor.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ah.trackEvent("Menu Item", "Selected",item.getTitle().toString(),false);
        if(menuItemHandler(item)){
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Picks a store label from the platform code, "2" or "3", with a default label for any other
     * code; it records a product impression and then starts the ad-removal purchase.
     */
    private void nukeAds(){
        String market = "PayPal";
        if(aap.getPlatform().contentEquals("2"))market = "Google Play";
        if(aap.getPlatform().contentEquals("3"))market = "Amazon Appstore";
        ah.trackProductImpression(getString(R.string.app_name),market);
        ph.removeAds();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        selectedSound = (SoundClip) v;
        menu.setHeaderTitle(selectedSound.SoundName);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.context_menu, menu);

        // Devices whose phone type is none cannot ring, so the ringtone item is hidden; the
        // notification item stays.
        if(mgr!=null) {
            if (mgr.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                MenuItem setRingtone = menu.findItem(R.id.menu_set_ringtone);
                setRingtone.setVisible(false); //no phone, no ringtone...
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        ah.trackEvent("Context Menu Item", "Selected",item.getTitle().toString(),false);
        boolean ReturnValue = true;
        switch (item.getItemId()) {
            case R.id.menu_share_sound:
                shareClip(selectedSound);
                ReturnValue = super.onContextItemSelected(item);
                break;
            case R.id.menu_set_ringtone:
                getPermissionToSetRingtone(RingtoneManager.TYPE_RINGTONE);
                break;
            case R.id.menu_set_notification:
                getPermissionToSetRingtone(RingtoneManager.TYPE_NOTIFICATION);
                break;
            case R.id.menu_loop_audio:
                gainAudioFocus();
                selectedSound.playWithLoop();
                break;
            default:
                ReturnValue = super.onContextItemSelected(item);
        }
        return ReturnValue;
    }

    /**
     * Looks up the ad container if the field is not yet set, thanks the user, then empties and
     * hides it.
     */
    private void completePremiumUpgrade(){
        if(adLayout == null) adLayout = (RelativeLayout) findViewById(R.id.adsdkContent);
        Toast.makeText(this,"Thank you for your support!",Toast.LENGTH_LONG).show();
        adLayout.removeAllViews();
        adLayout.setVisibility(View.GONE);
    }

    private void openURL(String URL){
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
        startActivity(browserIntent);
    }
    /**
     * Uses reflection over the generated R.raw class: each public field name becomes a clip name
     * and its int value becomes the resource id; eula, changelog and gtm_analytics are raw files,
     * not sounds, so they are skipped.
     */
    private void listSounds() {
        SoundClip sc;
        // Class.getFields returns fields in no guaranteed order, so the clip order is not fixed by
        // the code here.
        Field[] fields = R.raw.class.getFields();

        soundArray = new ArrayList<>();

        for (Field f : fields) {
            if (!(f.getName().contentEquals("eula") || f.getName().contentEquals("changelog") || f.getName().contentEquals("gtm_analytics"))) {
                try {
                    sc = new SoundClip(SoundboardMain.this);
                    sc.SoundName = f.getName();
                    // getInt(null) reads the static field, which is the raw resource id.
                    sc.SoundId = f.getInt(null);
                    sc.setup_sound();
                    // On TV, clicks come from the grid's item-click listener instead of from each
                    // clip.
                    if(!isTvDevice) {  //We won't be adding a click listener on TV
                        sc.setOnClickListener(SoundSelectedManually);
                    }
                    soundArray.add(sc);
                } catch (IllegalArgumentException e) {
                    // A clip that fails with IllegalArgumentException is logged and left out of
                    // the list, and the loop goes on with the next field.
                    if (e.getMessage() != null) Log.e("SoundboardCore", e.getMessage());
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }

        // The grid adapter is attached only when there is more than one clip and list_sounds is
        // "Y".
        if (soundArray.size()>1) {
            if (getString(R.string.list_sounds).contentEquals("Y")) {
                GridView lvMain = (GridView) findViewById(R.id.lvMainList);
                lvMain.setSoundEffectsEnabled(false);
                // TV navigation needs the selection and item-click listeners, because D-pad focus
                // moves through grid items rather than reaching each clip's own click listener.
                if(isTvDevice) {
                    lvMain.setOnItemSelectedListener(soundHighlighted);
                    lvMain.setOnItemClickListener(soundSelected);
                }
                lvMain.setAdapter(new ClipAdapter(this));
                //extra top padding on pre-Honeycomb devices
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    lvMain.setPadding(0,12,0,0);
                }
            }
        }
    }

    /**
     * The adapter hands back the prebuilt SoundClip views themselves, so each position always
     * shows the same view object and convertView is never reused.
     */
    private class ClipAdapter extends BaseAdapter {
        public ClipAdapter(Context c) {}

        public int getCount() {
            return soundArray.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            // The position doubles as the item id.
            return position;
        }

        // return the already built clip view for each position
        public View getView(int position, View convertView, ViewGroup parent) {
            // Registration happens on every bind, so each clip shown in the grid can open the
            // long-press menu that onCreateContextMenu builds.
            SoundClip sc = soundArray.get(position);
            registerForContextMenu(sc); //so we can bring up long-hold menu
            return sc;
        }
    }

    /**
     * Requests focus, then picks a uniform index in [0, size); for example, 8 clips give 0 through
     * 7. Loop mode loops the clip, and otherwise playback is toggled.
     */
    private void load_random_sound(boolean loop) {
        gainAudioFocus();
        if(hasAudioFocus) {
            Random random = new Random();
            int randomInt = random.nextInt(soundArray.size());

            gainAudioFocus();
            if (loop) {
                soundArray.get(randomInt).playWithLoop();
            } else {
                soundArray.get(randomInt).toggle_playback();
            }
        }
    }

    /**
     * Menu wrapper that plays one random clip without looping.
     */
    private void load_random() {
        load_random_sound(false);
    }

    /**
     * Menu wrapper for stop_all.
     */
    private void stop_playback() {
        stop_all();
    }

    /**
     * Force-stops every clip, then abandons audio focus; called on ringing, on focus loss, on
     * release in hold mode and from the stop controls.
     */
    private void stop_all() {
        for (SoundClip sc : soundArray) {
            sc.force_stop();
        }
        loseAudioFocus();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone();
                } else {
                    cannotSetRingtone();
                }
            }
        }
    }

    /**
     * Saves the type first because the permission answer may arrive later; on Marshmallow and
     * above it proceeds at once if already granted, explains first if the system suggests a
     * rationale, and otherwise asks directly.
     */
    private void getPermissionToSetRingtone(int Type){
        pendingRingtoneType = Type;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                //we have write permission to folder.  We can proceed
                setRingtone();
            } else if (shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                //Permission was previously denied, make sure the need for the permission is clear to user
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("External Storage");
                builder.setCancelable(true);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which){
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // Both write and read storage permissions are requested together under
                            // one request code.
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE},
                                    PERMISSION_REQUEST_STORAGE);
                        }
                    }
                });
                builder.setNegativeButton("Deny", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which){
                        // Deny and cancel both end in the same denial toast, so no path leaves the
                        // user without feedback.
                        cannotSetRingtone();
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener(){
                    @Override
                    public void onCancel(DialogInterface dialog){
                        cannotSetRingtone();
                    }
                });
                String noticeMessage = getString(R.string.permission_request);
                builder.setMessage(noticeMessage);
                builder.create().show();
            } else {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE},
                        PERMISSION_REQUEST_STORAGE );
            }
        } else {
            //we are running Lollipop or lower and should already have permission
            setRingtone();
        }
    }

    /**
     * Tells the user the permission was refused; nothing is written.
     */
    private void cannotSetRingtone(){
        Toast.makeText(this,getString(R.string.ringtone_permission_denied),Toast.LENGTH_LONG).show();
    }

    /**
     * Copies the remembered clip to <external storage>/<app name>/<clip name>.<sound_extention>,
     * registers it with MediaStore, then makes it the default for pendingRingtoneType; for
     * example, clip "boing" with extension "mp3" becomes boing.mp3 in the app's folder.
     */
    private void setRingtone(){
            // make sure the directory exists so the write doesnt fail
            File mediaStorageDir = new File(Environment.getExternalStorageDirectory()
                    .toString()
                    + File.separator
                    + getString(R.string.app_name));
            // A failed mkdirs is only logged; the write below then fails inside the try and the
            // user sees the not-set toast.
            if (!mediaStorageDir.exists()) {
                if (mediaStorageDir.mkdirs()) {

                } else {
                    Log.d(getString(R.string.app_name),"failed to create directory");
                }
            }

            String filename = Environment.getExternalStorageDirectory()
                    .toString()
                    + File.separator
                    + getString(R.string.app_name)
                    + File.separator
                    + selectedSound.SoundName
                    + "."
                    + getString(R.string.sound_extention);

            File newSoundFile = new File(filename);

        try
        {
            // open the file for reading
            InputStream ins = this.getResources().openRawResource(selectedSound.SoundId);

            // available() is used as the full length of the resource, and a single read() fills
            // the buffer. A failed copy is reported, and nothing is set.
            byte [] buffer = new byte[ins.available()];

            ins.read(buffer);

            ins.close();

            // FileOutputStream replaces any existing file of the same name, so setting the same
            // clip twice rewrites it.
            FileOutputStream fos = new FileOutputStream(filename);
            fos.write(buffer);
            fos.close();
        }
        catch (Exception e) {
            Toast.makeText(this,getString(R.string.ringtone_not_set),Toast.LENGTH_LONG).show();
            return;
        }

            ContentResolver mCr = getContentResolver();

        ContentValues values = new ContentValues();
        // The entry is flagged as ringtone, notification and alarm whatever the pending type is,
        // so it appears in all three system pickers; SIZE is read after the write so it matches
        // the copied file.
        values.put(MediaStore.MediaColumns.DATA, newSoundFile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, selectedSound.SoundName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/" + getString(R.string.sound_extention));
        values.put(MediaStore.MediaColumns.SIZE, newSoundFile.length());
        values.put(MediaStore.Audio.Media.ARTIST, getString(R.string.app_name));
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        // getContentUriForPath picks the audio table that matches where the file's path lies.
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(newSoundFile.getAbsolutePath());

        // newUri is null if the insert fails; then, as when setting the default fails, the
        // user is told and the default stays.
        Uri newUri = mCr.insert(uri, values);
        if(newUri == null){
            Toast.makeText(this,getString(R.string.ringtone_not_set),Toast.LENGTH_LONG).show();
            return;
        }

        try {
            // Any exception here only shows the not-set toast; the MediaStore row inserted above
            // stays.
            RingtoneManager.setActualDefaultRingtoneUri(this,pendingRingtoneType,newUri);
        }catch(Exception e){
            Toast.makeText(this,getString(R.string.ringtone_not_set),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds a per-clip web link from the app name lowercased with spaces turned into hyphens; for
     * example, "My Board" becomes "my-board", followed by the clip name and ".html", and shows a
     * chooser.
     */
    @SuppressLint("DefaultLocale")
    private void shareClip(SoundClip clip){
        String appWebId = getString(R.string.app_name).toLowerCase().replace(" ","-");
        String shareURL = "http://www.clips.example/" + appWebId + "/" + clip.SoundName + ".html";
        sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareURL);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Share " + clip.SoundName + " via:"));
    }

    @SuppressLint("NewApi")
    private void lockOrientation() {
        Display display = getWindowManager().getDefaultDisplay();

        // Use Display's method to find the current rotation of your device.
        int rotation = display.getRotation();
        // Be aware that the width and height of a device change depending
        // on the orientation.  We need to gather both width and height.
        int h;
        int w;
        // Display.getSize exists only from Honeycomb MR2 on, so older systems use the deprecated
        // width and height getters.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            h = display.getHeight();
            w = display.getWidth();
        } else {
            Point size = new Point();
            display.getSize(size);
            h = size.y;
            w = size.x;
        }

        switch (rotation) {
            case Surface.ROTATION_90: //Landscape, Left Side Up
                if (w > h) {
                    // if the device's natural orientation is landscape, use landscape (left side up)
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    // if the device's natural orientation is portrait:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                }
                break;
            case Surface.ROTATION_180: //Portrait, Upside Down
                if (h > w) {
                    // if the device's natural orientation is portrait, use portrait (upside down)
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                } else {
                    // if the device's natural orientation is landscape
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }
                break;
            case Surface.ROTATION_270: //Landscape, Right Side Up
                if (w > h) {
                    // if the device's natural orientation is landscape, use landscape right side up
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                } else {
                    // if the device's natural orientation is portrait
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
            // ROTATION_0, and any value not matched above, lands here and requests PORTRAIT when
            // height exceeds width and LANDSCAPE otherwise.
            default: //Portrait and anything else
                if (h > w) {
                    // if the device's natural orientation is portrait, use portrait right side up
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    // if the device's natural orientation is landscape,
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
        }
    }

    /**
     * Asks for transient, duckable focus on the music stream; only a granted result sets the flag,
     * and a refusal leaves it as it was.
     */
    private void gainAudioFocus(){
        int result = am.requestAudioFocus(afChangeListener,AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            hasAudioFocus = true;
            Log.d(getString(R.string.app_name),"Gained audio focus");
        }
    }

    /**
     * The flag is cleared only if the abandon call reports success.
     */
    private void loseAudioFocus(){
        int result = am.abandonAudioFocus(afChangeListener);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            hasAudioFocus = false;
            Log.d(getString(R.string.app_name),"Lost audio focus");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ReturnValue = false;

        if(getString(R.string.list_sounds).contentEquals("N")){
            if(keyCode==KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_BUTTON_A){
                // Repeat events skip playback, so holding the key neither restarts the clip nor
                // picks a new one each repeat.
                if (event.getRepeatCount() > 0) {
                    // a held key repeats: what its first press started goes on
                } else if (getString(R.string.hold_to_loop).contentEquals("N")) {
                    load_random_sound(false);
                }else{
                    stop_all();
                    load_random_sound(true);
                }
                // The overlay switches to the pressed image on every down event, repeats included.
                if (getString(R.string.use_two_part_overlay_button).contentEquals("Y")) {
                    ivButton.setImageResource(R.drawable.button_on);
                }
                ReturnValue = true;
            }
        }

        return ReturnValue || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ReturnValue = false;

        if(getString(R.string.list_sounds).contentEquals("N")){
            if(keyCode==KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_BUTTON_A){

                if (getString(R.string.hold_to_loop).contentEquals("Y")) {
                    stop_all();
                }

                ReturnValue = true;
                if (getString(R.string.use_two_part_overlay_button).contentEquals("Y")) {
                    ivButton.setImageResource(R.drawable.button_off);
                }

            }
        }

        return ReturnValue || super.onKeyUp(keyCode, event);
    }

    /**
     * Shared by the action bar and the settings popup; it returns true for every id it handles and
     * false otherwise, so onOptionsItemSelected can fall through.
     */
    private boolean menuItemHandler(MenuItem item){
        boolean ReturnValue = false;

        switch (item.getItemId()){
            case R.id.menu_update:
                aap.presentUpdate(this);
                ReturnValue = true;
                break;
            case R.id.menu_play_random:
                load_random();
                ReturnValue = true;
                break;
            case R.id.menu_stop_all:
                stop_playback();
                ReturnValue = true;
                break;
            case R.id.menu_interstitial:
                // The request is tracked before the interstitial is shown; the toast branch runs
                // only if the helper was never created.
                ah.trackEvent("Interstitial", "Requested",getString(R.string.app_name),true);
                if (ih!=null){
                    ih.showInterstitial();
                }else {
                    Toast.makeText(SoundboardMain.this,"There is no sponsored ad currently available.  Try again later.",Toast.LENGTH_LONG).show();
                }
                ReturnValue = true;
                break;
            case R.id.menu_premium:
                nukeAds();
                ReturnValue = true;
                break;
            case R.id.menu_share_app:
                // This local intent shadows the field and is sent without a chooser, so the system
                // picks the target.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, aap.getShareURL());
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                ReturnValue = true;
                break;
            case R.id.menu_rate:
                aap.launchRateUri(this);
                ReturnValue = true;
                break;
            case R.id.menu_donate:
                // Donate and beta each open a fixed web page in whatever app handles VIEW intents.
                Intent internet = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.donations.example/donation"));
                startActivity(internet);
                ReturnValue = true;
                break;
            case R.id.menu_support:
                // The support page address comes from the support_url string resource.
                Intent supportIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.support_url)));
                startActivity(supportIntent);
                ReturnValue = true;
                break;
            case R.id.menu_beta:
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://plus.google.com/communities/000000000000000000000"));
                startActivity(browserIntent);
                ReturnValue = true;
                break;
            case R.id.menu_about:
                String appName = getString(R.string.app_name);
                // The changelog raw file carries the #appinfo and #coreinfo placeholders, which
                // are replaced with the app version and the core version before it is shown.
                String changeLogText = MessageWindow.readFile(SoundboardMain.this,R.raw.changelog).toString();
                changeLogText = changeLogText.replace("#appinfo", appName + " v" + aap.getAppVersion());
                changeLogText = changeLogText.replace("#coreinfo","Soundboard Core v" + getString(R.string.soundboard_core) + " for Android");
                MessageWindow.showMessageAction(this, false,"changelog","Changelog",changeLogText,"Ok","Whatever");
                ReturnValue = true;
                break;
        }

        return ReturnValue;
    }

}
