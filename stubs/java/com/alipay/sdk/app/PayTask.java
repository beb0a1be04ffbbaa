/*
 * Stand-in for Alipay's pay call (com.alipay.sdk.app.PayTask), a billing service, which is not
 * rebuilt here. It pays nothing: every order is answered as not paid ("6001", the payer left)
 * unless code among the tests sets another answer.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    /** The status every pay call answers; only tests set another. */
    public static String answer = "6001";

    public PayTask(Activity activity) {
    }

    /** Answers in Alipay's form, "resultStatus={..};result={..};memo={..}". */
    public String pay(String orderInfo, boolean showPayLoading) {
        String memo = "6001".equals(answer) ? "用户中途取消" : "";
        return "resultStatus={" + answer + "};result={};memo={" + memo + "}";
    }
}
