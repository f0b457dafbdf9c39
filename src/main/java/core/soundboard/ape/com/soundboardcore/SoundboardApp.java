/*
 * Sets up, each time the application process starts, what the screens share: the global image
 * loader, and one promotion helper and one analytics helper that the activity reads back through
 * the two getters.
 */
package core.soundboard.ape.com.soundboardcore;

import android.app.Application;

import com.bravimex.apps.library.AnalyticsHelper;
import com.bravimex.apps.library.ApeAppsPromotion;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: sets up the image loader that the house ad uses, and the promotion and
 * analytics helpers that the activity shares.
 */
public class SoundboardApp extends Application {

    private ApeAppsPromotion apeAppsPromotion;
    private AnalyticsHelper analyticsHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        // The loader is initialised before any screen exists, because the house ad loads its icon
        // through this same instance.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        String appName = getString(R.string.app_name);
        // Building the promotion here counts one run and may start an update check, as the tests
        // show, so a second onCreate counts as a new start.
        apeAppsPromotion = new ApeAppsPromotion(this, appName, getString(R.string.ape_market_id), BuildConfig.VERSION_NAME, BuildConfig.APPLICATION_ID, getString(R.string.current_platform), appName);
        analyticsHelper = new AnalyticsHelper(this);
    }

    public ApeAppsPromotion getApeAppsPromotion() {
        return apeAppsPromotion;
    }

    public AnalyticsHelper getAnalyticsHelper() {
        return analyticsHelper;
    }
}
