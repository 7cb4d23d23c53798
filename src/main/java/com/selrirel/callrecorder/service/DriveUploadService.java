/*
 * Runs on the IntentService worker thread: it reads the saved Drive folder id and passes each path
 * from the intent, with that id, to c.upload. Once every path has been tried, it shows one toast
 * for the whole batch. An IOException on one file is logged and marks the batch failed, but the
 * later files are still attempted.
 */
package com.selrirel.callrecorder.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.android.gms.drive.c;
import com.tool.auto.recorder_apps.callrecorder.R;
import com.selrirel.callrecorder.util.AppUtils;
import com.selrirel.callrecorder.util.Logger;
import com.selrirel.callrecorder.view.ToastHelper;

import java.io.File;
import java.io.IOException;

/** Uploads each file of "com.bsoft.keys.LIST_FILE_PATH" into the chosen Drive folder. */
public class DriveUploadService extends IntentService {
    public DriveUploadService() {
        super("DriveUploadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String folderId = AppUtils.getPreferences(this).getString("com.bsoft.keys.DRIVE_FOLDER_RES_ID", null);
        boolean uploaded = true;
        for (String path : intent.getStringArrayExtra("com.bsoft.keys.LIST_FILE_PATH")) {
            try {
                c.upload(this, folderId, new File(path));
            } catch (IOException e) {
                Logger.debug("Upload failed: " + e);
                uploaded = false;
            }
        }
        final int messageId = uploaded ? R.string.msg_upload_done : R.string.msg_upload_failed;
        // Toasts must be shown from the main thread, so the message is posted to the main looper
        // rather than shown from the worker.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ToastHelper.show(DriveUploadService.this, messageId, Toast.LENGTH_SHORT);
            }
        });
    }
}
