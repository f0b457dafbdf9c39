package core.soundboard.ape.com.soundboardcore;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Menu;

import com.android.internal.view.menu.MenuBuilder;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app as the README's start does, and answers the app's web requests in place of the
 * servers, through the JDK's own URL handling: a URL with no answer fails as with no network.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SoundboardTestBase {

    record Answer(int code, String body) {}

    static final Map<String, Answer> WEB = new ConcurrentHashMap<>();

    static {
        // The JDK lets this factory be set only once per JVM, and a second call throws an Error.
        // Protocols not starting with "http" get null, so the JDK's own handlers serve them; https
        // matches too.
        URL.setURLStreamHandlerFactory(protocol -> !protocol.startsWith("http") ? null : new URLStreamHandler() {
            protected URLConnection openConnection(URL url) {
                return new HttpURLConnection(url) {
                    Answer answer() {
                        // The first matching prefix wins. ConcurrentHashMap has no set order, so
                        // when two prefixes overlap, either may answer.
                        for (Map.Entry<String, Answer> e : WEB.entrySet()) {
                            if (url.toString().startsWith(e.getKey())) return e.getValue();
                        }
                        return null;
                    }
                    public String getHeaderField(int n) {
                        Answer a = answer();
                        // HttpURLConnection.getResponseCode reads the code from header 0. Every
                        // code other than 200 gets the reason "Not Found".
                        return n == 0 && a != null ? "HTTP/1.1 " + a.code() + (a.code() == 200 ? " OK" : " Not Found") : null;
                    }
                    public InputStream getInputStream() throws IOException {
                        Answer a = answer();
                        // A URL with no answer fails like an unreachable host. Codes of 400 and up
                        // throw FileNotFoundException, as the JDK's own HTTP connection does.
                        if (a == null) throw new UnknownHostException(url.getHost());
                        if (a.code() >= 400) throw new FileNotFoundException(url.toString());
                        // The body is encoded in the platform's default charset.
                        return new ByteArrayInputStream(a.body().getBytes());
                    }
                    public void connect() {}
                    public void disconnect() {}
                    public boolean usingProxy() { return false; }
                };
            }
        });
    }

    /**
     * A later answer for the same prefix replaces the earlier one.
     */
    static void answer(String urlPrefix, int code, String body) {
        WEB.put(urlPrefix, new Answer(code, body));
    }

    @Before
    public void setUpDevice() {
        // WEB is static and shared by every test, so it is emptied here to keep one test's answers
        // out of the next.
        WEB.clear();
        // The device's decoder part: every clip is known to last 400 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
        // Background work of AsyncTasks runs at once; their results come with the next idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ActivityController<SoundboardMain> launch() {
        ActivityController<SoundboardMain> controller = Robolectric.buildActivity(SoundboardMain.class).setup();
        // Runs the work setup posted to the main looper, such as showing the licence dialog.
        idle();
        return controller;
    }

    /** Launches the app and accepts the licence agreement through its button. */
    static ActivityController<SoundboardMain> launchAccepted() {
        ActivityController<SoundboardMain> controller = launch();
        // The licence dialog must be the latest one shown, or getButton fails here.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return controller;
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The clips in the order the app lists them; in single-button mode they are not in the grid. */
    static List<SoundClip> clips(SoundboardMain activity) {
        // Reads a private field by its name, so renaming that field breaks this only at run time.
        return ReflectionHelpers.getField(activity, "soundArray");
    }

    static SoundClip clip(SoundboardMain activity, int position) {
        return clips(activity).get(position);
    }

    static final int GREEN = 0xFF4CAF50, BLUE = 0xFF2196F3, RED = 0xFFF44336, GREY = 0xFF616161;

    /** The colour of a clip's indicator. */
    static int color(SoundClip clip) {
        // Throws ClassCastException if the indicator's background is not a plain ColorDrawable.
        return ((ColorDrawable) clip.findViewById(R.id.status_indicator).getBackground()).getColor();
    }

    static int count(SoundboardMain activity, int color) {
        int n = 0;
        for (SoundClip clip : clips(activity)) if (color(clip) == color) n++;
        return n;
    }

    /** The options menu as the action bar builds it. */
    static Menu optionsMenu(SoundboardMain activity) {
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }
}
