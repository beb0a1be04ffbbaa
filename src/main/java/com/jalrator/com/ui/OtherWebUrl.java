package com.jalrator.com.ui;

import android.net.Uri;
import android.text.TextUtils;

public class OtherWebUrl {
    public static String[] othersUrl = new String[]{"/logmain.html","/H5_myzg_khmain.html", "/my7s_goods.html"};

    public static boolean isExist(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        for (int i = 0; i < othersUrl.length; i++) {
            if (url.lastIndexOf(othersUrl[i]) > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether url is one of the app's own pages, which may stay in a view that holds the app's bridge:
     * a page of the app's assets, or a page on the host of ownUrl (the site the screen belongs to).
     */
    public static boolean isOwn(String url, String ownUrl) {
        Uri uri = Uri.parse(url);
        if ("file".equals(uri.getScheme())) {
            return url.startsWith("file:///android_asset/");
        }
        String host = uri.getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(String.valueOf(ownUrl)).getHost());
    }

}
