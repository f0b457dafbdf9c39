package com.bravimex.apps.library;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

/**
 * Themes an activity from one colour string ("#RRGGBB" or "#AARRGGBB"). The setTheme calls choose
 * the window theme and must run before super.onCreate; setActionBar and setNavAndStatusBar colour
 * the bars and must run after it.
 */
public class ThemeSetter {

    /**
     * True when the colour is light enough that dark text reads on it: its perceived brightness
     * (ITU-R BT.601 weights) is above half.
     */
    public static boolean getForegroundDark(String color){
        int c = Color.parseColor(color);
        // Alpha is ignored. For "#FFEB3B": (299*255 + 587*235 + 114*59) / 1000 = 220, so dark
        // text. For "#3F51B5": 87, so white text.
        int brightness = (299 * Color.red(c) + 587 * Color.green(c) + 114 * Color.blue(c)) / 1000;
        // Integer division truncates, so 128 is the lowest brightness that counts as light.
        return brightness > 127;
    }

    /**
     * The text colour that reads on the colour, black or white, as "#RRGGBB".
     */
    public static String getForeground(String color){
        if(getForegroundDark(color)){
            return "#000000";
        }
        return "#FFFFFF";
    }

    /**
     * The colour with its brightness cut by a fifth, as "#RRGGBB".
     */
    public static String darkenColor(String color){
        float[] hsv = new float[3];
        Color.colorToHSV(Color.parseColor(color), hsv);
        // A value of 1.0 becomes 0.8, so white gives 0.8 * 255 = 204, which is "#CCCCCC".
        hsv[2] = hsv[2] * 0.8f;
        // HSVToColor returns an opaque colour. The mask drops that alpha so that %06X prints six
        // digits, not "#FFCCCCCC". Any input alpha is lost as well.
        return String.format("#%06X", 0xFFFFFF & Color.HSVToColor(hsv));
    }

    /**
     * The Material themes used here and the bar colour calls need API 21.
     */
    public static void setTheme(Activity activity, String color){
        setLightOrDark(activity, color, android.R.style.Theme_Material_Light, android.R.style.Theme_Material);
    }

    public static void setThemeNoTitlebar(Activity activity, String color){
        setLightOrDark(activity, color, android.R.style.Theme_Material_Light_NoActionBar, android.R.style.Theme_Material_NoActionBar);
    }

    public static void setThemeFullscreen(Activity activity, String color){
        setLightOrDark(activity, color, android.R.style.Theme_Material_Light_NoActionBar_Fullscreen, android.R.style.Theme_Material_NoActionBar_Fullscreen);
    }

    /**
     * A light theme, whose bar text is dark, on a light colour; a dark theme otherwise.
     */
    private static void setLightOrDark(Activity activity, String color, int lightTheme, int darkTheme){
        if(getForegroundDark(color)){
            activity.setTheme(lightTheme);
        }else{
            activity.setTheme(darkTheme);
        }
    }

    /**
     * Colours the action bar with the colour, then the status and navigation bars with its darker
     * shade.
     */
    public static void setActionBar(Activity activity, String color){
        activity.getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));
        setNavAndStatusBar(activity, color);
    }

    public static void setNavAndStatusBar(Activity activity, String color){
        int dark = Color.parseColor(darkenColor(color));
        Window window = activity.getWindow();
        window.setStatusBarColor(dark);
        window.setNavigationBarColor(dark);
    }
}
