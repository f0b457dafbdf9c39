/*
 * Launches SoundboardMain in Robolectric, optionally in a television configuration, then prints
 * the grid's clip names and the title of any showing dialog, and saves a drawing of the window as
 * a PNG. The order matters: qualifiers and UI mode are set before the activity is built, and the
 * main looper is idled before the screen is read, so that work posted during startup has already
 * run.
 */
package core.soundboard.ape.com.soundboardcore;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start, not a test: launches the app in Robolectric as Android does (manifest, Application,
 * then SoundboardMain through create, start and resume), prints what the screen shows and writes
 * it to target/screen.png. -Dui=television starts it in the television UI mode. See README.md.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Only the exact value "television" switches the mode; any other value, or no property at
        // all, keeps the default qualifiers.
        if ("television".equals(System.getProperty("ui"))) {
            // This is set before buildActivity so that resources resolve against these qualifiers.
            RuntimeEnvironment.setQualifiers("w960dp-h540dp-land-television");
            Context app = RuntimeEnvironment.getApplication();
            // The qualifiers do not set the UiModeManager's mode type, so it is set here to make
            // code that asks the manager also see television.
            shadowOf((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE))
                    .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        }
        // The device's decoder part: every clip is known to last 400 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));

        // setup() drives the activity through create, start and resume and makes it visible.
        SoundboardMain activity = Robolectric.buildActivity(SoundboardMain.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        GridView grid = activity.findViewById(R.id.lvMainList);
        System.out.println("Screen of " + activity.getTitle() + ":");
        // The adapter is checked on each pass, so with no adapter no clips are printed.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh view for each position.
            SoundClip clip = (SoundClip) grid.getAdapter().getView(i, null, grid);
            System.out.println("  clip: " + ((TextView) clip.findViewById(R.id.tvSoundName)).getText());
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog may already be dismissed, so isShowing filters it.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  dialog: " + shadowOf(dialog).getTitle());
        }

        // createBitmap throws if the laid-out window has zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if target
        // does not exist.
        File png = new File("target/screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picture: " + png.getAbsolutePath());
    }
}
