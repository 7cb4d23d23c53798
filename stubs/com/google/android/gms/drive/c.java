package com.google.android.gms.drive;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the Drive service of play-services-drive (not served), under the short names that
 * the app calls: d the API, b and c its scopes, f the folder picker. A Drive folder is a local
 * folder under files/drive named for its resource id, so an upload can be seen.
 */
public final class c {
    public static final String d = "drive";
    public static final String b = "drive.file";
    public static final String c = "drive.appfolder";

    /** Folder picker: f.a() starts it, a(mimeTypes) sets what it lists, a(client) builds it. */
    public static class f {
        public static f a() {
            return new f();
        }

        /** Only folders exist here, so the mime types change nothing. */
        public f a(String[] mimeTypes) {
            return this;
        }

        public IntentSender a(GoogleApiClient client) {
            Context context = client.getContext();
            return PendingIntent.getActivity(context, 0, new Intent(context, FolderPickerActivity.class),
                PendingIntent.FLAG_IMMUTABLE).getIntentSender();
        }
    }

    /** Copies the file's bytes into the Drive folder with that resource id. */
    public static void upload(Context context, String folderResourceId, File file) throws IOException {
        File folder = new File(context.getFilesDir(), "drive/" + folderResourceId);
        folder.mkdirs();
        try (InputStream in = new FileInputStream(file);
             OutputStream out = new FileOutputStream(new File(folder, file.getName()))) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        }
    }
}
