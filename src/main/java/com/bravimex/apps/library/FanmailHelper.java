/*
 * Shows a cancelable thank-you dialog whose message is built from string resources with the given
 * app name inserted.
 */
package com.bravimex.apps.library;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

public class FanmailHelper {

    public static final void PresentFanmail(Context c, final String appName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(c);

        builder.setTitle(c.getString(R.string.fanmail_header));
        builder.setCancelable(true);
        // The OK button does nothing itself; pressing it just dismisses the dialog.
        builder.setPositiveButton(c.getString(R.string.dialog_ok_option), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setMessage(c.getString(R.string.general_thanks_for) + " " + appName + "!  " + c.getString(R.string.fanmail_put_work) + ":" + "\n\n" + c.getString(R.string.fanmail_address) + "\n\n" + c.getString(R.string.fanmail_mail_only));
        final AlertDialog alert = builder.create();
        alert.show();
    }
}
