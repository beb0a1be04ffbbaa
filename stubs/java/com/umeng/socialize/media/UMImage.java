/*
 * Stand-in for Umeng share's image (com.umeng.socialize.media.UMImage), which no registry serves:
 * keeps the image's URL.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }
}
