package core.soundboard.ape.com.soundboardcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SoundboardMainTest extends SoundboardTestBase {

    @Test
    public void startListsTheClipsAndAsksForTheLicenceUntilAccepted() {
        SoundboardMain activity = launch().get();

        GridView grid = activity.findViewById(R.id.lvMainList);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("buzz", ((TextView) clip(activity, 0).findViewById(R.id.tvSoundName)).getText().toString());
        assertEquals("zap", clip(activity, 2).SoundName);

        AlertDialog eula = latestDialog();
        assertTrue(eula.isShowing());
        assertEquals("Sample Soundboard", org.robolectric.Shadows.shadowOf(eula).getTitle().toString());
        eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(eula.isShowing());

        ShadowAlertDialog.reset();
        launch();
        assertNull(latestDialog());
    }
}
