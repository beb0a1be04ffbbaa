/*
 * Handles JPush broadcasts and picks a path by the intent action: a custom message only logs its
 * title and text, a received notification only logs, and an opened notification goes to
 * openNotification. That method reads url and http from the notification's JSON extra, starts
 * MainActivity with them, then sends a REFRESH_MAIN_RECEIVER broadcast carrying the same pair.
 * JP_URL and JP_HTTP are the extra keys used on both intents.
 */
package com.jalrator.com.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.jalrator.com.ui.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：极光推送 接收
 */

public class JgMessageReceiver extends BroadcastReceiver{
    public static final String JP_URL = "jp_url";
    public static final String JP_HTTP = "jp_http";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The message and opened branches read from this bundle without a null check, so they need
        // the broadcast to carry extras.
        Bundle bundle = intent.getExtras();
        // Actions other than these three match no branch and are ignored.
        if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(action)) {

            String title = bundle.getString("cn.jpush.android.TITLE");// 获得广播要展示的标题
            String message = bundle.getString("cn.jpush.android.MESSAGE");// 获得广播要展示的消息
            Log.i("pushlog", "jiguang+title:"+title);
            Log.i("pushlog", "jiguang+message:"+message);

        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            Log.d("pushlog", "接受到推送下来的通知");
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            Log.d("pushlog", "用户点击打开了通知");
            openNotification(context, bundle);
        }

    }

    private void openNotification(Context context, Bundle bundle) {
        bundle.getString("cn.jpush.android.ALERT");

        String extra = bundle.getString("cn.jpush.android.EXTRA");
        String http = null;
        String url = null;
        // With no extra, url and http stay null, yet the activity still starts and the broadcast
        // still goes out with null values.
        if (!TextUtils.isEmpty(extra)) {
            try {
                JSONObject extrJson = new JSONObject(extra);
                // getString throws if a key is missing, and the catch keeps whatever was read so
                // far: {"url":"a"} gives url "a" and http null.
                url = extrJson.getString("url");
                http = extrJson.getString("http");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Intent mainIntent = new Intent(context, MainActivity.class);
        // 从广播的非 Activity 上下文启动界面需要新任务栈
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainIntent.putExtra(JP_URL,url);
        mainIntent.putExtra(JP_HTTP,http);
        // The activity is started before the broadcast is sent; both carry the same url and http
        // values.
        context.startActivity(mainIntent);

        Intent intent = new Intent();
        intent.setAction("REFRESH_MAIN_RECEIVER");
        intent.putExtra(JP_URL, url);
        intent.putExtra(JP_HTTP,http);
        context.sendBroadcast(intent);

    }

}
