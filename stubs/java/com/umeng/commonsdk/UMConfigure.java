/*
 * Stand-in for Umeng's common SDK set-up (com.umeng.commonsdk.UMConfigure), an analytics and
 * share service that no registry serves. It reports nothing.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void preInit(Context context, String appkey, String channel) {
    }

    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
    }
}
