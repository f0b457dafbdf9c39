package android.support.v7.app;

import android.app.Activity;

/**
 * Stand-in for the support library's AppCompatActivity, which is not served here: the framework
 * Activity does all the work.
 */
public class AppCompatActivity extends Activity {
}
