package android.support.v4.content;

import android.content.Context;

/**
 * Stand-in for the support library's ContextCompat, which is not served here: it hands on to
 * Context.checkSelfPermission.
 */
public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
