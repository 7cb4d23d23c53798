package com.selrirel.callrecorder.util;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/** Content URIs for the recordings, served by the manifest's FileProvider. */
public class FileUriUtils {
    public static Uri getUriForFile(Context context, File file) {
        // The authority must equal the manifest's FileProvider authority: the package name plus
        // ".fileprovider".
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
