/*
 * Robolectric tests that open PlayVideoOldActivity with the extras built in start() under a faked
 * active network, then drive it through clicks and synthetic touches. setUp registers a 120 s clip
 * for VOD with ShadowMediaPlayer and records the shadow of every player created, so a test can
 * tell whether the activity made a player at all. Closing is checked through the broadcasts with
 * the close-video action, whose url the Backend stub then has to accept.
 */
package com.jalrator.com.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalrator.com.R;
import com.jalrator.stub.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayVideoOldActivityTest {
    static final String VOD = "https://files.example/v/lesson1.mp4";
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test, so this list starts empty every time and only
     * fills through the create listener set in setUp.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        // The duration is in ms and the preparation delay is 0, so a player for VOD prepares at
        // once; theSeekGestureWorksOnALongVideo registers the same source again with a longer
        // duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ctx, Uri.parse(VOD)), new ShadowMediaPlayer.MediaInfo(120000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /**
     * Marks a connected network of the given ConnectivityManager type as active; the tests call it
     * before start(), where the activity chooses between playing at once and showing the replay
     * view.
     */
    static void network(Context ctx, int type) {
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The extras MainActivity's bridge (ysvoClick, playVideoT) puts. */
    private PlayVideoOldActivity start(String fid) {
        Intent intent = new Intent(ctx, PlayVideoOldActivity.class).putExtra("fid", fid).putExtra("UriinvSecond", "0")
                .putExtra("UserKeyId", "K8e21").putExtra("playShareLogway", "mrs").putExtra("bh", "U1001")
                .putExtra("mytyzh", "13800000000").putExtra("vodaddress", VOD).putExtra("CourseName", "第一课")
                .putExtra("CourseImg", "https://files.example/c.png").putExtra("techname", "王老师").putExtra("concise", "");
        // setup() takes the activity through create, start and resume; idling the main looper then
        // runs what was posted meanwhile, such as the player's prepare and start, before any
        // assertion.
        PlayVideoOldActivity activity = Robolectric.buildActivity(PlayVideoOldActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private List<Intent> stopReports() {
        List<Intent> out = new ArrayList<>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.jalrator.com.closeVideo".equals(i.getAction())) out.add(i);
        }
        return out;
    }

    @Test
    public void playsOnWifiSharesAndReportsTheStopOnBack() throws Exception {
        network(ctx, ConnectivityManager.TYPE_WIFI);
        PlayVideoOldActivity activity = start("V21");
        assertEquals(1, players.size());
        assertTrue(activity.mVideoView.isPlaying());

        activity.findViewById(R.id.uvv_share_button).performClick();
        // The share click starts a chooser, so the send intent holding the text sits in the
        // chooser's EXTRA_INTENT extra.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("第一课\n王老师\n"));
        // The link carries the fid as rsid and the VOD address as it was passed, not URL-encoded.
        assertTrue(text, text.endsWith("http://share.example/web/fxweb.html?rsid=V21&vod=" + VOD + "&name=第一课&CourseType=1"));

        activity.findViewById(R.id.back_video).performClick();
        assertTrue(activity.isFinishing());
        // get(0) fails the test with an exception when no report was broadcast.
        String url = stopReports().get(0).getStringExtra("url");
        assertTrue(url, url.startsWith("https://api.example/api/courseMsg.php?ktype=resource_stop&md5hash="));
        assertTrue(url, url.contains("&bh=U1001&UType=MRS&KeyValue=V21&TimeStamp="));
        // MainActivity's receiver requests it; the back end checks its hash with the user's key
        Backend backend = Backend.start();
        try {
            AudioActivityTest.assertAccepted(url);
        } finally {
            // Stopped in finally so a failed check does not leave the stub back end running for
            // later tests.
            backend.stop();
        }
    }

    @Test
    public void offWifiTheRefreshStartsAndPausesAndBackWithoutFidReportsNothing() {
        network(ctx, ConnectivityManager.TYPE_MOBILE);
        PlayVideoOldActivity activity = start(null);
        // Off Wi-Fi no player exists until the replay view is clicked.
        assertTrue(players.isEmpty());
        View replay = activity.findViewById(R.id.uvv_complete);
        assertEquals(View.VISIBLE, replay.getVisibility());
        replay.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.mVideoView.isPlaying());
        activity.findViewById(R.id.uvv_turn_button).performClick();
        assertFalse(activity.mVideoView.isPlaying());
        assertEquals(1, players.size());

        activity.findViewById(R.id.back_video).performClick();
        assertTrue(activity.isFinishing());
        // With a null fid no report is broadcast, although the activity still finishes.
        assertTrue(stopReports().isEmpty());
    }

    /**
     * One press, four moves each a quarter of the way further at 20 ms steps, and a release at 100
     * ms; from 0.1 to 0.6 of the width the moves land at 0.225, 0.35, 0.475 and 0.6 of it.
     */
    static void drag(View v, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 4; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    /**
     * A press and a release 50 ms apart at one point, starting at the given time t.
     */
    private static void tap(View v, long t) {
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 200, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 160, 200, 0));
    }

    @Test
    public void controllerTouchesBecomeBrightnessVolumeSeekAndTapGestures() {
        network(ctx, ConnectivityManager.TYPE_WIFI);
        // 51 on the 0 to 255 brightness scale is the 0.2 the brightness check starts from.
        Settings.System.putInt(ctx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 51);
        PlayVideoOldActivity activity = start("V21");
        View gestures = activity.findViewById(R.id.uvv_gesture);
        View scl = activity.findViewById(R.id.scl);
        TextView sclText = activity.findViewById(R.id.scl_text);
        int width = gestures.getWidth(), height = activity.mVideoLayout.getHeight();

        // sideways: 200 s of 1000 per screen width, previewed, then sought on lifting
        drag(gestures, width * 0.1f, height / 2f, width * 0.6f, height / 2f);
        // Half the width at 200/1000 of the duration per width over the 120000 ms clip is 0.5 ×
        // 0.2 × 120000 = 12000 ms, shown as 00:12 before the seek is applied.
        assertEquals("00:12", sclText.getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        // The seek is applied only once the finger lifts and the looper runs; 100 ms of slack
        // allows for playback timing.
        assertEquals(12000, activity.mVideoView.getCurrentPosition(), 100);

        // up on the left half: brightness from the system's 0.2, by the dragged share of the height
        drag(gestures, width / 4f, height * 0.8f, width / 4f, height * 0.3f);
        // Dragging from 0.8 to 0.3 of the height covers half of it, so 0.2 + 0.5 = 0.7.
        assertEquals(0.7f, activity.getWindow().getAttributes().screenBrightness, 0.01f);
        assertEquals("亮度", sclText.getText().toString());
        assertEquals(View.VISIBLE, scl.getVisibility());
        // The indicator hides on a delayed task, which two seconds of idling runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, scl.getVisibility());

        // up on the right half: volume, one step per height / max
        AudioManager am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        // Volume starts from 0 so the expected value is just the number of steps dragged.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        drag(gestures, width * 0.75f, height * 0.8f, width * 0.75f, height * 0.3f);
        int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // height / max is integer division: with a height of 480 and a max of 15 that is 32, and
        // 240 / 32 = 7.5 truncates to 7.
        assertEquals((int) (height * 0.5f / (height / max)), am.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("音量", sclText.getText().toString());

        // a single tap shows the hidden controls, a double tap pauses
        activity.mMediaController.hide();
        tap(gestures, SystemClock.uptimeMillis());
        // 400 ms passes the double-tap timeout, after which the gesture detector confirms the
        // single tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(activity.mMediaController.isShowing());
        assertTrue(activity.mVideoView.isPlaying());
        long t = SystemClock.uptimeMillis();
        tap(gestures, t);
        // The second tap 100 ms after the first falls inside the double-tap timeout, so the pair
        // counts as a double tap.
        tap(gestures, t + 100);
        assertFalse(activity.mVideoView.isPlaying());
    }

    @Test
    public void theSeekGestureWorksOnALongVideo() {
        // A 3000000 ms clip, 50 minutes, for the same source replaces the 120 s one from setUp for
        // this test.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ctx, Uri.parse(VOD)), new ShadowMediaPlayer.MediaInfo(3000000, 0));
        network(ctx, ConnectivityManager.TYPE_WIFI);
        PlayVideoOldActivity activity = start("V21");
        activity.mVideoView.seekTo(2400000);
        shadowOf(Looper.getMainLooper()).idle();
        View gestures = activity.findViewById(R.id.uvv_gesture);
        int width = gestures.getWidth(), height = activity.mVideoLayout.getHeight();
        drag(gestures, width * 0.1f, height / 2f, width * 0.6f, height / 2f);
        // From 2400000 ms, half the width adds 0.5 × 0.2 × 3000000 = 300000 ms, giving 2700000 ms,
        // shown as 45:00.
        assertEquals("45:00", ((TextView) activity.findViewById(R.id.scl_text)).getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2700000, activity.mVideoView.getCurrentPosition(), 100);
    }
}
