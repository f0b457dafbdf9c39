/*
 * A list-row view that plays one raw sound resource through a MediaPlayer and shows its state by
 * the color of an indicator view. A first tap starts playback (green) and a completion listener
 * resets it (grey); a tap while playing stops it, showing red for one second before grey unless
 * hold_to_loop is "Y". A second tap within 300 ms of starting switches the same player to looping
 * (blue) when list_sounds is "Y", and playWithLoop starts or switches to looping directly. The
 * fields mp, isPlaying and doubleTapWindow are shared by all paths, and each new start releases
 * the previous player first.
 */
package core.soundboard.ape.com.soundboardcore;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SoundClip extends LinearLayout {

    /**
     * Text written to the name view by setup_sound, so it must be assigned before that call.
     */
    public String SoundName = "Clip1";
    /**
     * Raw resource id handed to MediaPlayer.create on each start.
     */
    public Integer SoundId = 0;
    /**
     * Null until the first start; the release calls on a null player throw and are caught.
     */
    private MediaPlayer mp;
    private Boolean isPlaying = false;
    /**
     * True only during the 300 ms after a start, letting the next tap turn on looping instead of
     * stopping.
     */
    private Boolean doubleTapWindow = false;
    private View indicator;

    public SoundClip(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.sound, this);

        indicator = findViewById(R.id.status_indicator);

        // Hide the clip when sounds are not listed
        if (context.getString(R.string.list_sounds).contentEquals("N")) {
            setVisibility(GONE);
        }

        // Disable click sounds
        setSoundEffectsEnabled(false);

    }

    public void setup_sound() {
        TextView soundNameView = (TextView)findViewById(R.id.tvSoundName);
        soundNameView.setText(SoundName);
    }

    @Override
    public void setSelected(boolean isSelected) {
        LinearLayout bg = (LinearLayout) findViewById(R.id.soundclipLayout);
        if (isSelected) {
            bg.setBackgroundColor(Color.parseColor("#ccffcc66"));
        } else {
            bg.setBackgroundColor(Color.parseColor("#ccffffff"));
        }

    }

    /**
     * Closing the window first makes toggle_playback take its stop branch rather than its looping
     * branch.
     */
    public void force_stop() {
        doubleTapWindow = false;
        if (isPlaying) {
            toggle_playback();
        }
    }

    public void playWithLoop() {

        Log.d("SoundClip", "playWithLoop");

        // A running player is kept and only switched to looping, so the sound does not restart.
        if (isPlaying) {
            Log.d("SoundClip", "Already playing!");
            try {
                indicator.setBackgroundColor(Color.parseColor("#2196F3"));
                doubleTapWindow = false;
                mp.setLooping(true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            Log.d("SoundClip", "Starting loop!");
            indicator.setBackgroundColor(Color.parseColor("#2196F3"));
            doubleTapWindow = false;

            // Frees the previous player before replacing it; a NullPointerException on the first
            // start lands in the catch.
            try {
                mp.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // MediaPlayer.create returns null when it fails, so start then throws and the catch
            // below shows red.
            mp = MediaPlayer.create(getContext(), this.SoundId);

            try {
                mp.start();
                mp.setLooping(true);
                isPlaying = true;
            } catch (Exception ex) {
                ex.printStackTrace();
                isPlaying = false;
                indicator.setBackgroundColor(Color.parseColor("#F44336"));
            }
        }
    }

    public void toggle_playback() {

        Log.d("SoundClip", "toggle_playback");

        // Is the double tap window open?
        if (doubleTapWindow && (getContext().getString(R.string.list_sounds).contentEquals("Y"))) {

            Log.d("SoundClip", "double tap window");

            // Yes
            // Set looping
            // Set color
            try {
                indicator.setBackgroundColor(Color.parseColor("#2196F3"));
                doubleTapWindow = false;
                // Removing the listener keeps the looping player from being released by
                // endPlayback.
                mp.setOnCompletionListener(null);
                mp.setLooping(true);
            } catch (Exception ex) {
                Log.e(getContext().getString(R.string.app_name), "Error setting loop mode!");
                ex.printStackTrace();
                if (ex.getMessage() != null) {
                    Log.e(getContext().getString(R.string.app_name), ex.getMessage());
                }
            }
        } else {
            if (isPlaying) {
                Log.d("SoundClip", "stopping playback");

                // Yes, sound is playing
                // Stop it and reset color
                try {
                    mp.stop();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // With hold_to_loop "Y" the indicator goes grey at once; otherwise red stays for
                // 1000 ms before endPlayback runs.
                if (getContext().getString(R.string.hold_to_loop).contentEquals("Y")) {
                    endPlayback();
                } else {
                    indicator.setBackgroundColor(Color.parseColor("#F44336"));

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            endPlayback();
                        }
                    }, 1000);

                }
            } else {

                Log.d("SoundClip", "doing playback!");

                indicator.setBackgroundColor(Color.parseColor("#4CAF50"));
                // Example: tap at 0 ms starts, tap at 200 ms sets looping, but a tap at 400 ms
                // stops playback instead.
                doubleTapWindow = true;

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doubleTapWindow = false;
                    }
                }, 300);

                try {
                    mp.release();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                mp = MediaPlayer.create(getContext(), this.SoundId);

                try {
                    mp.start();
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            endPlayback();
                        }
                    });

                    isPlaying = true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    isPlaying = false;
                    indicator.setBackgroundColor(Color.parseColor("#F44336"));
                }
            }
        }



    }

    /**
     * Releases the player and clears isPlaying so the next tap starts a fresh player; release
     * errors are ignored.
     */
    private void endPlayback() {

        Log.d("SoundClip", "endPlayback");

        try {
            mp.release();
        } catch (Exception ignored) { }
        isPlaying = false;
        indicator.setBackgroundColor(Color.parseColor("#616161"));
    }

}
