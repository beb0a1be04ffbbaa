/*
 * Stand-in for Umeng share's platform settings (com.umeng.socialize.PlatformConfig), which no
 * registry serves. It keeps the platform keys and FileProvider authorities it is given.
 */
package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

public class PlatformConfig {
    private static final Map<String, String> settings = new HashMap<>();

    public static void setWeixin(String appId, String appSecret) {
        settings.put("weixin", appId);
    }

    public static void setQQZone(String appId, String appKey) {
        settings.put("qq", appId);
    }

    public static void setWXFileProvider(String authority) {
        settings.put("weixin.fileprovider", authority);
    }

    public static void setQQFileProvider(String authority) {
        settings.put("qq.fileprovider", authority);
    }
}
