/*
 * Reports whether the WeChat package is installed: looking up its package info succeeds only when
 * the package is present, and NameNotFoundException yields false.
 */
package com.jalrator.com.wxpay;

import android.content.Context;
import android.content.pm.PackageManager;

public class Util {
    public static final String WECHAT_PACKAGE = "com.tencent.mm";

    /** Whether WeChat is installed on the device. */
    public static boolean isWXAppInstalledAndSupported(Context context) {
        try {
            context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
