/*
 * Drives the launch screen and the guide under Robolectric and checks which screen each path opens
 * next. Each launch test builds InitActivity from a launcher intent and moves the main looper's
 * clock 1800 ms on so delayed splash work has run. It then either works the agreement dialog or
 * reads the next started activity. The "num" key in the "myty" preferences file decides the path:
 * with no value the agreement shows, and with "1" the app goes straight to MainActivity. Dialog
 * buttons go through tap, which idles the looper so a dialog opened by the click is already the
 * latest one.
 */
package com.jalrator.com.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalrator.com.R;
import com.jalrator.com.application.MytyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Builds the intent a home-screen launch sends, ACTION_MAIN with CATEGORY_LAUNCHER, so
     * InitActivity starts as it does on a device.
     */
    static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.jalrator.com", InitActivity.class.getName());
    }

    /**
     * setup() runs create, start and resume. The paused main looper is then advanced 1800 ms so
     * any message posted with a delay up to that has fired before the caller reads dialogs or
     * started activities.
     */
    static InitActivity splash(Intent intent) {
        InitActivity a = Robolectric.buildActivity(InitActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
        return a;
    }

    /**
     * Idling after the click runs whatever the click posted, so the next assertion sees its
     * result.
     */
    static void tap(Dialog d, int id) {
        d.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstRunAgreementLinksBackAndAcceptOpenTheGuide() {
        InitActivity a = splash(launcher());
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        TextView text = agreement.findViewById(R.id.confim_text);
        Spanned spanned = (Spanned) text.getText();
        // The second clickable span in the agreement text is expected to load yszc.html in the
        // activity's own WebView, hide the splash image and close the dialog.
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        links[1].onClick(text);
        assertEquals("file:///android_asset/www/yszc.html", shadowOf(a.init_webview).getLastLoadedUrl());
        assertEquals(View.GONE, a.init_img.getVisibility());
        assertFalse(agreement.isShowing());

        // Back while that page is shown is expected to bring back the image and the agreement
        // rather than finish the activity.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, a.init_img.getVisibility());
        assertTrue(agreement.isShowing());
        assertFalse(a.isFinishing());

        // Declining opens a confirm dialog, and its right button returns to the agreement, which
        // is still showing.
        tap(agreement, R.id.left_tv);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        tap(confirm, R.id.right_tv);
        assertTrue(agreement.isShowing());

        // Accepting stores "num" as "1" and "only" as 32 lowercase hex characters, then starts
        // GuideActivity and finishes.
        tap(agreement, R.id.right_tv);
        SharedPreferences prefs = a.getSharedPreferences("myty", Context.MODE_PRIVATE);
        assertEquals("1", prefs.getString("num", ""));
        assertTrue(prefs.getString("only", "").matches("[0-9a-f]{32}"));
        assertEquals(GuideActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void backDuringTheSplashOpensNothingLater() {
        // Storing "num" before launch makes this a later run, so no agreement blocks the splash.
        RuntimeEnvironment.getApplication().getSharedPreferences("myty", Context.MODE_PRIVATE)
                .edit().putString("num", "1").commit();
        ActivityController<InitActivity> c = Robolectric.buildActivity(InitActivity.class, launcher()).setup();
        c.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(c.get().isFinishing());
        // The activity is destroyed before the 1800 ms pass. That checks that the delayed start is
        // dropped and nothing opens afterwards.
        c.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }

    @Test
    public void aPagesHistoryBackIsTakenNotLoaded() {
        InitActivity a = splash(launcher());
        WebView w = a.init_webview;
        // An ordinary asset page returns false and loads in the view. The go-back marker URL
        // returns true, so the app takes it instead of loading it.
        assertFalse(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "file:///android_asset/www/yszc.html"));
        assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "file:///CONSTANTS_GO_BACK#-1"));
    }

    @Test
    public void decliningTwiceQuits() {
        InitActivity a = splash(launcher());
        // The first decline opens the confirm dialog, and declining there too quits with no
        // activity started.
        tap(ShadowDialog.getLatestDialog(), R.id.left_tv);
        tap(ShadowDialog.getLatestDialog(), R.id.left_tv);
        assertTrue(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void laterRunsOpenTheMainScreenWithThePushedPage() {
        RuntimeEnvironment.getApplication().getSharedPreferences("myty", Context.MODE_PRIVATE)
                .edit().putString("num", "1").commit();
        // The jp_url and jp_http extras are expected to reach MainActivity unchanged.
        InitActivity a = splash(launcher().putExtra("jp_url", "myxs/myxs.html").putExtra("jp_http", "https://backend.example/p"));
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("myxs/myxs.html", main.getStringExtra("jp_url"));
        assertEquals("https://backend.example/p", main.getStringExtra("jp_http"));
        assertFalse(MytyApplication.device_info.isEmpty());
        assertTrue(a.isFinishing());
    }

    @Test
    public void guideEntersOnlyFromTheLastPage() {
        GuideActivity g = Robolectric.buildActivity(GuideActivity.class).setup().get();
        androidx.viewpager.widget.ViewPager pager = g.findViewById(R.id.pager);
        // The pager has four pages. Clicking enter on the first page starts nothing.
        assertEquals(4, pager.getAdapter().getCount());
        View enter = g.findViewById(R.id.btn_goin);
        g.goinClick(enter);
        assertNull(shadowOf(g).getNextStartedActivity());
        // On the last page (index 3) its dot is disabled while the others stay enabled, and the
        // enter button shows.
        pager.setCurrentItem(3);
        android.widget.LinearLayout dots = g.findViewById(R.id.ll);
        assertFalse(dots.getChildAt(3).isEnabled());
        assertTrue(dots.getChildAt(0).isEnabled());
        assertEquals(View.VISIBLE, enter.getVisibility());
        enter.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());
        assertTrue(g.isFinishing());
    }
}
