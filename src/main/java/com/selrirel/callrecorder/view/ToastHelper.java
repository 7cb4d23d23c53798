/*
 * Shows toasts from either a string resource or plain text; the resource overload resolves the
 * string and then delegates to the text one.
 */
package com.selrirel.callrecorder.view;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {
    public static void show(Context context, int resId, int duration) {
        show(context, context.getString(resId), duration);
    }

    public static void show(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
