package com.jalrator.com.client;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** GET requests whose callback runs on OkHttp's own thread, not the main thread. */
public class MyHttpClient {
    private static final OkHttpClient client = new OkHttpClient();

    public static void toGet(String url, Callback callback) {
        client.newCall(new Request.Builder().url(url).get().build()).enqueue(callback);
    }
}
