/*
 * Android Application subclass that holds process-wide static state (location, login, tokens, QQ
 * consent) and sets up the third-party SDKs in two stages. attachBaseContext installs multidex and
 * onCreate only pre-initializes Umeng, while the full SDK setup waits until a caller invokes
 * Initialization. Initialization re-reads the stored QQ consent flag on every call but runs the
 * SDK setup once, guarded by isInit. setQQAuth persists the flag only after Initialization has
 * opened the preferences.
 */
package com.jalrator.com.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.multidex.MultiDex;

import cn.jpush.android.api.JPushInterface;

import com.qiniu.pili.droid.streaming.StreamingEnv;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.tauth.Tencent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;

import java.util.HashMap;

/**
 * application初始化
 */

public class MytyApplication extends Application {
	
    /**
     * Set on the first Initialization call so later calls skip the SDK setup; it is per instance,
     * not static.
     */
    public  boolean isInit = false;
    public  static String address = "", city = "", device_info = "";
    public  static double wd = 0.000, jd = 0.000;
    public  static boolean is_login = false;
    public  static String khbh;
    public  static String token;
    /**
     * Assigned in onCreate, so getApplication returns null before the application is created.
     */
    private static MytyApplication application;
    public boolean isHome = false;
    private static final String PROCESSNAME = "com.jalrator.com";
    public static String FileProviderStr = "com.jalrator.com.fileProvider";

    /**
     * Mirrors the boolean stored under QQAuthKEY in the "myty" preferences; when true,
     * Initialization tells the Tencent SDK permission was granted.
     */
    public static boolean QQAuth = false;// QQ登录
    public static String QQAuthKEY = "QQAuth";
    public static boolean userNetworkVideo = false;

    public MytyApplication() {

    }

    public static MytyApplication getApplication() {
        return application;
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate so classes in secondary dex files can load before any SDK code is
        // touched.
        MultiDex.install(this);
    }

    /**
     * 初始化友盟分享
     */
    public void initUmShare() {

        //微信  appid appsecret
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        //QQ和Qzone appid appkey
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");

        // WeChat and QQ sharing both use the FileProvider authority in FileProviderStr.
        PlatformConfig.setWXFileProvider(FileProviderStr);
        PlatformConfig.setQQFileProvider(FileProviderStr);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        isHome = false;
        // Only preInit runs here; the full UMConfigure.init call comes later in Initialization.
        UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", "Umeng");
    }

    /**
     * 友盟统计，极光推送，QB SDK在application初始化
     */
    SharedPreferences sharePre;

    public void Initialization() {
        sharePre = this.getSharedPreferences("myty",Context.MODE_PRIVATE);
        // Placed before the isInit guard, so every call refreshes QQAuth from storage.
        QQAuth = sharePre.getBoolean(QQAuthKEY,false);
        if(QQAuth){
            Tencent.setIsPermissionGranted(true);
        }
        if (isInit) {
            return;
        }
        isInit = true;
        initBugly();
        initUmShare();
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "Umeng", UMConfigure.DEVICE_TYPE_PHONE,"");
        StreamingEnv.init(getApplicationContext());
        //QB SDK预加载
        HashMap<String, Object> map = new HashMap();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        // These TBS settings are passed before any WebView is created.
        QbSdk.initTbsSettings(map);
        // Android 10 及以上且 TBS 内核版本低于 45114 时强制使用系统 WebView
        if (Build.VERSION.SDK_INT >= 29 &&
                QbSdk.getTbsVersion(this) < 45114) {
            QbSdk.forceSysWebView();
        }
        isHome = false;
        initWebView();
        JPushInterface.setDebugMode(false);    // 关闭调试日志
        JPushInterface.init(this);            // 初始化 JPush
    }

    /**
     * BUGLY 初始化
     */
    private void initBugly() {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplicationContext());
        // Delays crash report upload by 20000 ms, that is 20 seconds.
        strategy.setAppReportDelay(20000);
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true, strategy);
    }

    private void initWebView() {
    }

    public void setQQAuth(boolean qqAuth){
        QQAuth = qqAuth;
        // Before Initialization, sharePre is null, so the new value lives only in memory and is
        // lost on restart.
        if(sharePre != null){
            sharePre.edit().putBoolean(QQAuthKEY,qqAuth).commit();
        }
    }
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceBoard() {
        return Build.BOARD;
    }

    public static String getDeviceDevice() {
        return Build.DEVICE;
    }
}
