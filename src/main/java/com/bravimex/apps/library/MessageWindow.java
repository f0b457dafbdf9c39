package com.bravimex.apps.library;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Message dialogs: text from raw resources, one-off notices and the licence agreement. What has
 * been shown or accepted is kept in the "message_window" preferences.
 */
public class MessageWindow {

    /**
     * One preferences file holds both the showOnce keys and the licence flag, so a showOnce key
     * named "eula_accepted" would share the licence's value.
     */
    private static final String PREFS = "message_window";
    private static final String EULA_ACCEPTED = "eula_accepted";

    /**
     * The text of a raw resource, each line ended with "\n". A read error is logged and ends the
     * text there.
     */
    public static StringBuilder readFile(Context context, int rawId){
        StringBuilder text = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(rawId)));
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines come back without their terminator, so every line gets "\n", the last one
                // included; an empty resource gives empty text.
                text.append(line).append("\n");
            }
            reader.close();
        } catch (IOException e) {
            Log.e("MessageWindow", "IOException", e);
        }
        return text;
    }

    /**
     * Shows a dialog whose two buttons close it. With showOnce, the message is shown only the first
     * time for its key.
     */
    public static void showMessageAction(Activity activity, boolean showOnce, String key, String title, String message, String positive, String negative){
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Without showOnce the key is neither read nor written.
        if(showOnce && prefs.getBoolean(key, false)){
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positive, null);
        builder.setNegativeButton(negative, null);
        builder.create().show();
        // The key is set as soon as the dialog is shown, before any button is pressed, so
        // dismissing the dialog still counts as shown.
        if(showOnce){
            prefs.edit().putBoolean(key, true).commit();
        }
    }

    /**
     * Shows the licence agreement (res/raw/eula) on every start until it is accepted. It cannot be
     * cancelled: Accept records the acceptance, Decline closes the activity.
     */
    public static void showEULA(final Activity activity, String appName){
        final SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if(prefs.getBoolean(EULA_ACCEPTED, false)){
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(appName);
        // Back or a tap outside cannot close the agreement, so the user has to make a choice.
        builder.setCancelable(false);
        builder.setMessage(readFile(activity, R.raw.eula).toString());
        builder.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                prefs.edit().putBoolean(EULA_ACCEPTED, true).commit();
            }
        });
        builder.setNegativeButton("Decline", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Declining records nothing, so the agreement is shown again on the next start.
                activity.finish();
            }
        });
        builder.create().show();
    }
}
