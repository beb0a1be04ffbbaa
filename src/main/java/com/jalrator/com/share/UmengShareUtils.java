package com.jalrator.com.share;

import android.app.Activity;
import android.text.TextUtils;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands a link with its title, text and image to the share service. The longer constructors carry
 * the page's extra fields; the WeChat title and text of the 11- and 15-string forms are the ones
 * shown.
 */
public class UmengShareUtils {
    private final Activity activity;
    private final String image, title, text, link;

    /** image, title, text, link. */
    public UmengShareUtils(Activity activity, String image, String title, String text, String link) {
        this.activity = activity;
        this.image = image;
        this.title = title;
        this.text = text;
        this.link = link;
    }

    /** image, title, text, link, and the page's callback value. */
    public UmengShareUtils(Activity activity, String image, String title, String text, String link, String extra) {
        this(activity, image, title, text, link);
    }

    /** image, title, text, link, callback value, request body. */
    public UmengShareUtils(Activity activity, String image, String title, String text, String link,
                           String callback, String body) {
        this(activity, image, title, text, link);
    }

    /** title, text, link, image, course type, user type, teacher, share type. */
    public UmengShareUtils(Activity activity, String title, String text, String link, String image,
                           String courseType, String userType, String teacher, String shareType) {
        this(activity, image, title, text, link);
    }

    /** image, link, page, type, callback value, then title and text for QQ, WeChat and Moments. */
    public UmengShareUtils(Activity activity, String image, String link, String page, String type, String callback,
                           String qqTitle, String qqText, String wxTitle, String wxText,
                           String pyqTitle, String pyqText) {
        this(activity, image, wxTitle, wxText, link);
    }

    /**
     * way, product id, subject, price, mrsbh, mryyhbh, logway, type, the share block (JSON; its
     * shareURL is the link), then title and text for QQ, WeChat and Moments.
     */
    public UmengShareUtils(Activity activity, String way, String productId, String subject, String price,
                           String mrsbh, String mryyhbh, String logway, String type, String block,
                           String qqTitle, String qqText, String wxTitle, String wxText,
                           String pyqTitle, String pyqText) {
        this(activity, "", wxTitle, wxText, shareUrl(block));
    }

    private static String shareUrl(String block) {
        try {
            return new JSONObject(block).optString("shareURL");
        } catch (JSONException e) {
            return "";
        }
    }

    private UMWeb web() {
        UMWeb web = new UMWeb(link);
        web.setTitle(title == null ? "" : title);
        web.setDescription(text == null ? "" : text);
        if (!TextUtils.isEmpty(image)) {
            web.setThumb(new UMImage(activity, image));
        }
        return web;
    }

    /** Opens the share panel. */
    public void share() {
        new ShareAction(activity).withMedia(web()).open();
    }

    /** Shares straight to one platform: "qq", "qzone", "pyq"/"circle" (Moments), else WeChat. */
    public void sharepPlatform(String platform) {
        new ShareAction(activity).withMedia(web()).setPlatform(platformOf(platform)).share();
    }

    private static SHARE_MEDIA platformOf(String name) {
        String p = name == null ? "" : name.toLowerCase();
        if (p.contains("qzone")) return SHARE_MEDIA.QZONE;
        if (p.contains("qq")) return SHARE_MEDIA.QQ;
        if (p.contains("pyq") || p.contains("circle")) return SHARE_MEDIA.WEIXIN_CIRCLE;
        return SHARE_MEDIA.WEIXIN;
    }
}
