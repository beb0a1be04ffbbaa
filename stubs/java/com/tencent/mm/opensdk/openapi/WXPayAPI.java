/*
 * Stand-in for the WeChat pay step (WeChat's open SDK and the WeChat app), a billing service that
 * can't be had here. It takes the order and answers on the main thread with WeChat's result code:
 * never paid (-2, the payer left) unless code among the tests sets another answer.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class WXPayAPI {
    /** The code every order is answered with (0 = paid); only tests set another. */
    public static int answer = -2;

    public interface OnResp {
        void onResp(int errCode);
    }

    public WXPayAPI(Context context, String appId) {
    }

    /** Hands the order over; the answer comes to onResp. */
    public boolean pay(Map<String, String> order, OnResp onResp) {
        final int code = answer;
        new Handler(Looper.getMainLooper()).post(() -> onResp.onResp(code));
        return true;
    }
}
