/*
 * Covers three web-facing pieces. BaseWebViewActivity shows the "title" extra and loads the "url"
 * extra. AttendanceActivity sends its sign-in request to the host named in "url_port". PayResult
 * splits a payment result string into fields. The attendance test starts a Backend that records
 * requests and stops it in finally, so a failed assertion still releases it.
 */
package com.jalrator.com.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalrator.com.R;
import com.jalrator.com.Wait;
import com.jalrator.com.alipay.PayResult;
import com.jalrator.stub.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    @Test
    public void plainPageShowsTitleLoadsUrlAndBackCloses() {
        BaseWebViewActivity a = Robolectric.buildActivity(BaseWebViewActivity.class, new Intent()
                .putExtra("title", "协议").putExtra("url", "https://backend.example/a.html")).setup().get();
        assertEquals("协议", ((TextView) a.findViewById(R.id.title_base_webview)).getText().toString());
        assertEquals("https://backend.example/a.html", shadowOf((WebView) a.findViewById(R.id.base_webview)).getLastLoadedUrl());
        // The back view is expected to finish the screen.
        a.findViewById(R.id.base_webview_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void attendanceSignsInAtThePagesServer() throws Exception {
        Backend b = Backend.start();
        try {
            // url_port holds host and port together, and the recorded request host is expected to
            // be the host part alone.
            AttendanceActivity a = Robolectric.buildActivity(AttendanceActivity.class, new Intent()
                    .putExtra("emp_keyid", "e1").putExtra("sign_ip", "10.0.0.9").putExtra("device_info", "dev")
                    .putExtra("url_port", "backend.example:80")).setup().get();
            a.findViewById(R.id.tv_daka).performClick();
            // The request is not expected to have arrived when performClick returns, so the test
            // polls until the Backend has recorded one.
            Wait.until("the sign-in", () -> !b.requests.isEmpty());
            Backend.Request r = b.requests.get(0);
            assertEquals("/pick/employee_work_app/sign_in_ty_app", r.path);
            assertEquals("backend.example", r.host);
            assertEquals("e1", r.get("emp_keyid"));
            assertEquals("10.0.0.9", r.get("sign_ip"));
            assertEquals("dev", r.get("device_info"));
        } finally {
            b.stop();
        }
    }

    @Test
    public void payResultReadsAlipaysFields() {
        // Each field is written as key={value}. The value keeps inner braces and semicolons, so
        // the "x;y" string and the nested object survive whole.
        PayResult r = new PayResult("resultStatus={9000};result={{\"a\":\"x;y\",\"b\":{\"c\":1}}};memo={done}");
        assertEquals("9000", r.getResultStatus());
        assertEquals("{\"a\":\"x;y\",\"b\":{\"c\":1}}", r.getResult());
        // Fields may come in any order, and an empty memo is allowed. A null input leaves the
        // status null.
        PayResult last = new PayResult("memo={};result={r};resultStatus={6001}");
        assertEquals("6001", last.getResultStatus());
        assertEquals("r", last.getResult());
        assertNull(new PayResult(null).getResultStatus());
    }
}
