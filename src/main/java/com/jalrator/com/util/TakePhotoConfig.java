package com.jalrator.com.util;

import android.content.Context;

import java.io.File;

public class TakePhotoConfig {
    public static String photoSaveName = "photo.png";

    /** The app's external cache folder (its internal one when there is none), ending with a separator. */
    public static String getExternalCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
