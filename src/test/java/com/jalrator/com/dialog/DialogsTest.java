/*
 * Shows each custom dialog over a bare activity and inspects it through
 * ShadowDialog.getLatestDialog, so every check reads the dialog shown most recently. Button labels
 * and listeners are set through chained leftClick, rightClick or okClick calls before show. The
 * tests press views by id and record what the listeners ran. A press leaves the dialog showing
 * unless its listener dismisses it.
 */
package com.jalrator.com.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.jalrator.com.util.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * JUnit creates a new instance for each test, so each test gets its own host activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static Dialog shown() {
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void confimDialogShowsItsTextAndRunsEachSide() {
        List<String> clicks = new ArrayList<>();
        ConfimDialog dialog = new ConfimDialog(activity, "确定退出？");
        // The right listener dismisses the dialog itself; the final isShowing check depends on
        // that.
        dialog.leftClick("取消", v -> clicks.add("left")).rightClick("确定", v -> {
            clicks.add("right");
            dialog.dismiss();
        }).show();
        Dialog d = shown();
        assertTrue(d.isShowing());
        assertEquals("确定退出？", ((TextView) d.findViewById(com.jalrator.com.R.id.confim_text)).getText().toString());
        TextView left = d.findViewById(com.jalrator.com.R.id.left_tv);
        TextView right = d.findViewById(com.jalrator.com.R.id.right_tv);
        assertEquals("取消", left.getText().toString());
        left.performClick();
        // The left listener does not dismiss, so the dialog stays open after the press.
        assertTrue(d.isShowing());
        right.performClick();
        assertEquals(List.of("left", "right"), clicks);
        assertFalse(d.isShowing());
    }

    @Test
    public void agreementDialogHandsEachLinkToItsListener() {
        List<String> urls = new ArrayList<>();
        List<String> clicks = new ArrayList<>();
        AgreementDialog dialog = new AgreementDialog(activity);
        dialog.onTextListener(urls::add);
        dialog.leftClick("暂不使用", v -> clicks.add("left")).rightClick("同意", v -> clicks.add("right")).show();
        Dialog d = shown();
        TextView text = d.findViewById(com.jalrator.com.R.id.confim_text);
        Spanned spanned = (Spanned) text.getText();
        // The agreement text carries three ClickableSpans in text order: the first covers 《服务协议》
        // and the last 《第三方SDK列表》.
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        assertEquals(3, links.length);
        assertEquals("《服务协议》", spanned.subSequence(spanned.getSpanStart(links[0]), spanned.getSpanEnd(links[0])).toString());
        assertEquals("《第三方SDK列表》", spanned.subSequence(spanned.getSpanStart(links[2]), spanned.getSpanEnd(links[2])).toString());
        // Clicking each span in order hands the three local asset pages to the text listener in
        // that same order.
        for (ClickableSpan link : links) {
            link.onClick(text);
        }
        assertEquals(List.of("file:///android_asset/www/yhxx.html", "file:///android_asset/www/yszc.html",
                "file:///android_asset/www/SDK.html"), urls);
        ((TextView) d.findViewById(com.jalrator.com.R.id.left_tv)).performClick();
        ((TextView) d.findViewById(com.jalrator.com.R.id.right_tv)).performClick();
        assertEquals(List.of("left", "right"), clicks);
        // Neither button listener dismisses here, so the dialog is closed explicitly.
        dialog.dismiss();
        assertFalse(d.isShowing());
    }

    @Test
    public void alertDialogsShowTheirTextAndCloseOnOk() {
        OKAlertDialog ok = new OKAlertDialog(activity, "保存成功");
        ok.okClick("好的", v -> ok.dismiss()).show();
        Dialog d = shown();
        assertEquals("保存成功", ((TextView) d.findViewById(com.jalrator.com.R.id.alert_text)).getText().toString());
        d.findViewById(com.jalrator.com.R.id.ok_tv).performClick();
        assertFalse(d.isShowing());

        AudioAlertDialog audio = new AudioAlertDialog(activity, "第一课", "12分钟");
        audio.okClick("知道了", v -> audio.dismiss()).show();
        Dialog a = shown();
        assertEquals("第一课", ((TextView) a.findViewById(com.jalrator.com.R.id.alert_title)).getText().toString());
        // The date line shows DateUtil.getNowDate() at show time, and the passed duration is
        // appended after a fixed prefix.
        assertEquals(DateUtil.getNowDate(), ((TextView) a.findViewById(com.jalrator.com.R.id.alert_audio_date)).getText().toString());
        assertEquals("您本次学习时长：12分钟", ((TextView) a.findViewById(com.jalrator.com.R.id.alert_audio_time_date)).getText().toString());
        a.findViewById(com.jalrator.com.R.id.ok_tv).performClick();
        assertFalse(a.isShowing());
    }
}
