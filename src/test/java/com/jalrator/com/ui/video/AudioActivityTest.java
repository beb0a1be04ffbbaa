/*
 * Drives AudioActivity with a three-item group, A1, A2 and A3, and checks track order, play modes,
 * speeds, seeking rules, the end-of-track report and the stop report. Setup registers each track
 * URL with ShadowMediaPlayer as 60 seconds long and records every MediaPlayer created, so player()
 * reads the newest one. It also saves user preferences and starts a Backend that records requests.
 * Tests move playback on by advancing the main looper's clock, and use Wait.until for requests
 * that arrive later. The click helper clears lastClickTime first so back-to-back clicks are not
 * ignored.
 */
package com.jalrator.com.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalrator.com.R;
import com.jalrator.com.Wait;
import com.jalrator.com.util.MySharePreferences;
import com.jalrator.stub.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AudioActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Holds players in creation order; player() reads the last one.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        for (String fid : new String[]{"A1", "A2", "A3"}) {
            // MediaInfo(60000, 0) is a 60 000 ms duration with no preparation delay. Idling 61 s
            // therefore runs a track past its end.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ctx, Uri.parse(url(fid))), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        MySharePreferences.putMap(ctx, Map.of("UserKeyId", "K8e21", "name", "13800000000", "playShareLogway", "mrs"));
        // the turning avatar's animation would run the clock on by its whole length at each start
        ValueAnimator.setDurationScale(0f);
        backend = Backend.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static String url(String fid) {
        return "https://files.example/a/" + fid + ".mp3";
    }

    /**
     * Builds one group entry. allow_forward 1 allows seeking ahead and 0 blocks it. The gfid G10
     * is what the power request sends as KeyValue.
     */
    private static String item(String fid, int allowForward) {
        return "{\"fid\":\"" + fid + "\",\"gfid\":\"G10\",\"CourseName\":\"课" + fid + "\",\"AudioAddress\":\"" + url(fid)
                + "\",\"allow_forward\":" + allowForward + ",\"ComeFromName\":\"美悦课堂\",\"CourseManage\":\"音频\","
                + "\"CourseDescription\":\"<p>讲" + fid + "</p>\",\"shareImg\":\"https://files.example/s.png\"}";
    }

    /** The extras MainActivity's bridge playAudio puts. */
    private ActivityController<AudioActivity> start(String dataFid, int allowForward) {
        // All three items share the same allow_forward value.
        return start(dataFid, "{\"status\":1,\"data\":[" + item("A1", allowForward) + "," + item("A2", allowForward) + ","
                + item("A3", allowForward) + "]}");
    }

    /**
     * Takes the raw group JSON so tests can pass a failing status or an empty list. Idling after
     * setup runs what the activity posted while starting.
     */
    private ActivityController<AudioActivity> start(String dataFid, String group) {
        Intent intent = new Intent(ctx, AudioActivity.class).putExtra("group_data", group).putExtra("data_fid", dataFid)
                .putExtra("data", "").putExtra("mytyzh", "13800000000").putExtra("khbh", "U1001");
        ActivityController<AudioActivity> controller = Robolectric.buildActivity(AudioActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private ShadowMediaPlayer player() {
        return shadowOf(players.get(players.size() - 1));
    }

    private String playing() {
        // String.valueOf turns a missing source into "null" rather than throwing.
        return String.valueOf(player().getSourceUri());
    }

    /** Clicks past the screen's one-second guard against double clicks. */
    private static void click(AudioActivity activity, int id) throws Exception {
        // Resetting the field by reflection makes each click look at least a second after the
        // last.
        java.lang.reflect.Field last = AudioActivity.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(activity, 0);
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(AudioActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private List<Backend.Request> requests(String path) {
        List<Backend.Request> out = new ArrayList<>();
        // The loop runs while holding the list's lock, so it does not race requests still being
        // recorded.
        synchronized (backend.requests) {
            for (Backend.Request r : backend.requests) if (r.path.endsWith(path)) out.add(r);
        }
        return out;
    }

    @Test
    public void playsTheGivenItemReportsItsEndGoesOnAndReportsTheStop() throws Exception {
        ActivityController<AudioActivity> controller = start("A2", 1);
        AudioActivity activity = controller.get();
        assertTrue(playing().contains("A2.mp3"));
        assertTrue(player().isReallyPlaying());
        assertEquals("美悦课堂", text(activity, R.id.title_group_name));
        assertEquals("课A2", text(activity, R.id.audio_name));
        assertEquals("音频", text(activity, R.id.title_type_name));
        // The power request is expected with the group's gfid as KeyValue.
        Wait.until("the power record", () -> !requests("get_power20190305.php").isEmpty());
        assertEquals("G10", requests("get_power20190305.php").get(0).get("KeyValue"));

        // Sixty-one seconds passes the 60 s track. The pick-up report then names A2 with
        // learn_length 60, and A3 starts with its title shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Wait.until("the pick-up report", () -> !requests("getCoursePickUp.php").isEmpty());
        Backend.Request pickUp = requests("getCoursePickUp.php").get(0);
        assertEquals("A2", pickUp.get("course_fid"));
        assertEquals("60", pickUp.get("learn_length"));
        assertTrue(playing().contains("A3.mp3"));
        assertEquals("课A3", text(activity, R.id.audio_name));

        // Pausing and stopping sends a closeVideo broadcast whose "url" extra is the stop report.
        controller.pause().stop();
        Intent stop = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.jalrator.com.closeVideo".equals(i.getAction())).findFirst().get();
        String url = stop.getStringExtra("url");
        assertTrue(url, url.startsWith("https://api.example/myxsApi/courseMsg.php?ktype=resource_stop&md5hash="));
        assertTrue(url, url.contains("&bh=U1001&UType=MRS&KeyValue=P501&TimeStamp="));
        assertAccepted(url);
    }

    /** Requests the stop report as MainActivity's receiver does; the back end checks its hash. */
    static void assertAccepted(String url) throws java.io.IOException {
        // Fetches the URL with OkHttp and expects the body to contain "status":1.
        String body = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(url).build()).execute().body().string();
        assertTrue(body, body.contains("\"status\":1"));
    }

    @Test
    public void modesPickTheNextItemAndSpeedsCycle() throws Exception {
        AudioActivity activity = start("A2", 1).get();
        // Next moves A2 to A3, then wraps to A1. Previous from A1 wraps to A3.
        click(activity, R.id.you);
        assertTrue(playing().contains("A3.mp3"));
        click(activity, R.id.you);
        assertTrue(playing().contains("A1.mp3"));
        click(activity, R.id.zuo);
        assertTrue(playing().contains("A3.mp3"));

        // The sequence button cycles 单曲循环, 随机播放 and 列表循环. Single loop sets looping on the player,
        // but next still changes track and starts it near zero even after 5 s of play.
        click(activity, R.id.audio_sequence);
        assertEquals("单曲循环", text(activity, R.id.audio_sequence));
        assertEquals(R.drawable.audio_pattern_single, shadowOf(
                ((TextView) activity.findViewById(R.id.audio_sequence)).getCompoundDrawables()[1]).getCreatedFromResId());
        assertTrue(players.get(0).isLooping());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        click(activity, R.id.you);
        assertTrue(playing().contains("A3.mp3"));
        assertTrue(player().getCurrentPositionRaw() < 1000);

        click(activity, R.id.audio_sequence);
        assertEquals("随机播放", text(activity, R.id.audio_sequence));
        click(activity, R.id.you);
        // In random mode, next is expected to leave A3.
        assertFalse(playing().contains("A3.mp3"));
        click(activity, R.id.audio_sequence);
        assertEquals("列表循环", text(activity, R.id.audio_sequence));

        // a speed change also resumes a paused player
        click(activity, R.id.audio_pause);
        assertFalse(player().isReallyPlaying());
        // The first speed click shows the 1.5 drawable. Two more bring back the 1.0 drawable, so
        // the cycle has three steps.
        click(activity, R.id.audio_speed);
        assertTrue(player().isReallyPlaying());
        TextView speed = activity.findViewById(R.id.audio_speed);
        assertEquals(R.drawable.audio_multiple15, shadowOf(speed.getCompoundDrawables()[1]).getCreatedFromResId());
        click(activity, R.id.audio_speed);
        click(activity, R.id.audio_speed);
        assertEquals(R.drawable.audio_multiple10, shadowOf(speed.getCompoundDrawables()[1]).getCreatedFromResId());
    }

    /**
     * Calls the listener's start, change and stop in a touch's order, with fromUser true, as a
     * real drag does.
     */
    private static void drag(AudioActivity activity, int progress) {
        SeekBar bar = activity.findViewById(R.id.aduio_seekbar);
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        l.onProgressChanged(bar, progress, true);
        l.onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withoutAllowForwardNoSeekAndTheEndShowsTheSummary() {
        AudioActivity activity = start("A2", 0).get();
        // With allow_forward 0 the drag leaves the position near zero.
        drag(activity, 500);
        assertTrue(player().getCurrentPositionRaw() < 1000);
        // Without allow_forward the end does not move on. A2 stays loaded but stopped, and a
        // summary dialog shows the title and a study time of 01:00.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(playing().contains("A2.mp3"));
        assertFalse(player().isReallyPlaying());
        Dialog summary = ShadowDialog.getLatestDialog();
        assertTrue(summary.isShowing());
        assertEquals("课A2", ((TextView) summary.findViewById(R.id.alert_title)).getText().toString());
        assertEquals("您本次学习时长：01:00", ((TextView) summary.findViewById(R.id.alert_audio_time_date)).getText().toString());

        AudioActivity other = start("A2", 1).get();
        drag(other, 500);
        // Progress is read per mille of the duration, so 500 seeks to 30 000 ms of 60 000.
        assertEquals(30000, player().getCurrentPositionRaw(), 100);
    }

    @Test
    public void withoutFidTheFirstItemPlays() {
        // A null fid toasts "数据异常" and falls back to the first item.
        AudioActivity activity = start(null, 1).get();
        assertEquals("数据异常", ShadowToast.getTextOfLatestToast());
        assertTrue(playing().contains("A1.mp3"));
        assertEquals("课A1", text(activity, R.id.audio_name));
    }

    @Test
    public void anUnknownFidPlaysTheFirstItemAndAnEmptyListClosesTheScreen() throws Exception {
        // An unknown fid also falls back to the first item.
        AudioActivity activity = start("A9", 1).get();
        assertTrue(playing().contains("A1.mp3"));
        assertEquals("课A1", text(activity, R.id.audio_name));

        // A failing status and an empty data list each finish the screen. The empty list also
        // toasts "数据异常".
        assertTrue(start("A2", "{\"status\":0,\"msg\":\"无数据\"}").get().isFinishing());
        assertTrue(start(null, "{\"status\":1,\"data\":[]}").get().isFinishing());
        assertEquals("数据异常", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aReturnAfterPauseAndResumeGoesOnWhereTheTrackIs() throws Exception {
        ActivityController<AudioActivity> controller = start("A2", 1);
        // Five seconds play, a pause, then a speed click that resumes. After ten more seconds and
        // a stop and restart, the position must be past 14 000 ms, not back at zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        click(controller.get(), R.id.audio_pause);
        click(controller.get(), R.id.audio_speed);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player().getCurrentPositionRaw() > 14000);
    }
}
