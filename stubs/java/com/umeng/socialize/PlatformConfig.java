/*
 * Stand-in for Umeng share's platform settings (com.umeng.socialize.PlatformConfig), which no
 * registry serves. The share stand-in hands on to Android's share sheet, which needs no keys.
 */
package com.umeng.socialize;

public class PlatformConfig {

    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setQQZone(String appId, String appKey) {
    }

    public static void setWXFileProvider(String authority) {
    }

    public static void setQQFileProvider(String authority) {
    }
}
