/*
 * Builds an alert dialog in the app's dialog style, with a title, a message and a single OK
 * button.
 */
package com.selrirel.callrecorder.util;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.tool.auto.recorder_apps.callrecorder.R;

public class DialogFactory {
    public static AlertDialog createMessageDialog(Context context, String title, String message) {
        // The OK button has no listener, so tapping it only dismisses the dialog.
        return new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.dialog_btn_ok, null)
            .create();
    }
}
