/*
 * Stand-in for Umeng's share action (com.umeng.socialize.ShareAction), a share service that no
 * registry serves. It hands the link, with its title, text and image, on to Android's share sheet.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Activity activity;
    private UMWeb web;
    private SHARE_MEDIA platform;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    /** Shares to the set platform. */
    public void share() {
        open();
    }

    /** Opens the share sheet. */
    public void open() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, web.title);
        send.putExtra(Intent.EXTRA_TEXT, web.title + "\n" + web.description + "\n" + web.url);
        if (web.thumb != null) {
            send.putExtra("image", web.thumb.url);
        }
        if (platform != null) {
            send.putExtra("platform", platform.name());
        }
        activity.startActivity(Intent.createChooser(send, web.title));
    }
}
