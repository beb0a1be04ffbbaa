/*
 * Drives FloatVideoActivity, whose page is a WebView inside a.web that calls the screen through
 * the "JsInterface" bridge. Tests invoke bridge methods by reflection, some on a thread of their
 * own as page script does, then idle the main looper so work they posted runs. Setup registers the
 * V21 video and audio URLs as 60 seconds long and records each player's shadow. It also saves a
 * user id, sets the network with TYPE_WIFI through PlayVideoOldActivityTest.network and starts a
 * Backend. Tests cover trial playback, collecting, switching from video to audio at the same
 * position, the trial-end call to the page, full screen and back, stop reports, replay after an
 * end, gesture seeking, and the audio course's PDF, comment, link, version and payment calls.
 */
package com.jalrator.com.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalrator.com.R;
import com.jalrator.com.Wait;
import com.jalrator.com.ui.BaseWebViewActivity;
import com.jalrator.com.ui.CommentVideoActivity;
import com.jalrator.com.util.MySharePreferences;
import com.jalrator.stub.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FloatVideoActivityTest {
    /**
     * VIDEO and AUDIO are the same item, V21, in two forms, so switching can carry the position
     * across.
     */
    private static final String VIDEO = "https://files.example/v/V21.mp4";
    private static final String AUDIO = "https://files.example/a/V21.mp3";
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Holds shadows in creation order; the last one is the current player.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        for (String url : new String[]{VIDEO, AUDIO}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ctx, Uri.parse(url)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        MySharePreferences.putMap(ctx, Map.of("UserKeyId", "K8e21"));
        PlayVideoOldActivityTest.network(ctx, ConnectivityManager.TYPE_WIFI);
        backend = Backend.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The extras MainActivity's bridge openwebview puts. */
    private FloatVideoActivity start() {
        // All extras but Logway are expected in the page URL's query. Logway surfaces only as MRS
        // in the collect answer and stop report.
        Intent intent = new Intent(ctx, FloatVideoActivity.class).putExtra("kv", "G10").putExtra("k", "1")
                .putExtra("fid", "V21").putExtra("mytyzh", "13800000000").putExtra("ubh", "U1001")
                .putExtra("sta", "0").putExtra("Logway", "MRS");
        return Robolectric.buildActivity(FloatVideoActivity.class, intent).setup().get();
    }

    private static WebView page(FloatVideoActivity a) {
        // The fragment-like holder a.web gives its WebView through getView().
        return (WebView) a.web.getView();
    }

    /** Calls a bridge method as the page does. */
    private static Object call(FloatVideoActivity a, String name, Object... args) throws Exception {
        // Methods are matched by name and argument count only, and the first match is called.
        // setAccessible lets the call reach a class that is not public.
        Object js = shadowOf(page(a)).getJavascriptInterface("JsInterface");
        for (Method m : js.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(js, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Calls a bridge method on a thread of its own, as the page's script does. */
    private static Object callOff(FloatVideoActivity a, String name, Object... args) throws Exception {
        // Slot 0 holds the result and slot 1 any throwable. join makes both visible here before
        // they are read.
        Object[] out = new Object[2];
        Thread t = new Thread(() -> {
            try {
                out[0] = call(a, name, args);
            } catch (Throwable e) {
                out[1] = e;
            }
        });
        t.start();
        t.join();
        // A bridge failure is rethrown on the test thread named after the method. Idling
        // afterwards runs what the call posted to the main thread.
        if (out[1] != null) throw new AssertionError(name, (Throwable) out[1]);
        shadowOf(Looper.getMainLooper()).idle();
        return out[0];
    }

    private static void voClick(FloatVideoActivity a, String quanxian, String courseType) throws Exception {
        // quanxian "0" plays a trial and "1" the full item. courseType "1" is video and "2" is
        // audio. The 1000 ms idle lets playback start.
        callOff(a, "voClick", VIDEO, "", "V21", 0, "第一课", "vid21", "<p>讲第一课</p>", quanxian, AUDIO, "",
                "美悦课堂", courseType, "课程");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    private String lastStopReport() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Scans from the newest broadcast so the latest stop report wins. It returns null if none
        // was sent.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ("com.jalrator.com.closeVideo".equals(sent.get(i).getAction())) return sent.get(i).getStringExtra("url");
        }
        return null;
    }

    @Test
    public void playsTheTrialVideoCollectsSwitchesToAudioAndReportsTheStopOnBack() throws Exception {
        FloatVideoActivity a = start();
        assertEquals("file:///android_asset/www/myxs/myxsspmain.html?kv=G10&k=1&fid=V21&mytyzh=13800000000&ubh=U1001&sta=0",
                shadowOf(page(a)).getLastLoadedUrl());
        voClick(a, "0", "1");
        assertTrue(a.mVideoView.isPlaying());
        assertEquals(VIDEO, String.valueOf(players.get(players.size() - 1).getSourceUri()));
        TextView hint = a.findViewById(R.id.tv_authority);
        assertEquals("试看视频，完整视频请 付费观看", hint.getText().toString());
        assertEquals(View.VISIBLE, hint.getVisibility());

        // The first collect answers "收藏成功". The second answers 已收藏 plus Logway, ubh and fid joined
        // by underscores, MRS_U1001_V21.
        a.findViewById(R.id.uvv_collection_button).performClick();
        Wait.until("the collect answer", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        a.findViewById(R.id.uvv_collection_button).performClick();
        Wait.until("the second answer", () -> "已收藏MRS_U1001_V21".equals(ShadowToast.getTextOfLatestToast()));

        // After 20 s, the switch button loads AUDIO at about 20 000 ms and swaps the hint to the
        // audio wording.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        a.findViewById(R.id.uvv_tran_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowMediaPlayer audio = players.get(players.size() - 1);
        assertEquals(AUDIO, String.valueOf(audio.getSourceUri()));
        assertEquals(20000, audio.getCurrentPositionRaw(), 1000);
        assertTrue(a.mVideoView.isPlaying());
        assertEquals("试听音频，完整音频请 付费观看", hint.getText().toString());

        // at the end of a trial the page is asked to offer the course
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
        // 20 s plus 41 s passes the 60 s trial.
        assertEquals("javascript:app.buy_vip()", shadowOf(page(a)).getLastLoadedUrl());

        // Full screen turns landscape and hides the page. A back press, down then up, returns to
        // portrait and keeps the screen open.
        a.findViewById(R.id.uvv_scale_button).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        assertEquals(View.GONE, page(a).getVisibility());
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(a.isFinishing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        assertEquals(View.VISIBLE, page(a).getVisibility());

        // A second back finishes and sends the stop report.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
        String url = lastStopReport();
        assertTrue(url, url.startsWith("https://api.example/myxsApi/courseMsg.php?ktype=resource_stop&md5hash="));
        assertTrue(url, url.contains("&bh=U1001&UType=MRS&KeyValue=G10&TimeStamp="));
        // the course (kv) is reported while another item (fid) played
        AudioActivityTest.assertAccepted(url);
    }

    @Test
    public void theSameCourseTappedAfterItsEndPlaysAgain() throws Exception {
        FloatVideoActivity a = start();
        // Full access with no trial. After the 60 s end the player stops, and the same voClick
        // must start it again.
        voClick(a, "1", "1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertFalse(a.mVideoView.isPlaying());
        voClick(a, "1", "1");
        assertTrue(a.mVideoView.isPlaying());
    }

    @Test
    public void theSeekGestureWorksOnALongVideo() throws Exception {
        // Re-registers VIDEO as 3 000 000 ms, replacing setUp's 60 s entry.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ctx, Uri.parse(VIDEO)), new ShadowMediaPlayer.MediaInfo(3000000, 0));
        FloatVideoActivity a = start();
        voClick(a, "1", "1");
        a.mVideoView.seekTo(2400000);
        shadowOf(Looper.getMainLooper()).idle();
        View gestures = a.findViewById(R.id.uvv_gesture);
        float w = gestures.getWidth(), h = gestures.getHeight();
        // A drag across half the gesture view's width, from 10% to 60%, is expected to move
        // playback 300 000 ms, from 2 400 000 to 2 700 000.
        PlayVideoOldActivityTest.drag(gestures, w * 0.1f, h / 2f, w * 0.6f, h / 2f);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2700000, a.mVideoView.getCurrentPosition(), 100);
    }

    @Test
    public void playsAnAudioCourseShowsThePdfAndOpensCommentsAndPages() throws Exception {
        FloatVideoActivity a = start();
        // An audio course shows audio_media, hides the video layout and plays AUDIO.
        voClick(a, "1", "2");
        assertEquals(View.VISIBLE, a.audio_media.getVisibility());
        assertEquals(View.GONE, a.mVideoLayout.getVisibility());
        assertTrue(a.audio_media.isPlaying());
        assertEquals(AUDIO, String.valueOf(players.get(players.size() - 1).getSourceUri()));
        assertEquals("来自 美悦课堂", ((TextView) a.findViewById(R.id.Group_name)).getText().toString());
        assertEquals("第一课", ((TextView) a.findViewById(R.id.course_name)).getText().toString());

        // showPDF downloads and shows the file. The page count text fills in later, so the test
        // waits for it before checking the toast.
        call(a, "showPDF", "http://files.example/myzx/2.pdf");
        TextView count = a.findViewById(R.id.pdf_count);
        Wait.until("the PDF", () -> count.getText().length() > 0);
        assertEquals("下载PDF成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, a.findViewById(R.id.remote_pdf_root).getVisibility());
        callOff(a, "hidePDF");
        assertEquals(View.GONE, a.findViewById(R.id.remote_pdf_root).getVisibility());

        // comment opens CommentVideoActivity with UType MRS. A RESULT_OK return makes the page run
        // reload_ks().
        call(a, "comment", "第一课", "20", "讲第一课");
        Intent comment = shadowOf(a).getNextStartedActivity();
        assertEquals(CommentVideoActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals("MRS", comment.getStringExtra("UType"));
        shadowOf(a).receiveResult(comment, Activity.RESULT_OK, null);
        assertEquals("javascript:reload_ks()", shadowOf(page(a)).getLastLoadedUrl());

        // toURL opens the link in BaseWebViewActivity.
        call(a, "toURL", "https://backend.example/www/teacher.html", "老师", "");
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(BaseWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://backend.example/www/teacher.html", web.getStringExtra("url"));

        // getVersion returns "1.0" and also pushes it to the page through setVersion.
        assertEquals("1.0", callOff(a, "getVersion"));
        assertEquals("javascript:setVersion('1.0')", shadowOf(page(a)).getLastLoadedUrl());
        // Nothing is paid here, so the page is expected to receive notification('FAIL','1'), which
        // arrives later.
        call(a, "aliPay", "o1", "课程", "第一课", "9.90", "支付宝");
        Wait.until("the unpaid answer", () -> "javascript:notification('FAIL','1')".equals(shadowOf(page(a)).getLastLoadedUrl()));

        // The page's close call finishes the screen and reports the stop under the course kv, G10.
        call(a, "mVideoClose");
        assertTrue(a.isFinishing());
        assertTrue(lastStopReport().contains("&KeyValue=G10&"));
    }
}
