package com.jalrator.com.wxpay;

import android.app.Activity;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.WXPayAPI;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Pays an order through WeChat. The answer reaches the waiting screen as the broadcast
 * RESULT_ACTION with the int "Resultcode" (0 = paid).
 */
public class WxPay {
    public static final String RESULT_ACTION = "com.meiyuekh.com.resultcode.broadcast";
    /** The app's WeChat id is the merchant's own and ships with no build. */
    private static final String APP_ID = "";
    private final Activity activity;
    private final Map<String, String> order = new LinkedHashMap<>();

    public WxPay(Activity activity, String orderNumber, String subject, String body, String price, int payType) {
        this.activity = activity;
        order.put("out_trade_no", orderNumber);
        order.put("subject", subject);
        order.put("body", body);
        order.put("total_fee", price);
        order.put("pay_type", String.valueOf(payType));
    }

    public void startPay() {
        new WXPayAPI(activity, APP_ID).pay(order, code -> {
            Intent result = new Intent(RESULT_ACTION);
            result.setPackage(activity.getPackageName());
            result.putExtra("Resultcode", code);
            activity.sendBroadcast(result);
        });
    }
}
