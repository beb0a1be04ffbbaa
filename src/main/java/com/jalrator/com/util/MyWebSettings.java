package com.jalrator.com.util;

/**
 * The settings the app's pages need: JavaScript and DOM storage, file access, no mixed content, no zoom,
 * the page fitted to the screen's width, and ";myty_android" after the user agent.
 */
public class MyWebSettings {
    public static final String UA = ";myty_android";

    /** The main pages on the X5 WebView. */
    public static void MainInitWebSettings(com.tencent.smtt.sdk.WebView web) {
        com.tencent.smtt.sdk.WebSettings s = web.getSettings();
        s.setJavaScriptEnabled(true);
        s.setJavaScriptCanOpenWindowsAutomatically(true);
        s.setDomStorageEnabled(true);
        s.setDatabaseEnabled(true);
        s.setAllowFileAccess(true);
        s.setSupportZoom(false);
        s.setBuiltInZoomControls(false);
        s.setDisplayZoomControls(false);
        s.setLoadsImagesAutomatically(true);
        s.setUseWideViewPort(true);
        s.setLoadWithOverviewMode(true);
        s.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        if (!String.valueOf(s.getUserAgentString()).endsWith(UA)) {
            s.setUserAgentString(s.getUserAgentString() + UA);
        }
    }

    /** The main pages on the system WebView. */
    public static void MainInitWebSettings(android.webkit.WebView web) {
        android.webkit.WebSettings s = web.getSettings();
        s.setJavaScriptEnabled(true);
        s.setJavaScriptCanOpenWindowsAutomatically(true);
        s.setDomStorageEnabled(true);
        s.setDatabaseEnabled(true);
        s.setAllowFileAccess(true);
        s.setSupportZoom(false);
        s.setBuiltInZoomControls(false);
        s.setDisplayZoomControls(false);
        s.setLoadsImagesAutomatically(true);
        s.setUseWideViewPort(true);
        s.setLoadWithOverviewMode(true);
        s.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        if (!String.valueOf(s.getUserAgentString()).endsWith(UA)) {
            s.setUserAgentString(s.getUserAgentString() + UA);
        }
    }

    /** The page beside the course player: the main settings, and media that plays without a tap. */
    public static void FloatInitWebSettings(com.tencent.smtt.sdk.WebView web) {
        MainInitWebSettings(web);
        web.getSettings().setMediaPlaybackRequiresUserGesture(false);
    }
}
