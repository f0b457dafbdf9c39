/*
 * Static helpers for an Activity: lockOrientation fixes the requested screen orientation to
 * whatever is currently shown, and openURL hands a URL to any app that can view it.
 */
package com.bravimex.apps.library;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.view.Display;
import android.view.Surface;

public class CommonTasks{

    /**
     * Combines the display rotation with which side is longer to pick the orientation, which
     * handles devices whose natural orientation is landscape; for example, ROTATION_90 with width
     * 1920 and height 1080 locks LANDSCAPE, while width 1080 and height 1920 locks
     * REVERSE_PORTRAIT.
     */
    public static void lockOrientation(Activity context){
        // stop orientation changes and lock to current setting
        Display display = context.getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();
        int height;
        int width;

        // Display.getSize only exists from API level 13, so older devices use the deprecated width
        // and height getters.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            height = display.getHeight();
            width = display.getWidth();
        } else {
            Point size = new Point();
            display.getSize(size);
            height = size.y;
            width = size.x;
        }

        switch (rotation) {
            case Surface.ROTATION_90:
                if (width > height) {
                    context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                }
                break;
            case Surface.ROTATION_180:
                if (height > width) {
                    context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                } else {
                    context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }
                break;
            case Surface.ROTATION_270:
                if (width > height) {
                    context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                } else {
                    context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
            // ROTATION_0, and any other value, is treated as the natural orientation.
            default:
                if (height > width) {
                    context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
        }
    }

    public static void openURL(Activity context, String URLToLoad){
        // Uses an ACTION_VIEW intent; startActivity throws if no installed app can handle the URI.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URLToLoad));
        context.startActivity(browserIntent);
    }

}
