package com.jalrator.com.ui;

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

}
