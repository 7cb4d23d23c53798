/*
 * Static helpers shared by the app's screens: preference stores, store and email intents, duration
 * and phone-number formatting, and network and permission checks. The number helpers build on each
 * other. toStoredNumber strips a number to digits and plus signs, and only plus-prefixed numbers
 * then go through formatNumber, with the country taken from getCountryCode.
 */
package com.selrirel.callrecorder.util;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

public class AppUtils {
    /** What recording, the contacts picker and calling need. */
    private static final String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO,
        Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG,
        Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE};

    /**
     * The app-wide default preferences, where the settings and the Drive folder id are kept.
     */
    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** Contact names keyed by phone number. */
    public static SharedPreferences getContactPreferences(Context context) {
        return context.getSharedPreferences("contacts", Context.MODE_PRIVATE);
    }

    /** Opens the app's store page, in the store app if there is one, else in the browser. */
    public static void rateApp(Activity activity, String packageName) {
        try {
            // The market scheme only opens if a store app handles it; otherwise startActivity
            // throws ActivityNotFoundException and the web page is opened instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static void sendFeedback(Activity activity, String subject, String email) {
        // A mailto URI with ACTION_SENDTO limits the choices to email apps, and the subject
        // doubles as the chooser title.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        activity.startActivity(Intent.createChooser(intent, subject));
    }

    /** Milliseconds as "m:ss", or "h:mm:ss" from an hour on. */
    public static String formatDuration(long duration) {
        // Fractions of a second are dropped, and Locale.US keeps the digits ASCII. Example:
        // 3725000 ms is 3725 s, giving 1:02:05, while 65000 ms gives 1:05.
        long seconds = duration / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when no network is active, which counts as offline.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean checkPermission(Context context) {
        // Returns false at the first permission not granted, so true means all five are granted.
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermission(Activity activity) {
        // The answer arrives in the activity's onRequestPermissionsResult with request code 1.
        ActivityCompat.requestPermissions(activity, PERMISSIONS, 1);
    }

    /** The number as the phone writes it in that country, e.g. "+44 20 7946 0000". */
    public static String formatNumber(String number, String countryCode) {
        String formatted = PhoneNumberUtils.formatNumber(number, countryCode);
        // PhoneNumberUtils returns null when it cannot format the number, so the input comes back
        // unchanged.
        return formatted == null ? number : formatted;
    }

    /** The number in the form that the excluded list stores: digits, "+" ones formatted. */
    public static String toStoredNumber(Context context, String number) {
        // Keeps only digits and plus signs, e.g. "(555) 123-4567" becomes "5551234567"; numbers
        // without a leading plus are stored as those bare digits.
        String stored = number.replaceAll("[^+0-9]", "");
        return stored.startsWith("+") ? formatNumber(stored, getCountryCode(context)) : stored;
    }

    /** The SIM's country (ISO code), else the locale's. */
    public static String getCountryCode(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = manager.getSimCountryIso();
        // Uppercased so that both sources give the same form, e.g. "gb" becomes "GB".
        return (TextUtils.isEmpty(country) ? Locale.getDefault().getCountry() : country).toUpperCase(Locale.US);
    }
}
