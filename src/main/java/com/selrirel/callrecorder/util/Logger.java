/*
 * Writes debug lines to logcat under the fixed tag "CallRecorder".
 */
package com.selrirel.callrecorder.util;

import android.util.Log;

public class Logger {
    public static void debug(String message) {
        Log.d("CallRecorder", message);
    }
}
