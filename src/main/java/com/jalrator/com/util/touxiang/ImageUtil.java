package com.jalrator.com.util.touxiang;

import android.content.Intent;

public class ImageUtil {

    /** An intent that lets the user pick an image. */
    public static Intent choosePicture() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        return Intent.createChooser(intent, null);
    }
}
