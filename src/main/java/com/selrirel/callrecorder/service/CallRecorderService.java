/*
 * A foreground service that records calls. The first start with action_start_foreground posts the
 * notification and registers a call-state listener. The listener drives the recording: RINGING
 * marks the call incoming and keeps its number, OFFHOOK starts recording if shouldRecord allows
 * it, and IDLE stops, saves and resets. The fields are shared across listener callbacks and
 * describe the current call. Each saved record goes to CallRecordStore, followed by a broadcast to
 * this app.
 */
package com.selrirel.callrecorder.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tool.auto.recorder_apps.callrecorder.R;
import com.selrirel.callrecorder.fragment.MainFragment;
import com.selrirel.callrecorder.model.CallRecord;
import com.selrirel.callrecorder.util.AppUtils;
import com.selrirel.callrecorder.util.CallRecordStore;
import com.selrirel.callrecorder.util.Logger;

import java.io.File;
import java.io.IOException;

/**
 * Runs in the foreground and follows the call state: ringing marks an incoming call, off hook
 * starts recording when the settings allow it, idle stops and saves the record.
 */
public class CallRecorderService extends Service {
    /**
     * Used both for the notification channel and for the notification that refers to it.
     */
    private static final String CHANNEL_ID = "call_recorder";
    private TelephonyManager telephonyManager;
    /**
     * Non-null only while a recording is running; the listener and stopRecording both test for
     * this.
     */
    private MediaRecorder recorder;
    /**
     * Set by RINGING and cleared at IDLE, so OFFHOOK without a ring before it counts as outgoing.
     */
    private boolean incoming;
    private String number;
    private String filePath;
    private long startTime;

    private final PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                incoming = true;
                number = phoneNumber;
            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK && recorder == null) {
                // An incoming call keeps the number from RINGING, and an outgoing one takes
                // whatever OFFHOOK delivers, which may be empty.
                if (!incoming) {
                    number = phoneNumber;
                }
                startRecording();
            } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                // This does nothing when no recording ran. The reset afterwards makes the next
                // call start fresh.
                stopRecording();
                incoming = false;
                number = null;
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The telephonyManager check makes later starts, such as toggling the switch again, skip
        // the notification and the second listener registration.
        if (intent != null && "action_start_foreground".equals(intent.getAction()) && telephonyManager == null) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Notification channels exist only from Android O.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            }
            startForeground(1, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_incoming_calls)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.msg_recording))
                .build());
            telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        // Asks the system to restart the service if it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (telephonyManager != null) {
            // LISTEN_NONE unregisters the listener.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        // A recording still running is stopped and saved as a record.
        stopRecording();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Whether the settings allow recording this call: on, its direction on, number not excluded. */
    private boolean shouldRecord() {
        SharedPreferences preferences = AppUtils.getPreferences(this);
        // Unset preferences default to false, so nothing is recorded until the settings are
        // switched on.
        if (!preferences.getBoolean("enable_record", false)
            || !preferences.getBoolean(incoming ? "enable_record_incoming" : "enable_record_outgoing", false)) {
            return false;
        }
        // A hidden number cannot be looked up in the excluded list, so it is recorded whenever its
        // direction is allowed.
        if (TextUtils.isEmpty(number)) {
            return true;
        }
        // For example, with ";123;456;" stored and the number normalised to 456, ";456;" is found
        // and the call is not recorded.
        return !preferences.getString("excluded_numbers", "").contains(";" + AppUtils.toStoredNumber(this, number) + ";");
    }

    private void startRecording() {
        if (!shouldRecord()) {
            return;
        }
        // mkdirs does nothing when the app-private folder already exists.
        File folder = new File(getFilesDir(), "records");
        folder.mkdirs();
        startTime = System.currentTimeMillis();
        // The file is named after the start time in milliseconds.
        filePath = new File(folder, startTime + ".m4a").getAbsolutePath();
        recorder = new MediaRecorder();
        // MediaRecorder needs this order: source, output format, encoder, output file, prepare,
        // then start.
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(filePath);
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            Logger.debug("Cannot record: " + e);
            // Releasing and nulling the recorder means IDLE saves no record, and a later OFFHOOK
            // can try again.
            recorder.release();
            recorder = null;
        }
    }

    private void stopRecording() {
        if (recorder == null) {
            return;
        }
        try {
            // stop throws a RuntimeException when no valid audio was captured. The exception is
            // caught so that release and saving still run.
            recorder.stop();
        } catch (RuntimeException e) {
            Logger.debug("Recording stopped too early: " + e);
        }
        recorder.release();
        recorder = null;
        // A hidden number is stored as the label "Incoming" or "Outgoing".
        String phoneNumber = TextUtils.isEmpty(number) ? (incoming ? "Incoming" : "Outgoing") : number;
        // Duration is the time from start to now in milliseconds; a 90-second call gives 90000.
        // The note is null and the record is not a favorite.
        CallRecordStore.getInstance(this).addRecord(new CallRecord(0, phoneNumber, findContactName(),
            incoming ? 1 : 2, startTime, System.currentTimeMillis() - startTime, filePath, null, false));
        // setPackage limits the broadcast to this app.
        sendBroadcast(new Intent(MainFragment.ACTION_FINISH_RECORD).setPackage(getPackageName()));
    }

    /** The name that the phone's contacts give the number, or null. */
    private String findContactName() {
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        // PhoneLookup matches the encoded number against the contacts, and the first match's
        // display name is used.
        Cursor cursor = getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
            Uri.encode(number)), new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (cursor == null) {
            return null;
        }
        String name = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return name;
    }
}
